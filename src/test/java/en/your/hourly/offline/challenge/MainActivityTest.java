/*
 * Robolectric tests of app start-up. They check that MainActivity opens on the dashboard, that
 * bottom navigation reaches each screen, and that the application stores the tips in Realm once.
 * Native graphics mode lets the first screen be drawn into a real bitmap and saved as a PNG.
 */
package en.your.hourly.offline.challenge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import en.your.hourly.offline.challenge.activities.MainActivity;
import en.your.hourly.offline.challenge.db.ShowTipsDB;
import en.your.hourly.offline.challenge.db.TipsDB;
import en.your.hourly.offline.challenge.fragments.ChallengesFragment;
import en.your.hourly.offline.challenge.fragments.DashboardFragment;
import en.your.hourly.offline.challenge.fragments.ProfileFragment;
import en.your.hourly.offline.challenge.fragments.ReportFragment;

import io.realm.Realm;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    /** Starts the app as Android does, prints its first screen's texts and saves it as a PNG. */
    @Test
    public void startShowsDashboardAndScreenshot() throws Exception {
        MainActivity activity = Screens.start();
        assertTrue(Screens.current(activity) instanceof DashboardFragment);
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // setup has already laid out the decor view, so its width and height give the bitmap size.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Creates target in the working directory if it is missing; each run overwrites
        // main-screen.png there.
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Walks the view tree depth first and prints each shown TextView, including subclasses such as
     * buttons. It does not descend into a TextView, and a hidden one prints nothing.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown()) {
            System.out.println("text: " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    @Test
    public void bottomNavigationOpensEachScreen() {
        MainActivity activity = Screens.start();
        assertTrue(Screens.open(activity, R.id.nav_challenges) instanceof ChallengesFragment);
        assertTrue(Screens.open(activity, R.id.nav_report) instanceof ReportFragment);
        assertTrue(Screens.open(activity, R.id.nav_profile) instanceof ProfileFragment);
        assertTrue(Screens.open(activity, R.id.nav_dashboard) instanceof DashboardFragment);
    }

    /** The start seeds tips 1..20 from their strings; a restart reads the store back, adds none. */
    @Test
    public void startSeedsTwentyTipsOnceAndKeepsDataAcrossRestart() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        // Runs NotificationReceiver once with an empty intent, then calls onCreate a second time
        // on the application Robolectric already created, as a restart would.
        new NotificationReceiver().onReceive(app, new Intent());
        app.onCreate();
        Realm realm = Realm.getDefaultInstance();
        // One ShowTipsDB row and still exactly 20 tips, so the second onCreate added no duplicate
        // tips.
        assertEquals(1, realm.where(ShowTipsDB.class).findAll().size());
        assertEquals(20, realm.where(TipsDB.class).findAll().size());
        for (int id = 1; id <= 20; id++) {
            // Looks up the string resource named "tip" + id, for example tip7 for id 7, and
            // compares it with the stored tip of the same id.
            int res = app.getResources().getIdentifier("tip" + id, "string", app.getPackageName());
            assertEquals(app.getString(res), realm.where(TipsDB.class).equalTo("id", id).findFirst().getTips());
        }
    }
}
