/*
 * Reads the three text fields only when Save is tapped and parses them as integers. On success it
 * writes all three in one Realm transaction and goes back; if any field fails to parse, a toast
 * appears and the screen stays open. It opens and closes its own Realm instance for each save
 * rather than holding one for the fragment's lifetime.
 */
package en.your.hourly.offline.challenge.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import en.your.hourly.offline.challenge.R;
import en.your.hourly.offline.challenge.db.SetGoalLimitDB;

import io.realm.Realm;

/**
 * Sets the daily goals that DashboardFragment reads: usage time in hours and minutes, and the
 * unlock count. Each save adds a row, and the Dashboard shows the last one.
 */
public class SetGoalsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_set_goals, container, false);
        EditText hourText = view.findViewById(R.id.set_goals_hour);
        EditText minuteText = view.findViewById(R.id.set_goals_minute);
        EditText countText = view.findViewById(R.id.set_goals_count);
        Toolbar toolbar = view.findViewById(R.id.set_goals_toolbar);

        // The title text goes on the toolbar itself and the action bar's default title is hidden.
        // The up arrow acts like Back.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitle("Set Goals");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });

        view.findViewById(R.id.set_goals_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int hour, minute, count;
                // parseInt rejects empty text, surrounding spaces and values beyond int range, so
                // any of these shows the toast and nothing is saved. Negative numbers and minutes
                // over 59, such as -1 or 90, are accepted as typed.
                try {
                    hour = Integer.parseInt(hourText.getText().toString());
                    minute = Integer.parseInt(minuteText.getText().toString());
                    count = Integer.parseInt(countText.getText().toString());
                } catch (NumberFormatException e) {
                    Toast.makeText(getContext(), "Enter the hours, minutes and unlocks as numbers", Toast.LENGTH_SHORT).show();
                    return;
                }
                // A short-lived instance opened for this one write. executeTransaction commits
                // when execute returns and cancels the transaction if execute throws.
                Realm realmDB = Realm.getDefaultInstance();
                realmDB.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        SetGoalLimitDB setGoalLimitDB = realm.createObject(SetGoalLimitDB.class);
                        setGoalLimitDB.setHour(hour);
                        setGoalLimitDB.setMinute(minute);
                        setGoalLimitDB.setCount(count);
                    }
                });
                realmDB.close();
                activity.onBackPressed();
            }
        });
        return view;
    }
}
