/*
 * Robolectric tests that drive MainActivity's dashboard, report and profile screens against fake
 * usage events and installed packages placed in the shadow UsageStatsManager and PackageManager.
 * setUp moves the default time zone so that now is local noon, installs two apps and records three
 * sessions; each test then opens a screen and compares its text fields with totals worked out from
 * those sessions. The last test changes the usage stats app-op to check that every screen asks for
 * access and fills in once access is granted and the activity resumes.
 */
package en.your.hourly.offline.challenge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.UsageEvents.Event;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import en.your.hourly.offline.challenge.activities.MainActivity;
import en.your.hourly.offline.challenge.db.SetGoalLimitDB;
import en.your.hourly.offline.challenge.fragments.ReportDetailsFragment;
import en.your.hourly.offline.challenge.fragments.SettingFragment;
import en.your.hourly.offline.challenge.fragments.ShowTipsFragment;

import io.realm.Realm;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class UsageTest {

    private static final long MIN = 60_000;
    private final TimeZone zone = TimeZone.getDefault();
    private final Application app = RuntimeEnvironment.getApplication();
    private long now;
    private long midnight;

    /** Puts local time near noon, so today's and yesterday's events stay inside their days. */
    @Before
    public void setUp() {
        now = System.currentTimeMillis();
        // The offset is noon minus the milliseconds since UTC midnight, so local time is exactly
        // 12:00. For example, at 03:00 UTC the offset is 12h - 3h = +9h. The value lies between
        // -12h and +12h, so it fits in an int.
        TimeZone.setDefault(new SimpleTimeZone((int) (720 * MIN - now % (1440 * MIN)), "noon"));
        // This reads the zone that was just set. Only the hour and minute are cleared, so the few
        // seconds and milliseconds since now remain, and midnight falls just after local midnight.
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        midnight = day.getTimeInMillis();
        // Bravo is installed first, so Alpha leading the report comes from its larger time and not
        // from install order.
        install("com.b", "Bravo");
        install("com.a", "Alpha");
        // The sessions are Bravo from 11:10 to 11:20 and Alpha from 11:25 to 11:40 and from 11:42
        // to 11:57, all local. That gives 40 minutes over 3 opens today.
        use("com.b", now - 50 * MIN, 10);
        use("com.a", now - 35 * MIN, 15);
        use("com.a", now - 18 * MIN, 15);
    }

    @After
    public void tearDown() {
        // TimeZone.setDefault changes the whole JVM, so the zone has to be put back or it would
        // carry over into later tests.
        TimeZone.setDefault(zone);
    }

    /** Dashboard shows today's time and opens against the goal; its buttons open Settings and Tips. */
    @Test
    public void dashboardShowsTodayAgainstGoals() {
        // The goal row is committed before the activity starts, so the dashboard shows 2h 30m and
        // 40 opens as its totals.
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        SetGoalLimitDB goal = realm.createObject(SetGoalLimitDB.class);
        goal.setHour(2);
        goal.setMinute(30);
        goal.setCount(40);
        realm.commitTransaction();
        MainActivity activity = Screens.start();
        // 10 + 15 + 15 minutes of today's sessions.
        assertEquals("40m 0s", text(activity, R.id.progress_time));
        assertEquals("3", text(activity, R.id.unlock_count));
        assertEquals("2h 30m", text(activity, R.id.total_progress_time));
        assertEquals("40", text(activity, R.id.total_unlock_count));
        Screens.click(activity, R.id.dash_setting_btn);
        assertTrue(Screens.current(activity) instanceof SettingFragment);
        // This returns from Settings to the dashboard so that its second button can be clicked.
        activity.getSupportFragmentManager().popBackStackImmediate();
        Screens.click(activity, R.id.dash_notify_btn);
        assertTrue(Screens.current(activity) instanceof ShowTipsFragment);
    }

    /** Report lists apps most used first for the chosen range; a row opens its details. */
    @Test
    public void reportListsRangeAndOpensDetails() {
        // This 5-minute session starts two hours before local midnight, so it falls only in
        // yesterday's range.
        use("com.b", midnight - 120 * MIN, 5);
        MainActivity activity = Screens.start();
        Screens.open(activity, R.id.nav_report);
        RecyclerView list = activity.findViewById(R.id.report_recycler);
        // Today's rows: Alpha has 15 + 15 minutes over two opens, and Bravo has 10 minutes over
        // one. Yesterday's session is left out.
        assertRows(list, "Alpha", "30m 0s", "2", "Bravo", "10m 0s", "1");
        ((android.widget.Spinner) activity.findViewById(R.id.report_spinner)).setSelection(1);
        Screens.idle();
        assertRows(list, "Bravo", "5m 0s", "1");
        // The first and only row is Bravo from yesterday's range, so its details should show the
        // same 5 minutes and 1 open.
        list.getChildAt(0).findViewById(R.id.app_usage_card).performClick();
        assertTrue(Screens.current(activity) instanceof ReportDetailsFragment);
        Toolbar bar = activity.findViewById(R.id.report_detail_toolbar);
        assertEquals("Bravo", bar.getTitle());
        assertEquals("5m 0s", text(activity, R.id.rep_detail_usage_text));
        assertEquals("1", text(activity, R.id.rep_detail_unlock_text));
    }

    /** Profile shows today's total time. */
    @Test
    public void profileShowsTodayTotal() {
        MainActivity activity = Screens.start();
        Screens.open(activity, R.id.nav_profile);
        assertEquals("40m 0s", text(activity, R.id.profile_usage));
    }

    /** Without usage access each screen opens the usage access settings and shows no data, until access is granted and it resumes. */
    @Test
    public void withoutAccessScreensAskForIt() {
        // Access is denied before the activity is built, so the very first screen already meets
        // the missing permission.
        access(AppOpsManager.MODE_IGNORED);
        // The activity is built directly rather than through Screens.start, so the controller
        // stays at hand to pause and resume it later.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Each call takes one started intent off the queue, so every screen that asks must start
        // its own settings intent.
        assertAsked();
        assertEquals("0s", text(activity, R.id.progress_time));
        Screens.open(activity, R.id.nav_report);
        assertAsked();
        RecyclerView list = activity.findViewById(R.id.report_recycler);
        assertEquals(0, list.getChildCount());
        // The report list that was left empty fills in on resume, without opening the screen
        // again.
        resumeWithAccess(controller);
        assertRows(list, "Alpha", "30m 0s", "2", "Bravo", "10m 0s", "1");
        // Access is denied again so that the profile screen also has to ask for it.
        access(AppOpsManager.MODE_IGNORED);
        Screens.open(activity, R.id.nav_profile);
        assertAsked();
        assertEquals("0s", text(activity, R.id.profile_usage));
        resumeWithAccess(controller);
        assertEquals("40m 0s", text(activity, R.id.profile_usage));
    }

    /** Grants usage access in Settings and comes back to the app. */
    private void resumeWithAccess(ActivityController<MainActivity> controller) {
        access(AppOpsManager.MODE_ALLOWED);
        // A pause followed by a resume stands for leaving the app for Settings and coming back.
        controller.pause().resume();
        Screens.idle();
    }

    private void access(int mode) {
        // The mode is set for this test application's uid and package name under the usage stats
        // op.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, app.getApplicationInfo().uid, app.getPackageName(), mode);
    }

    private void assertAsked() {
        // getNextStartedActivity returns null when nothing was started, so a screen that did not
        // ask fails here with a NullPointerException rather than an assertion error.
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS,
                shadowOf(app).getNextStartedActivity().getAction());
    }

    private void install(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // PackageManager.getApplicationLabel returns nonLocalizedLabel when it is set, so reports
        // show "Alpha" and "Bravo" rather than package names.
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private void use(String pkg, long from, int minutes) {
        UsageStatsManager usm = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        // Each session is one resumed event followed by one paused event. Here minutes * MIN is
        // computed as a long, so it does not overflow.
        shadowOf(usm).addEvent(pkg, from, Event.ACTIVITY_RESUMED);
        shadowOf(usm).addEvent(pkg, from + minutes * MIN, Event.ACTIVITY_PAUSED);
    }

    /**
     * texts holds one triple (name, usage, opens) per row, so the row count is length / 3. Index i
     * reads row i / 3 and column i % 3; for example, i = 4 is row 1's usage text.
     */
    private static void assertRows(RecyclerView list, String... texts) {
        assertEquals(texts.length / 3, list.getChildCount());
        for (int i = 0; i < texts.length; i++) {
            int id = new int[] {R.id.app_name, R.id.app_usage_text, R.id.app_unlock_text}[i % 3];
            assertEquals(texts[i], ((TextView) list.getChildAt(i / 3).findViewById(id)).getText().toString());
        }
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
