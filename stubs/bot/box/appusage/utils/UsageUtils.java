// Stand-in for the bot.box.appusage library (not served by any registry): formatting and icon helpers the app calls.
package bot.box.appusage.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import bot.box.appusage.handler.Monitor;

public final class UsageUtils {

    private static final long SECOND = 1000L;
    private static final long MINUTE = 60 * SECOND;
    private static final long HOUR = 60 * MINUTE;

    private UsageUtils() {
    }

    /**
     * Gives "1h 5m" from one hour up, "3m 20s" from one minute up, else "45s".
     */
    public static String humanReadableMillis(long ms) {
        long millis = Math.max(ms, 0L);
        long hours = millis / HOUR;
        long minutes = (millis % HOUR) / MINUTE;
        long seconds = (millis % MINUTE) / SECOND;
        if (hours > 0) {
            return hours + "h " + minutes + "m";
        }
        if (minutes > 0) {
            return minutes + "m " + seconds + "s";
        }
        return seconds + "s";
    }

    /**
     * Returns the installed app's icon, or the fallback drawable when the package is not found.
     */
    public static Drawable parsePackageIcon(String packageName, int fallbackDrawableRes) {
        Context context = Monitor.requireContext();
        if (packageName != null) {
            try {
                return context.getPackageManager().getApplicationIcon(packageName);
            } catch (PackageManager.NameNotFoundException e) {
                // Not installed: fall through to the fallback drawable.
            }
        }
        return context.getDrawable(fallbackDrawableRes);
    }
}
