package en.your.hourly.offline.challenge;

import static en.your.hourly.offline.challenge.ChallengesTest.REALM;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import en.your.hourly.offline.challenge.activities.AppBlockActivity;
import en.your.hourly.offline.challenge.activities.MainActivity;
import en.your.hourly.offline.challenge.db.ChallengeScheduleDB;
import en.your.hourly.offline.challenge.db.HistoryNotificationDataDB;
import en.your.hourly.offline.challenge.db.InProgressDB;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;

@RunWith(RobolectricTestRunner.class)
public class ChallengeRunTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity activity;
    private MyService service;

    /** The app's alarm moves the challenge to In progress and starts the service in the foreground. */
    @Test
    public void alarmStartsChallengeInForegroundService() throws Exception {
        start(-1, 3);
        assertEquals(0, REALM.where(ChallengeScheduleDB.class).count());
        assertEquals("pkg.A", REALM.where(InProgressDB.class).findFirst().getPackageName());
        ChallengesTest.tab(activity, 0);
        assertEquals(1, ChallengesTest.recycler(activity, R.id.in_progress_recycler).getAdapter().getItemCount());
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        stop();
    }

    /** The challenged app in front opens the block screen, another does not; no usage access opens Settings. */
    @Test
    public void serviceBlocksChallengedAppInFront() throws Exception {
        start(-1, 3);
        access(AppOpsManager.MODE_IGNORED);
        tick();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        access(AppOpsManager.MODE_ALLOWED);
        use("pkg.A", 1);
        use("pkg.B", 2);
        tick();
        shadowOf(app).clearNextStartedActivities();
        tick();
        assertNull(shadowOf(app).getNextStartedActivity());
        use("pkg.A", 3);
        tick();
        assertEquals(AppBlockActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        stop();
    }

    /** At its end minute a Once challenge across midnight is won, leaves In progress and the service stops. */
    @Test
    public void onceChallengeIsWonAtEndAndServiceStops() throws Exception {
        int minutes = start(0, 3) + 1;
        stopped();
        assertEquals(0, REALM.where(InProgressDB.class).count());
        assertEquals((minutes == 60 ? "23 Hours 0 Minutes " : "22 Hours " + minutes + " Minutes ") + "A  Challenge Won", won());
    }

    /** A Once challenge that ends leaves another challenge on the same app in progress. */
    @Test
    public void onceEndKeepsOtherChallengeOnSameApp() throws Exception {
        start(0, 3);
        REALM.beginTransaction();
        InProgressDB other = REALM.createObject(InProgressDB.class);
        other.setPackageName("pkg.A");
        other.setEndHour((REALM.where(InProgressDB.class).findFirst().getEndHour() + 2) % 24);
        REALM.commitTransaction();
        tick();
        assertSame(other, REALM.where(InProgressDB.class).findFirst());
        assertEquals(1, REALM.where(InProgressDB.class).count());
        stop();
    }

    /** A second start while one runs, and a restart with no intent, leave no poll once the challenge ends. */
    @Test
    public void restartedServiceKeepsOnePoll() throws Exception {
        start(-1, 3);
        service.onStartCommand(new Intent(app, MyService.class), 0, 2);
        MyService first = service;
        service = Robolectric.buildService(MyService.class).create().get();
        service.onStartCommand(null, Service.START_FLAG_RETRY, 1);
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        stop();
        assertTrue(shadowOf(first).isStoppedBySelf());
        shadowOf(app).clearNextStartedActivities();
        access(AppOpsManager.MODE_IGNORED);
        tick();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** A Daily challenge is won once however many ticks see its end minute, and stays in progress. */
    @Test
    public void dailyChallengeIsWonOnceAndStaysInProgress() throws Exception {
        start(0, 0);
        tick();
        tick();
        assertEquals(1, REALM.where(InProgressDB.class).count());
        assertTrue(won().endsWith("Challenge Won"));
        stop();
    }

    /** Delete on the In progress row moves it to History as Loss; the service then stops itself. */
    @Test
    public void deleteInProgressRecordsLoss() throws Exception {
        start(-1, 3);
        stop();
        ChallengesTest.tab(activity, 2);
        assertEquals("Loss", ChallengesTest.rowText(activity, R.id.challenge_history_recycler, R.id.challenge_history_row_status));
    }

    /** Schedules A from (end hour + 1):59 to now (end 0) or two hours on, fires its alarm, runs the service. */
    private int start(int end, int repeat) throws InterruptedException {
        Calendar now = Calendar.getInstance();
        if (end == 0 && now.get(Calendar.SECOND) > 45) {
            Thread.sleep((61 - now.get(Calendar.SECOND)) * 1000L);
            now = Calendar.getInstance();
        }
        int hour = (now.get(Calendar.HOUR_OF_DAY) + (end == 0 ? 0 : 2)) % 24;
        activity = ChallengesTest.challenges("A");
        ChallengesTest.schedule(activity, (hour + 1) % 24, 59, hour, now.get(Calendar.MINUTE), repeat, 0);
        ShadowAlarmManager alarms = shadowOf(ChallengesTest.alarmManager());
        alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
        Screens.idle();
        service = Robolectric.buildService(MyService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();
        return now.get(Calendar.MINUTE);
    }

    /** Deletes the In progress row through its long-press menu and lets the service stop itself. */
    private void stop() throws InterruptedException {
        ChallengesTest.tab(activity, 0);
        ChallengesTest.delete(activity, R.id.in_progress_recycler, 0);
        stopped();
    }

    private void stopped() throws InterruptedException {
        for (int i = 0; i < 5 && !shadowOf(service).isStoppedBySelf(); i++) {
            tick();
        }
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    /** Checks the one Won history row and returns the text of its notification. */
    private String won() {
        assertEquals(1, REALM.where(HistoryNotificationDataDB.class).count());
        HistoryNotificationDataDB row = REALM.where(HistoryNotificationDataDB.class).findFirst();
        assertTrue(row.isStatus());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return String.valueOf(shadowOf(manager).getNotification(row.getRequestCode()).extras.get(Notification.EXTRA_TEXT));
    }

    private static void tick() throws InterruptedException {
        Thread.sleep(1000);
        Screens.idle();
    }

    private void access(int mode) {
        AppOpsManager ops = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(ops).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, app.getApplicationInfo().uid, app.getPackageName(), mode);
    }

    private void use(String pkg, long order) {
        long now = System.currentTimeMillis();
        UsageStatsManager usage = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        shadowOf(usage).addUsageStats(UsageStatsManager.INTERVAL_DAILY, UsageStatsBuilder.newBuilder()
                .setPackageName(pkg).setFirstTimeStamp(now - 60000).setLastTimeStamp(now).setLastTimeUsed(now + order).build());
    }
}
