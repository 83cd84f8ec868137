/*
 * Robolectric tests that drive the Challenges screen by taps, then check the Realm store, the
 * shadow alarm manager, toasts and dialogs. The helper challenges writes monitored apps into the
 * store before MainActivity starts, so the schedule screen can list them. The helpers schedule,
 * tab, delete and rowText then act on the started activity. Each one settles the main looper
 * through Screens so that fragment changes and adapter binding are done before the assertions read
 * views. Every test and helper shares the one static Realm instance REALM.
 */
package en.your.hourly.offline.challenge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import en.your.hourly.offline.challenge.activities.MainActivity;
import en.your.hourly.offline.challenge.db.ChallengeScheduleDB;
import en.your.hourly.offline.challenge.db.HistoryNotificationDataDB;
import en.your.hourly.offline.challenge.db.InProgressDB;
import en.your.hourly.offline.challenge.db.SelectedAppsDB;
import en.your.hourly.offline.challenge.fragments.ScheduleChallengeFragment;

import io.realm.Realm;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChallengesTest {

    /**
     * Opened once when the class loads. Tests and helpers both seed rows and read rows back
     * through it, and they wrap each write in an explicit transaction.
     */
    static final Realm REALM = Realm.getDefaultInstance();

    /** The first visit shows a non-cancelable hint sheet until OK; later visits show none. */
    @Test
    public void firstVisitShowsHintSheetUntilOk() {
        MainActivity activity = challenges();
        // The most recently shown dialog, which here is the hint sheet shown when Challenges opens
        // for the first time.
        Dialog sheet = ShadowDialog.getLatestDialog();
        // Back must not dismiss the sheet: it is still showing afterwards, so only the OK button
        // closes it.
        sheet.onBackPressed();
        assertTrue(sheet.isShowing());
        sheet.findViewById(R.id.delete_bottom_ok).performClick();
        assertFalse(sheet.isShowing());
        // OK stores "isSetFirst" as true in shared preferences, and later visits check this flag.
        assertTrue(SharedPrefUtils.getBooleanData(activity, "isSetFirst"));
        // Leaving and reopening Challenges: had a new sheet appeared, getLatestDialog would return
        // another object, so assertSame shows none was shown.
        Screens.open(activity, R.id.nav_dashboard);
        Screens.open(activity, R.id.nav_challenges);
        assertSame(sheet, ShadowDialog.getLatestDialog());
    }

    /** Save stores one challenge per chosen app, each with its own alarm at the next start time. */
    @Test
    public void scheduleSavesEachChosenAppWithAlarm() {
        MainActivity activity = challenges("A", "B");
        // Schedules 7:45 to 9:00 with repeat position 0 and taps rows 0 and 1, so apps A and B are
        // both chosen and the list gets two rows.
        schedule(activity, 7, 45, 9, 0, 0, 0, 1);
        assertEquals(2, recycler(activity, R.id.schedule_view_recycler).getAdapter().getItemCount());
        // The same times with no row tapped: the save is refused with a toast, the schedule screen
        // stays open and no third challenge is stored.
        schedule(activity, 7, 45, 9, 0, 0);
        assertEquals("Choose at least one app", ShadowToast.getTextOfLatestToast());
        assertTrue(Screens.current(activity) instanceof ScheduleChallengeFragment);
        // Expected trigger time is today at 7:45:00.000, moved one day on if that moment is not
        // after now. For example, at 8:00 it becomes tomorrow at 7:45.
        Calendar next = Calendar.getInstance();
        next.set(next.get(Calendar.YEAR), next.get(Calendar.MONTH), next.get(Calendar.DATE), 7, 45, 0);
        next.set(Calendar.MILLISECOND, 0);
        if (!next.after(Calendar.getInstance())) {
            next.add(Calendar.DATE, 1);
        }
        // Two distinct non-zero request codes mean each chosen app got its own PendingIntent.
        Set<Integer> codes = new HashSet<>();
        for (ChallengeScheduleDB row : REALM.where(ChallengeScheduleDB.class).findAll()) {
            codes.add(row.getRequestCode());
        }
        assertEquals(2, codes.size());
        assertFalse(codes.contains(0));
        // Each alarm must fire at the expected time, repeat daily and carry a stored request code.
        // remove makes sure no code is matched twice.
        List<ScheduledAlarm> alarms = shadowOf(alarmManager()).getScheduledAlarms();
        assertEquals(2, alarms.size());
        for (ScheduledAlarm alarm : alarms) {
            assertEquals(next.getTimeInMillis(), alarm.triggerAtTime);
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
            assertTrue(codes.remove(shadowOf(alarm.operation).getRequestCode()));
        }
    }

    /** Each empty tab shows its placeholder. */
    @Test
    public void emptyTabsShowPlaceholders() {
        // No apps are seeded, so every tab's list is empty.
        MainActivity activity = challenges();
        // Challenges opens on the scheduled tab, so its placeholder is checked before any tab is
        // selected.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.schedule_view_no_text).getVisibility());
        tab(activity, 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.in_progress_no_text).getVisibility());
        tab(activity, 2);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.history_no_text).getVisibility());
    }

    /** Delete on a scheduled row, also after In progress was shown, cancels its alarm; History shows Loss and the length across midnight. */
    @Test
    public void deleteScheduledRowCancelsAlarmAndRecordsLoss() {
        MainActivity activity = challenges("A", "B");
        // From 23:00 to 00:30 with repeat position 3 for A and B. The end comes before the start,
        // so the length wraps past midnight to 1 hour 30 minutes.
        schedule(activity, 23, 0, 0, 30, 3, 0, 1);
        // An in-progress row for another package, written directly; the deletion must leave it in
        // place.
        REALM.beginTransaction();
        InProgressDB running = REALM.createObject(InProgressDB.class);
        running.setPackageName("pkg.C");
        REALM.commitTransaction();
        // Visits In progress and comes back to Scheduled, so that the delete runs after a tab
        // change.
        tab(activity, 0);
        tab(activity, 1);
        // Row 1 is B's challenge, as the remaining row for pkg.A shows.
        delete(activity, R.id.schedule_view_recycler, 1);
        ChallengeScheduleDB left = REALM.where(ChallengeScheduleDB.class).findFirst();
        assertEquals(1, REALM.where(ChallengeScheduleDB.class).count());
        assertEquals("pkg.A", left.getPackageName());
        assertEquals(1, REALM.where(InProgressDB.class).count());
        // Only one alarm remains, and its request code is that of A's stored row, so it is B's
        // alarm that was cancelled.
        List<ScheduledAlarm> alarms = shadowOf(alarmManager()).getScheduledAlarms();
        assertEquals(1, alarms.size());
        assertEquals(left.getRequestCode(), shadowOf(alarms.get(0).operation).getRequestCode());
        assertEquals("pkg.B", REALM.where(HistoryNotificationDataDB.class).findFirst().getPackageName());
        tab(activity, 2);
        assertEquals("Loss", rowText(activity, R.id.challenge_history_recycler, R.id.challenge_history_row_status));
        // The trailing space is part of the displayed text.
        assertEquals("1 Hours 30 Minutes ", rowText(activity, R.id.challenge_history_recycler, R.id.challenge_history_row_time_text));
    }

    /**
     * The application's AlarmManager; its Robolectric shadow records which alarms are scheduled
     * and which are cancelled.
     */
    static AlarmManager alarmManager() {
        return (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
    }

    /** Starts the app with apps "pkg." + name monitored and opens Challenges. */
    static MainActivity challenges(String... names) {
        // A 4×4 bitmap compressed to JPEG supplies the image bytes stored for each app.
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // All apps are written, with status true, in one transaction before the activity starts,
        // so the store already holds them when the app's screens load.
        REALM.beginTransaction();
        for (String name : names) {
            SelectedAppsDB app = REALM.createObject(SelectedAppsDB.class);
            app.setAppName(name);
            app.setPackageName("pkg." + name);
            app.setImage(jpeg.toByteArray());
            app.setStatus(true);
        }
        REALM.commitTransaction();
        MainActivity activity = Screens.start();
        Screens.open(activity, R.id.nav_challenges);
        return activity;
    }

    /** Taps Add, then on the schedule screen taps the rows, sets times and repeat, saves. */
    static void schedule(MainActivity activity, int startHour, int startMinute, int endHour, int endMinute,
                         int repeat, int... rows) {
        // Add opens the schedule screen. click idles the looper so the app list is bound before
        // rows are looked up by adapter position.
        Screens.click(activity, R.id.challenges_set_challenge);
        for (int row : rows) {
            // Each tap toggles the app at that position; an empty rows array saves with no app
            // chosen.
            recycler(activity, R.id.schedule_challenge_apps).findViewHolderForAdapterPosition(row).itemView.performClick();
        }
        TimePicker start = activity.findViewById(R.id.schedule_challenge_start);
        start.setHour(startHour);
        start.setMinute(startMinute);
        TimePicker end = activity.findViewById(R.id.schedule_challenge_end);
        end.setHour(endHour);
        end.setMinute(endMinute);
        ((Spinner) activity.findViewById(R.id.schedule_challenge_repeat)).setSelection(repeat);
        Screens.click(activity, R.id.schedule_challenge_save);
    }

    /**
     * Selects the tab, then idles so the page for that tab is shown before views are read.
     */
    static void tab(MainActivity activity, int index) {
        ((TabLayout) activity.findViewById(R.id.challenges_tabLayout)).getTabAt(index).select();
        Screens.idle();
    }

    /**
     * Idles first, because findViewHolderForAdapterPosition returns null for rows that are not yet
     * laid out.
     */
    static RecyclerView recycler(MainActivity activity, int id) {
        Screens.idle();
        return activity.findViewById(id);
    }

    /**
     * Reads the text view of the first row only.
     */
    static String rowText(MainActivity activity, int recyclerId, int textId) {
        View row = recycler(activity, recyclerId).findViewHolderForAdapterPosition(0).itemView;
        return ((TextView) row.findViewById(textId)).getText().toString();
    }

    /** Long-presses the row and chooses Delete in the context menu it opens. */
    static void delete(MainActivity activity, int recyclerId, int position) {
        // performLongClick returns true only when a listener handled the press, so the assertion
        // proves the row has a long-press handler.
        assertTrue(recycler(activity, recyclerId).findViewHolderForAdapterPosition(position).itemView.performLongClick());
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // Checks that item 0 of the menu is Delete before clicking it.
        assertEquals("Delete", menu.getListView().getAdapter().getItem(0).toString());
        // Fires the list's item-click listener for position 0; no row view is needed.
        menu.getListView().performItemClick(null, 0, 0);
        Screens.idle();
    }
}
