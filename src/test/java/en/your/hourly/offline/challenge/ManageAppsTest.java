/*
 * Robolectric tests of the Manage apps screen, which lists installed apps from the package manager
 * and keeps monitored apps as SelectedAppsDB rows. Setup installs four packages, one flagged as
 * system, marks Mid as monitored and then goes Dashboard → Settings → Manage apps. The list holds
 * four rows: Alpha, Mid, Zeta and the app under test, while System is left out. The helpers row
 * and column read bound rows after idling, and monitored reads the store.
 */
package en.your.hourly.offline.challenge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import en.your.hourly.offline.challenge.activities.MainActivity;
import en.your.hourly.offline.challenge.db.SelectedAppsDB;
import en.your.hourly.offline.challenge.fragments.SettingFragment;

import io.realm.Realm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ManageAppsTest {

    private final Realm realm = Realm.getDefaultInstance();
    private MainActivity activity;
    private RecyclerView list;

    @Before
    public void openManageApps() {
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // An all-red 8×8 icon for every package, so icon loading can be checked by the colour of
        // one pixel.
        Bitmap icon = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        icon.eraseColor(Color.RED);
        for (String name : new String[] {"Zeta", "Alpha", "Mid", "System"}) {
            PackageInfo info = new PackageInfo();
            ApplicationInfo app = info.applicationInfo = new ApplicationInfo();
            info.packageName = app.packageName = name;
            app.nonLocalizedLabel = name;
            // Only System carries FLAG_SYSTEM, and it is the one package missing from the list.
            app.flags = name.equals("System") ? ApplicationInfo.FLAG_SYSTEM : 0;
            packages.installPackage(info);
            packages.setUnbadgedApplicationIcon(name, new BitmapDrawable(null, icon));
        }
        // Mid is stored as monitored before start, so its switch starts on and the count starts at
        // 1.
        realm.beginTransaction();
        SelectedAppsDB mid = realm.createObject(SelectedAppsDB.class);
        mid.setPackageName("Mid");
        mid.setStatus(true);
        realm.commitTransaction();
        // Makes AsyncTasks run synchronously on the calling thread instead of a background
        // executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity = Screens.start();
        Screens.click(activity, R.id.dash_setting_btn);
        Screens.click(activity, R.id.setting_manage_apps);
        list = activity.findViewById(R.id.manage_app_recyclerView);
    }

    /** Non-system apps are listed with name and icon; each switch shows and edits its monitored row. */
    @Test
    public void switchesShowAndEditMonitoredApps() throws Exception {
        // Ascending by name; "Your Hour" is the label of the app under test.
        assertEquals("Alpha,Mid,Your Hour,Zeta,", column(R.id.list_all_app_row_name));
        assertEquals("false,true,false,false,", column(R.id.list_all_app_switch));
        assertMonitoring(1);
        ImageView icon = row(0).findViewById(R.id.list_all_app_row_image);
        // The icon can arrive later, so this polls up to 500 times at 10 ms, about 5 seconds,
        // until a drawable is set.
        for (int i = 0; i < 500 && icon.getDrawable() == null; i++) {
            Thread.sleep(10);
            Screens.idle();
        }
        // Pixel (4,4) lies inside the 8×8 red icon.
        assertEquals(Color.RED, ((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(4, 4));
        // Row 0 is Alpha, so switching it on makes 2. Row 1 is Mid, so switching it off leaves
        // Alpha alone.
        row(0).findViewById(R.id.list_all_app_switch).performClick();
        assertMonitoring(2);
        row(1).findViewById(R.id.list_all_app_switch).performClick();
        assertMonitoring(1);
        assertEquals("Alpha,", monitored());
        SettingsTest.back(activity, R.id.manage_apps_toolbar);
        assertTrue(Screens.current(activity) instanceof SettingFragment);
    }

    /** The sort spinner orders the rows by name, descending or ascending. */
    @Test
    public void spinnerSortsRowsByName() {
        Spinner sort = activity.findViewById(R.id.manage_apps_spinner);
        // Position 1 sorts descending and position 0 ascending.
        sort.setSelection(1);
        assertEquals("Zeta,Your Hour,Mid,Alpha,", column(R.id.list_all_app_row_name));
        sort.setSelection(0);
        assertEquals("Alpha,Mid,Your Hour,Zeta,", column(R.id.list_all_app_row_name));
    }

    /** Select all monitors every listed app once; turning it off removes them all. */
    @Test
    public void selectAllAddsAndRemovesEveryListedApp() {
        Screens.click(activity, R.id.manage_apps_select_all);
        // Mid stays first and is not added twice. The others follow in list order, with the app
        // under test stored by its package name.
        assertEquals("Mid,Alpha,en.your.hourly.offline.challenge,Zeta,", monitored());
        assertEquals("true,true,true,true,", column(R.id.list_all_app_switch));
        assertMonitoring(4);
        // A second tap removes every row and turns every switch off.
        Screens.click(activity, R.id.manage_apps_select_all);
        assertEquals("", monitored());
        assertEquals("false,false,false,false,", column(R.id.list_all_app_switch));
        assertMonitoring(0);
    }

    /**
     * Idles first, because an unbound position has no view holder.
     */
    private View row(int position) {
        Screens.idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Joins one value per row, each followed by a comma: the checked state for switches, the text
     * otherwise. Example: "Alpha,Mid,Your Hour,Zeta,".
     */
    private String column(int id) {
        String values = "";
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View view = row(i).findViewById(id);
            values += (view instanceof Checkable ? ((Checkable) view).isChecked() : ((TextView) view).getText()) + ",";
        }
        return values;
    }

    /**
     * Package names of all SelectedAppsDB rows in store order, each followed by a comma.
     */
    private String monitored() {
        String names = "";
        for (SelectedAppsDB row : realm.where(SelectedAppsDB.class).findAll()) {
            names += row.getPackageName() + ",";
        }
        return names;
    }

    /**
     * The 4 is the number of listed apps.
     */
    private void assertMonitoring(int count) {
        Screens.idle();
        assertEquals("Monitoring enabled for " + count + " out of 4 apps",
                ((TextView) activity.findViewById(R.id.manage_apps_monitoring_text)).getText());
    }
}
