/*
 * Robolectric tests of the Settings screen and the features reached from it: goals, the daily
 * quote switch and its alarm, the tips list, the share and rate intents, and back navigation. A
 * fresh MainActivity is started for each test instance, and the private helpers tap views through
 * Screens and read their texts. answerQuote answers the dialog the quote switch opens and returns
 * the next alarm from the shadow alarm manager. back is static because ManageAppsTest also uses
 * it.
 */
package en.your.hourly.offline.challenge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import en.your.hourly.offline.challenge.activities.MainActivity;
import en.your.hourly.offline.challenge.db.SetGoalLimitDB;
import en.your.hourly.offline.challenge.db.TipsDB;
import en.your.hourly.offline.challenge.fragments.DashboardFragment;
import en.your.hourly.offline.challenge.fragments.ManageAppsFragment;
import en.your.hourly.offline.challenge.fragments.SetGoalsFragment;

import io.realm.Realm;

import java.text.SimpleDateFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    /**
     * The "MyPref" preferences file, from which the "quote" flag is read.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
    private final Realm realm = Realm.getDefaultInstance();
    /**
     * JUnit makes a new instance per test method, so each test starts with its own activity.
     */
    private MainActivity activity = Screens.start();

    /** Goals saved via the Dashboard, then via Settings, show on the Dashboard; an empty field is refused. */
    @Test
    public void setGoalsShowOnDashboardAndEmptyFieldIsRefused() {
        // Tapping the dashboard layout opens Set goals.
        tap(R.id.dashboard_layout);
        // Empty minutes: the screen stays open, a toast is shown and no goal is stored.
        saveGoals("2", "", "40");
        on(SetGoalsFragment.class);
        assertTrue(ShadowToast.showedToast("Enter the hours, minutes and unlocks as numbers"));
        assertEquals(0, realm.where(SetGoalLimitDB.class).count());
        saveGoals("2", "30", "40");
        // goals joins the shown time and the unlock count with a space.
        assertEquals("2h 30m 40", goals());
        tap(R.id.dash_setting_btn);
        tap(R.id.setting_set_goals);
        saveGoals("1", "5", "25");
        // Saving from Settings returns to Settings, and its back leads to the dashboard.
        back(activity, R.id.setting_toolbar);
        assertEquals("1h 5m 25", goals());
    }

    /** Settings shows version and stored quote flag; the switch stores it and sets or cancels the 10:00 alarm. */
    @Test
    public void quoteSwitchStoresFlagAndSetsDailyAlarm() {
        tap(R.id.dash_setting_btn);
        assertEquals("1.4", text(R.id.setting_version_name));
        assertFalse(quoteOn());
        // Cancelling schedules nothing. Because the default passed here is true, the check passes
        // only if false was actually stored.
        assertNull(answerQuote(false));
        assertFalse(quoteOn());
        assertFalse(prefs.getBoolean("quote", true));
        ShadowAlarmManager.ScheduledAlarm alarm = answerQuote(true);
        // The default false means true must really have been stored.
        assertTrue(prefs.getBoolean("quote", false));
        // The alarm must fall within the coming day, at exactly 10:00 local time, repeat daily and
        // target NotificationReceiver.
        long wait = alarm.triggerAtTime - System.currentTimeMillis();
        assertTrue(wait > 0 && wait <= AlarmManager.INTERVAL_DAY);
        assertEquals("10:00:00.000", new SimpleDateFormat("HH:mm:ss.SSS").format(alarm.triggerAtTime));
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        assertEquals(NotificationReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // A new activity shows the switch as set from the stored flag. Unchecking it, with no
        // dialog answered, stores false and cancels the alarm.
        activity = Screens.start();
        tap(R.id.dash_setting_btn);
        assertTrue(quoteOn());
        tap(R.id.setting_quote_chk);
        assertFalse(prefs.getBoolean("quote", true));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    /** The daily alarm posts and records a seeded tip; the Tips screen lists those, or a label if none. */
    @Test
    public void dailyTipIsPostedRecordedAndListed() {
        tap(R.id.dash_notify_btn);
        // No tip has been posted yet, so the placeholder is visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_tips).getVisibility());
        back(activity, R.id.show_tips_toolbar);
        tap(R.id.dash_setting_btn);
        answerQuote(true);
        ShadowNotificationManager notes = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        String[] posted = new String[2];
        // Fires the next scheduled alarm twice. Each time, notification id 100 must carry the text
        // of a stored tip.
        for (int i = 0; i < 2; i++) {
            alarms.fireAlarm(alarms.peekNextScheduledAlarm());
            Screens.idle();
            posted[i] = notes.getNotification(100).extras.getString(Notification.EXTRA_TEXT);
            assertEquals(1, realm.where(TipsDB.class).equalTo("tips", posted[i]).count());
        }
        back(activity, R.id.setting_toolbar);
        tap(R.id.dash_notify_btn);
        assertEquals(View.GONE, activity.findViewById(R.id.no_tips).getVisibility());
        RecyclerView list = activity.findViewById(R.id.show_tips_recycler);
        // The list shows the two posted tips in the order they were posted.
        assertEquals(2, list.getAdapter().getItemCount());
        for (int i = 0; i < 2; i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(posted[i], ((TextView) row.findViewById(R.id.show_tips_row_text)).getText());
        }
    }

    /** Tell a friend shares, Rate us opens the store page, the rows open their screens, back returns. */
    @Test
    public void settingsRowsOpenTheirTargetsAndBackReturns() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        tap(R.id.dash_setting_btn);
        tap(R.id.setting_tell_friend);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Your friend invited you"));
        tap(R.id.setting_rate_us);
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // The store link must end with the app's package id.
        assertTrue(rate.getDataString().endsWith("id=en.your.hourly.offline.challenge"));
        tap(R.id.setting_manage_apps);
        on(ManageAppsFragment.class);
        back(activity, R.id.manage_apps_toolbar);
        tap(R.id.setting_set_goals);
        on(SetGoalsFragment.class);
        back(activity, R.id.set_goals_toolbar);
        back(activity, R.id.setting_toolbar);
        on(DashboardFragment.class);
    }

    private ShadowAlarmManager.ScheduledAlarm answerQuote(boolean ok) {
        tap(R.id.setting_quote_chk);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Positive confirms the switch and negative cancels it.
        dialog.getButton(ok ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        Screens.idle();
        // Returns null when no alarm is scheduled.
        return alarms.peekNextScheduledAlarm();
    }

    /**
     * Fills hours, minutes and unlocks in that order, so exactly three values are expected.
     */
    private void saveGoals(String... values) {
        int[] ids = {R.id.set_goals_hour, R.id.set_goals_minute, R.id.set_goals_count};
        for (int i = 0; i < 3; i++) {
            ((EditText) activity.findViewById(ids[i])).setText(values[i]);
        }
        tap(R.id.set_goals_save);
    }

    private boolean quoteOn() {
        return ((Checkable) activity.findViewById(R.id.setting_quote_chk)).isChecked();
    }

    private void on(Class<?> screen) {
        assertEquals(screen, Screens.current(activity).getClass());
    }

    private void tap(int id) {
        Screens.click(activity, id);
    }

    private String goals() {
        return text(R.id.total_progress_time) + " " + text(R.id.total_unlock_count);
    }

    private String text(int id) {
        // Prefixing "" turns the CharSequence into a String.
        return "" + ((TextView) activity.findViewById(id)).getText();
    }

    /**
     * The toolbar's navigation button is an ImageButton child, and every such child gets clicked.
     */
    static void back(MainActivity activity, int toolbarId) {
        Toolbar bar = activity.findViewById(toolbarId);
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ImageButton) {
                bar.getChildAt(i).performClick();
            }
        }
        Screens.idle();
    }
}
