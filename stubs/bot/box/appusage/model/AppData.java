// Stand-in for the bot.box.appusage library (not served by any registry): one app's usage in the requested range.
package bot.box.appusage.model;

public class AppData {

    /** The app's label, or its package name when the app is not installed. */
    public String mName;
    public String mPackageName;
    /** Time the app spent in front, in milliseconds. */
    public long mUsageTime;
    /** Number of times the app came to the front. */
    public int mCount;

    public AppData() {
    }

    public AppData(String name, String packageName, long usageTime, int count) {
        mName = name;
        mPackageName = packageName;
        mUsageTime = usageTime;
        mCount = count;
    }
}
