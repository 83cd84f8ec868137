/*
 * Builds the app list from the SelectedAppsDB rows and lets MonitorAppsAdapter track which apps
 * are ticked. On Save it writes one schedule and sets one alarm per ticked app, then goes back.
 * The pickers and spinners are read only at save time, so all apps saved in one tap share the same
 * times, repeat and reminder. One Realm instance is opened when the fragment is constructed and
 * closed in onDestroy; every query and write here uses it.
 */
package en.your.hourly.offline.challenge.fragments;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import en.your.hourly.offline.challenge.AlarmReceiver;
import en.your.hourly.offline.challenge.R;
import en.your.hourly.offline.challenge.adapters.MonitorAppsAdapter;
import en.your.hourly.offline.challenge.db.ChallengeScheduleDB;
import en.your.hourly.offline.challenge.db.SelectedAppsDB;
import en.your.hourly.offline.challenge.models.ListAllAppsModel;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

/**
 * Schedules a challenge for the monitored apps the user taps: one ChallengeScheduleDB row per
 * app, each with its own request code and an alarm to AlarmReceiver at the next start time.
 */
public class ScheduleChallengeFragment extends Fragment {

    /**
     * Opened on the thread that constructs the fragment and closed only in onDestroy. Realm
     * instances are confined to their thread, so every use must stay on that thread.
     */
    final Realm realmDB = Realm.getDefaultInstance();
    MonitorAppsAdapter monitorAppsAdapter;
    TimePicker startPicker, endPicker;
    Spinner repeatSpinner, remindSpinner;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_schedule_challenge, container, false);
        Toolbar toolbar = view.findViewById(R.id.schedule_challenge_toolbar);
        RecyclerView appsRecycler = view.findViewById(R.id.schedule_challenge_apps);
        startPicker = view.findViewById(R.id.schedule_challenge_start);
        endPicker = view.findViewById(R.id.schedule_challenge_end);
        repeatSpinner = view.findViewById(R.id.schedule_challenge_repeat);
        remindSpinner = view.findViewById(R.id.schedule_challenge_remind);

        // Installs the fragment's toolbar as the activity's action bar. The up arrow then goes
        // back the same way the system Back key does.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitle("Schedule a challenge");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });

        // Only the monitored apps (Settings > Manage Apps) can be challenged.
        ArrayList<ListAllAppsModel> monitoredApps = new ArrayList<>();
        // Each SelectedAppsDB row must hold icon bytes, because image.length is read directly
        // before decoding them into a drawable.
        for (SelectedAppsDB app : realmDB.where(SelectedAppsDB.class).findAll()) {
            byte[] image = app.getImage();
            monitoredApps.add(new ListAllAppsModel(app.getPackageName(), app.getAppName(),
                    new BitmapDrawable(getResources(), BitmapFactory.decodeByteArray(image, 0, image.length))));
        }
        // The adapter is kept in a field so that the Save listener can ask it for the ticked apps.
        monitorAppsAdapter = new MonitorAppsAdapter(getContext(), monitoredApps);
        appsRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        appsRecycler.setAdapter(monitorAppsAdapter);

        view.findViewById(R.id.schedule_challenge_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing ticked, only a toast is shown: nothing is saved and the screen
                // stays open.
                if (monitorAppsAdapter.getSelectedApps().isEmpty()) {
                    Toast.makeText(getContext(), "Choose at least one app", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Each ticked app gets its own row, request code and alarm, so each schedule can
                // be cancelled on its own.
                for (ListAllAppsModel app : monitorAppsAdapter.getSelectedApps()) {
                    saveChallenge(app);
                }
                activity.onBackPressed();
            }
        });
        return view;
    }

    private void saveChallenge(ListAllAppsModel app) {
        // Looks the app up again by package to get its stored icon bytes, since the list model
        // only holds a decoded Drawable. The app came from SelectedAppsDB, so the lookup is
        // expected to find a row.
        SelectedAppsDB selectedApp = realmDB.where(SelectedAppsDB.class).equalTo("packageName", app.getPackageName()).findFirst();
        // Request code 0 is what AlarmReceiver falls back to, and ChallengesFragment cancels no
        // alarm for it, so codes start at 1.
        int requestCode = new Random().nextInt(Integer.MAX_VALUE - 1) + 1;
        // Read once, then used both for the stored row and for choosing the alarm kind below.
        String repeatDays = repeatSpinner.getSelectedItem().toString();

        // The alarm is set only after this commit, so by the time it can fire, the schedule row is
        // already stored.
        realmDB.beginTransaction();
        ChallengeScheduleDB schedule = realmDB.createObject(ChallengeScheduleDB.class);
        schedule.setRequestCode(requestCode);
        schedule.setAppName(app.getAppName());
        schedule.setPackageName(app.getPackageName());
        schedule.setImage(selectedApp.getImage());
        // getHour and getMinute need API 23. They return a 24-hour hour (0-23) whatever the
        // picker's display mode.
        schedule.setStartHour(startPicker.getHour());
        schedule.setStartMinute(startPicker.getMinute());
        schedule.setEndHour(endPicker.getHour());
        schedule.setEndMinute(endPicker.getMinute());
        schedule.setRepeatDays(repeatDays);
        schedule.setRemindBefore(remindSpinner.getSelectedItem().toString());
        realmDB.commitTransaction();

        // Example: at 22:10, a 21:30 start gives tomorrow at 21:30, while a 22:30 start gives
        // today at 22:30.
        long calTime = nextTimeOf(schedule.getStartHour(), schedule.getStartMinute());
        Intent intent = new Intent(getContext(), AlarmReceiver.class);
        // Every schedule field travels as an intent extra under these keys, with appImage as the
        // raw byte array. calTime carries the exact moment the alarm was set for.
        intent.putExtra("requestCode", requestCode);
        intent.putExtra("appName", schedule.getAppName());
        intent.putExtra("packageName", schedule.getPackageName());
        intent.putExtra("appImage", schedule.getImage());
        intent.putExtra("startHour", schedule.getStartHour());
        intent.putExtra("startMinute", schedule.getStartMinute());
        intent.putExtra("endHour", schedule.getEndHour());
        intent.putExtra("endMinute", schedule.getEndMinute());
        intent.putExtra("repeatDays", repeatDays);
        intent.putExtra("remindBefore", schedule.getRemindBefore());
        intent.putExtra("calTime", calTime);
        // The same request code and intent target that ChallengesFragment cancels on delete.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getContext(), requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        // Only the exact text "Once" sets a single alarm; any other repeat choice repeats every 24
        // hours from calTime. From API 19 on, both set and setRepeating are inexact, so the system
        // may deliver the alarm late.
        if (repeatDays.equals("Once")) {
            alarmManager.set(AlarmManager.RTC_WAKEUP, calTime, pendingIntent);
        } else {
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calTime, AlarmManager.INTERVAL_DAY, pendingIntent);
        }
    }

    /**
     * The next time the clock shows hour:minute, today or else tomorrow.
     */
    static long nextTimeOf(int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        // Keeps today's date and replaces only the clock fields. Seconds and milliseconds are
        // zeroed so the time falls exactly on the minute.
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // The <= means a time equal to now counts as past: at exactly 09:00:00.000, a 09:00 start
        // moves to tomorrow. Adding to DAY_OF_MONTH rolls over into the next month or year as
        // needed.
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return calendar.getTimeInMillis();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the open in the field initializer. After close, any further call on realmDB
        // throws.
        realmDB.close();
    }
}
