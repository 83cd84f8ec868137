/*
 * Stores and reads boolean flags in one private preferences file. A key that was never saved reads
 * as false, and saving with apply updates memory at once and writes to disk in the background.
 */
package en.your.hourly.offline.challenge;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefUtils {

    private static String PREF_APP = "YourHour";

    public static boolean getBooleanData(Context context, String key) {
        return context.getSharedPreferences(PREF_APP,
                Context.MODE_PRIVATE).getBoolean(key, false);
    }

    public static void saveData(Context context, String key, Boolean value) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(PREF_APP, Context.MODE_PRIVATE).edit();
        prefs.putBoolean(key, value).apply();

    }

}
