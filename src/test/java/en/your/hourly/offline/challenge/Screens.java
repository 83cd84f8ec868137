/*
 * Static helpers the test classes share to start MainActivity and move between screens. Each step
 * that can change a screen ends by idling the main looper, so posted fragment transactions and
 * layout are done before callers read views. current and open return the fragment now in
 * main_frameLayout.
 */
package en.your.hourly.offline.challenge;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import en.your.hourly.offline.challenge.activities.MainActivity;

import org.robolectric.Robolectric;

/** Drives the app from its start, as a person would. */
final class Screens {

    private Screens() {
    }

    static MainActivity start() {
        // setup drives the activity through create, start, resume and visible.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        // Runs every task on the main looper that is due now.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Fragment current(MainActivity activity) {
        idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_frameLayout);
    }

    /** Taps the bottom navigation item and returns the screen it opens. */
    static Fragment open(MainActivity activity, int itemId) {
        ((BottomNavigationView) activity.findViewById(R.id.main_bottom_navigation)).setSelectedItemId(itemId);
        return current(activity);
    }

    static void click(MainActivity activity, int viewId) {
        activity.findViewById(viewId).performClick();
        idle();
    }
}
