/*
 * Runs as a foreground service that checks every in-progress challenge twice a second. A Timer
 * fires every 500 ms but only posts work to a Handler made on the main thread, so the Realm
 * instance and live results opened in onStartCommand are always used on the thread that opened
 * them. Each tick first checks usage access and, without it, opens the usage access settings. With
 * access, a row whose end hour and minute equal the current time gets a history row, a "Challenge
 * Won" notification and, for a one-off, deletion. Any other row triggers a check of the most
 * recently used app, which is sent to the block screen if some in-progress row names its package.
 * The service stops once the table is empty.
 */
package en.your.hourly.offline.challenge;

import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import en.your.hourly.offline.challenge.activities.AppBlockActivity;
import en.your.hourly.offline.challenge.activities.MainActivity;
import en.your.hourly.offline.challenge.db.HistoryNotificationDataDB;
import en.your.hourly.offline.challenge.db.InProgressDB;
import en.your.hourly.offline.challenge.models.InProgressModel;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;
import java.util.SortedMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

public class MyService extends Service {
    private final String CHANNEL_ID = "ServiceChannel";
    int REQUEST_CODE;
    String appName;
    String packageName;
    byte[] appImage;
    int startHour;
    int startMinute;
    int endHour;
    int endMinute;
    String repeatDays;
    String remindBefore;
    /**
     * Poll period in milliseconds. Each tick queries Realm and may query usage stats, so a shorter
     * period means more work on the main thread.
     */
    long INTERVAL = 500;
    /**
     * Created when the service is constructed, which happens on the main thread, so posted work
     * runs there.
     */
    private Handler mHandler = new Handler();
    private Timer mTimer = null;
    Realm realmDB;
    /**
     * Live results over the whole in-progress table. Realm updates them on this looper thread, so
     * rows added by a later alarm, or deleted in the poll, show up without a new query.
     */
    RealmResults<InProgressDB> results;
    public static ArrayList<InProgressModel> arrayList;
    public static String ACTION_STOP_FOREGROUND_SERVICE = "ACTION_STOP_FOREGROUND_SERVICE";
    private final String HISTORY_CHANNEL_ID = "HistoryChannel";
    private NotificationManager notiManager;

    public MyService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start replaces these fields. The poll reads the whole in-progress table, not only
        // this request code. A service recreated after being killed gets a null intent.
        REQUEST_CODE = intent != null ? intent.getIntExtra("requestCode", 0) : 0;
        arrayList = new ArrayList<>();
        realmDB = Realm.getDefaultInstance();
        results = realmDB.where(InProgressDB.class).findAll();


        createNotificationChannel();
        Intent notificationIntent = new Intent(this, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 101, notificationIntent, 0);

        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle("Your Hour")
                .setContentText("This service is running to monitor your app challenge")
                .setSmallIcon(R.drawable.app_icon)
                .setContentIntent(pendingIntent)
                .build();

        // The foreground notification is posted before the timer is set up, since a service
        // started with startForegroundService must call startForeground soon or the system treats
        // it as an error.
        startForeground(new Random().nextInt(1000), notification);

        // A start while the service runs replaces the earlier poll rather than adding one.
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        // There is no initial delay, so the first check runs at once; with a fixed rate, ticks
        // stay on the 500 ms grid even when one runs late.
        mTimer.scheduleAtFixedRate(new TimeDisplayTimerTask(), 0, INTERVAL);


        // This tells the system to recreate the service after it's been killed.
        return Service.START_STICKY;
    }

    /**
     * Below Android O there are no channels and notiManager stays null. Creating a channel that
     * already exists with the same id does not reset it, so repeating this on each start leaves
     * the user's settings for it in place.
     */
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel(
                    CHANNEL_ID,
                    "Notification Channel",
                    NotificationManager.IMPORTANCE_DEFAULT
            );
            notiManager = getSystemService(NotificationManager.class);
            notiManager.createNotificationChannel(serviceChannel);
        }
    }


    /**
     * Runs on the Timer's own thread and does nothing there but post a Runnable, because the Realm
     * objects it reads belong to the main thread.
     */
    private class TimeDisplayTimerTask extends TimerTask {

        @Override
        public void run() {

            mHandler.post(new Runnable() {

                @Override
                public void run() {

                    // Without access, the settings screen is opened again on every tick, every 500
                    // ms, and no challenge is checked until access is granted.
                    if (!isAccessGranted()) {
                        Intent dialogIntent = new Intent(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS);
                        dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(dialogIntent);
                    } else {
                        // Calendar.getInstance uses the default time zone, so end times are
                        // compared as local wall-clock hour and minute.
                        Calendar now = Calendar.getInstance();
                        int hour = now.get(Calendar.HOUR_OF_DAY);
                        int minute = now.get(Calendar.MINUTE);

                        int resultSize = results.size();
                        // Stopping does not return early: the loop below just finds no rows. A
                        // later alarm starts the service again with a fresh Timer.
                        if (resultSize == 0) {
                            mTimer.cancel();
                            stopSelf();
                        }
                        for (InProgressDB eachDBData : results) {

                            // The match covers a whole minute, so this branch runs on about 120
                            // ticks in a row. The notification id below is the request code, so
                            // those repeats replace a single notification instead of stacking, and
                            // the history row carries the request code, so only the first writes it.
                            if (hour == eachDBData.getEndHour() && minute == eachDBData.getEndMinute()) {
                                // The lookup is by request code alone, so a repeating challenge
                                // whose code already has a history row gets no new row on later
                                // days.
                                HistoryNotificationDataDB historyNotificationDataDB = realmDB.where(HistoryNotificationDataDB.class).equalTo("requestCode", eachDBData.getRequestCode()).findFirst();
                                if (historyNotificationDataDB == null) {
                                    realmDB.beginTransaction();
                                    HistoryNotificationDataDB historyNotificationDB = realmDB.createObject(HistoryNotificationDataDB.class);
                                    historyNotificationDB.setRequestCode(eachDBData.getRequestCode());
                                    historyNotificationDB.setAppName(eachDBData.getAppName());
                                    historyNotificationDB.setPackageName(eachDBData.getPackageName());
                                    historyNotificationDB.setImage(eachDBData.getImage());
                                    historyNotificationDB.setStatus(true);
                                    historyNotificationDB.setStartHour(eachDBData.getStartHour());
                                    historyNotificationDB.setStartMinute(eachDBData.getStartMinute());
                                    historyNotificationDB.setEndHour(eachDBData.getEndHour());
                                    historyNotificationDB.setEndMinute(eachDBData.getEndMinute());
                                    historyNotificationDB.setRepeatDays(eachDBData.getRepeatDays());
                                    historyNotificationDB.setRemindBefore(eachDBData.getRemindBefore());
                                    realmDB.commitTransaction();
                                }

                                NotificationManager mNotificationManager = getSystemService(NotificationManager.class);
                                Intent newIntent = new Intent(getApplicationContext(), MainActivity.class);
                                /* Make Notification */
                                PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), eachDBData.getRequestCode(), newIntent, 0);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    NotificationChannel mChannel = new NotificationChannel(HISTORY_CHANNEL_ID, "History Channel", NotificationManager.IMPORTANCE_DEFAULT);
                                    mNotificationManager.createNotificationChannel(mChannel);
                                }

                                // The length in minutes, split into hours and minutes. For example,
                                // 9:15 to 11:45 gives "2 Hours 30 Minutes ", and 23:00 to 0:30
                                // across midnight "1 Hours 30 Minutes ". Under an hour, only
                                // minutes are shown.
                                int duration = ((eachDBData.getEndHour() * 60 + eachDBData.getEndMinute()) - (eachDBData.getStartHour() * 60 + eachDBData.getStartMinute()) + 24 * 60) % (24 * 60);
                                // Equal start and end times give a duration of 0, shown as "0
                                // Minutes ".
                                int timeCalculateHour = duration / 60;
                                int timeCalculateMinute = duration % 60;
                                String timer;
                                if (timeCalculateHour == 0) {
                                    timer = String.valueOf(timeCalculateMinute) + " " + "Minutes" + " ";
                                } else {
                                    timer = String.valueOf(timeCalculateHour) + " " + "Hours" + " " + String.valueOf(timeCalculateMinute) + " " + "Minutes" + " ";
                                }

                                // The channel is set with setChannelId, since this constructor
                                // takes none; from Android O a notification without a valid
                                // channel isn't shown.
                                NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext())
                                        .setSmallIcon(R.drawable.app_icon)
                                        .setContentTitle("Your Hour")
                                        .setContentText(timer + eachDBData.getAppName() + "  Challenge Won")
                                        .setContentIntent(pendingIntent)
                                        .setChannelId(HISTORY_CHANNEL_ID);


                                int notificationId = eachDBData.getRequestCode();
                                mNotificationManager.notify(notificationId, builder.build());

                                // A one-off challenge ends here: its in-progress row is deleted,
                                // which also shrinks results. Other challenges on the same package,
                                // and other repeat values, keep their rows.
                                if (eachDBData.getRepeatDays().equals("Once")) {
                                    RealmResults<InProgressDB> searchResults = realmDB.where(InProgressDB.class).equalTo("requestCode", eachDBData.getRequestCode()).findAll();
                                    realmDB.beginTransaction();
                                    searchResults.deleteAllFromRealm();
                                    realmDB.commitTransaction();
                                }
                            } else {
                                // This check doesn't use the current row: it blocks when the
                                // foreground package belongs to any in-progress row, so with
                                // several rows it can run once per row on the same tick.
                                String foregroundPackageName = getForegroundAppPackageName(getApplicationContext());
                                InProgressDB inProgressDB = realmDB.where(InProgressDB.class).equalTo("packageName", foregroundPackageName).findFirst();
                                // The empty default makes the match below fail when no in-progress
                                // row has this package.
                                String pkgName = "";
                                if (inProgressDB != null) {
                                    pkgName = inProgressDB.getPackageName();
                                }
                                // The null check covers a missing usage-stats answer, as happens
                                // without usage access.
                                if (foregroundPackageName != null && foregroundPackageName.equals(pkgName)) {
                                    Intent newIntent = new Intent(getApplicationContext(), AppBlockActivity.class);
                                    // NEW_TASK is required to start an activity from a service
                                    // context; CLEAR_TOP removes anything above an existing block
                                    // screen when it is launched again on a later tick.
                                    newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(newIntent);
                                }
                            }
                        }

                    }

                }

            });

        }

    }

    /**
     * Returns the package with the latest last-used time among apps used in the past 1,000,000 ms
     * (about 16.7 minutes). Returns null when no stats come back, as happens without usage access.
     */
    public static String getForegroundAppPackageName(Context mContext) {
        UsageStatsManager mUsageStatsManager = (UsageStatsManager) mContext.getSystemService(Context.USAGE_STATS_SERVICE);
        long time = System.currentTimeMillis();
        List<UsageStats> stats = mUsageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, time - 1000000, time);
        // Sort the stats by the last time used
        if (stats != null && !stats.isEmpty()) {
            // Keyed by last-used time, so lastKey gives the newest entry. Two packages with the
            // same time share a key, and the one seen later in the list wins. For example, stats
            // at 1000 for a and 2000 for b return b.
            SortedMap<Long, UsageStats> mySortedMap = new TreeMap<Long, UsageStats>();
            for (UsageStats usageStats : stats) {
                mySortedMap.put(usageStats.getLastTimeUsed(), usageStats);
            }
            if (!mySortedMap.isEmpty()) {
                return mySortedMap.get(mySortedMap.lastKey()).getPackageName();
            }
        }
        return null;

    }

    public boolean isAccessGranted() {
        try {
            PackageManager packageManager = getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(getPackageName(), 0);
            AppOpsManager appOpsManager = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
            // On KitKat and older, where the check is skipped, access counts as granted.
            int mode = AppOpsManager.MODE_ALLOWED;
            // Greater than KITKAT means Android 5.0 (API 21) and above.
            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.KITKAT) {
                mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                        applicationInfo.uid, applicationInfo.packageName);
            }
            // Any mode other than allowed, including the default mode, counts as not granted.
            return (mode == AppOpsManager.MODE_ALLOWED);

        } catch (PackageManager.NameNotFoundException e) {
            // If the app's own package can't be found, access is reported as missing.
            return false;
        }
    }

}
