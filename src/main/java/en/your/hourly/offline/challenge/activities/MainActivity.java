/*
 * Swaps a newly built fragment into main_frameLayout on each bottom-navigation tap, and shows the
 * Dashboard once on a fresh start. These tab switches add no back stack entry.
 */
package en.your.hourly.offline.challenge.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import en.your.hourly.offline.challenge.R;
import en.your.hourly.offline.challenge.fragments.ChallengesFragment;
import en.your.hourly.offline.challenge.fragments.DashboardFragment;
import en.your.hourly.offline.challenge.fragments.ProfileFragment;
import en.your.hourly.offline.challenge.fragments.ReportFragment;

/**
 * The start: hosts the screens in main_frameLayout, with a bottom navigation to the four main
 * ones. The Dashboard is shown first.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        BottomNavigationView bottomNavigationView = findViewById(R.id.main_bottom_navigation);
        // Any item id other than the three matched falls through to the Dashboard. Returning true
        // tells the bar to mark the tapped item as selected.
        bottomNavigationView.setOnNavigationItemSelectedListener(item -> {
            int itemId = item.getItemId();
            if (itemId == R.id.nav_challenges) {
                showFragment(new ChallengesFragment());
            } else if (itemId == R.id.nav_report) {
                showFragment(new ReportFragment());
            } else if (itemId == R.id.nav_profile) {
                showFragment(new ProfileFragment());
            } else {
                showFragment(new DashboardFragment());
            }
            return true;
        });
        // Runs only on a fresh start. After a recreation the fragment manager restores the
        // fragment that was showing, and adding the Dashboard here would replace it.
        if (savedInstanceState == null) {
            showFragment(new DashboardFragment());
        }
    }

    private void showFragment(Fragment fragment) {
        // Every tap builds a new fragment instance, so a tab keeps no state across switches.
        // commit schedules the transaction rather than running it at once.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_frameLayout, fragment).commit();
    }
}
