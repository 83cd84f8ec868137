// Stand-in for the bot.box.appusage library (not served by any registry): reads per-app usage from the system's UsageStatsManager.
package bot.box.appusage.handler;

import android.app.AppOpsManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import bot.box.appusage.contract.UsageContracts;
import bot.box.appusage.model.AppData;

public class Monitor {

    public static final int RANGE_TODAY = 0;
    public static final int RANGE_YESTERDAY = 1;
    public static final int RANGE_THIS_WEEK = 2;
    public static final int RANGE_THIS_MONTH = 3;
    public static final int RANGE_THIS_YEAR = 4;

    private static Context sContext;

    private UsageContracts.View mView;

    private Monitor() {
    }

    /**
     * Keeps the application context; called once from the app's start.
     */
    public static void init(Context context) {
        Context appContext = context.getApplicationContext();
        sContext = appContext != null ? appContext : context;
    }

    /**
     * The context given to {@link #init(Context)}.
     */
    public static Context requireContext() {
        if (sContext == null) {
            throw new IllegalStateException("Monitor.init(Context) has not been called");
        }
        return sContext;
    }

    /**
     * Whether the usage stats app-op is allowed for this app, checked the way the app's
     * MyService does.
     */
    @SuppressWarnings("deprecation")
    public static boolean hasUsagePermission() {
        Context context = requireContext();
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        if (appOps == null) {
            return false;
        }
        int uid;
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), 0);
            uid = info.uid;
        } catch (PackageManager.NameNotFoundException e) {
            uid = Process.myUid();
        }
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, uid,
                context.getPackageName());
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    /**
     * Opens the system's usage access settings screen.
     */
    public static void requestUsagePermission() {
        Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        requireContext().startActivity(intent);
    }

    public static Monitor scan() {
        return new Monitor();
    }

    public Monitor getAppLists(UsageContracts.View view) {
        mView = view;
        return this;
    }

    /**
     * Reads usage for the range at the given position (0 today, 1 yesterday, 2 this week,
     * 3 this month, 4 this year). The result is posted to the view on the main thread, so it
     * arrives after this method has returned.
     */
    public void fetchFor(int range) {
        final UsageContracts.View view = mView;
        if (view != null) {
            view.showProgress();
        }
        long now = System.currentTimeMillis();
        long start = rangeStart(range, now);
        long end = range == RANGE_YESTERDAY ? rangeStart(RANGE_TODAY, now) : now;
        // The usage query runs on the calling thread before the result is posted, whereas the
        // library does this work on a background thread.
        final List<AppData> data = collect(start, end);
        long totalUsage = 0;
        int count = 0;
        for (AppData app : data) {
            totalUsage += app.mUsageTime;
            count += app.mCount;
        }
        final long total = totalUsage;
        final int totalCount = count;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (view != null) {
                    view.getUsageData(data, total, totalCount);
                    view.hideProgress();
                }
            }
        });
    }

    private static long rangeStart(int range, long now) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(now);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        switch (range) {
            case RANGE_YESTERDAY:
                calendar.add(Calendar.DAY_OF_MONTH, -1);
                break;
            case RANGE_THIS_WEEK:
                int daysIntoWeek = (calendar.get(Calendar.DAY_OF_WEEK)
                        - calendar.getFirstDayOfWeek() + 7) % 7;
                calendar.add(Calendar.DAY_OF_MONTH, -daysIntoWeek);
                break;
            case RANGE_THIS_MONTH:
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                break;
            case RANGE_THIS_YEAR:
                calendar.set(Calendar.DAY_OF_YEAR, 1);
                break;
            default:
                break;
        }
        return calendar.getTimeInMillis();
    }

    private static List<AppData> collect(long start, long end) {
        Context context = requireContext();
        List<AppData> result = new ArrayList<>();
        UsageStatsManager manager =
                (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        if (manager == null) {
            return result;
        }
        UsageEvents events = manager.queryEvents(start, end);
        if (events == null) {
            return result;
        }
        Map<String, AppData> byPackage = new LinkedHashMap<>();
        Map<String, Long> openSince = new LinkedHashMap<>();
        UsageEvents.Event event = new UsageEvents.Event();
        while (events.hasNextEvent()) {
            events.getNextEvent(event);
            String packageName = event.getPackageName();
            long time = event.getTimeStamp();
            if (packageName == null || time < start || time > end) {
                continue;
            }
            int type = event.getEventType();
            if (type == UsageEvents.Event.ACTIVITY_RESUMED) {
                AppData app = byPackage.get(packageName);
                if (app == null) {
                    app = new AppData(packageName, packageName, 0L, 0);
                    byPackage.put(packageName, app);
                }
                app.mCount++;
                if (!openSince.containsKey(packageName)) {
                    openSince.put(packageName, time);
                }
            } else if (type == UsageEvents.Event.ACTIVITY_PAUSED
                    || type == UsageEvents.Event.ACTIVITY_STOPPED) {
                Long since = openSince.remove(packageName);
                if (since != null) {
                    byPackage.get(packageName).mUsageTime += time - since;
                }
            }
        }
        for (Map.Entry<String, Long> open : openSince.entrySet()) {
            byPackage.get(open.getKey()).mUsageTime += end - open.getValue();
        }
        PackageManager packageManager = context.getPackageManager();
        for (AppData app : byPackage.values()) {
            if (app.mUsageTime <= 0 && app.mCount <= 0) {
                continue;
            }
            app.mName = labelOf(packageManager, app.mPackageName);
            result.add(app);
        }
        Collections.sort(result, new Comparator<AppData>() {
            @Override
            public int compare(AppData a, AppData b) {
                int byTime = Long.compare(b.mUsageTime, a.mUsageTime);
                return byTime != 0 ? byTime : Integer.compare(b.mCount, a.mCount);
            }
        });
        return result;
    }

    private static String labelOf(PackageManager packageManager, String packageName) {
        try {
            ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0);
            CharSequence label = packageManager.getApplicationLabel(info);
            return label != null ? label.toString() : packageName;
        } catch (PackageManager.NameNotFoundException e) {
            return packageName;
        }
    }
}
