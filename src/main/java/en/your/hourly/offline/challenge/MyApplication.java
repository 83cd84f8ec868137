/*
 * Sets up Realm and the usage monitor once per process start, then seeds the tips table.
 * Realm.init must come before the default configuration and before getDefaultInstance. The tips
 * come from twenty string resources and get ids 1 to 20 in list order. Only ids not yet stored are
 * inserted, so restarts add no duplicates and existing rows keep their stored text.
 */
package en.your.hourly.offline.challenge;

import android.app.Application;

import bot.box.appusage.handler.Monitor;

import en.your.hourly.offline.challenge.db.TipsDB;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application {

    @Override
    public void onCreate() {

        super.onCreate();
        Realm.init(this);
        // The usage monitor reads the system's usage stats through the app's context.
        Monitor.init(this);

        // Writes on the main thread are allowed because this method, the broadcast receivers and
        // the service's polling all write there.
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder()
                .allowWritesOnUiThread(true)
                .build());

        List<String> tipslist = new ArrayList<>();
        tipslist.add(getString(R.string.tip1));
        tipslist.add(getString(R.string.tip2));
        tipslist.add(getString(R.string.tip3));
        tipslist.add(getString(R.string.tip4));
        tipslist.add(getString(R.string.tip5));
        tipslist.add(getString(R.string.tip6));
        tipslist.add(getString(R.string.tip7));
        tipslist.add(getString(R.string.tip8));
        tipslist.add(getString(R.string.tip9));
        tipslist.add(getString(R.string.tip10));
        tipslist.add(getString(R.string.tip11));
        tipslist.add(getString(R.string.tip12));
        tipslist.add(getString(R.string.tip13));
        tipslist.add(getString(R.string.tip14));
        tipslist.add(getString(R.string.tip15));
        tipslist.add(getString(R.string.tip16));
        tipslist.add(getString(R.string.tip17));
        tipslist.add(getString(R.string.tip18));
        tipslist.add(getString(R.string.tip19));
        tipslist.add(getString(R.string.tip20));


        Realm realm = Realm.getDefaultInstance();
        // One unmanaged object is reused: copyToRealm stores its current values as a new row, so
        // each pass gives a separate row.
        final TipsDB tips_data = new TipsDB();
        for (int i = 0; i < tipslist.size(); i++) {

            TipsDB tips = realm.where(TipsDB.class).equalTo("id", (i + 1)).findFirst();
            if (tips == null) {
                final int id = i + 1;
                tips_data.setId(id);
                tips_data.setTips(tipslist.get(i));
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm bgRealm) {
                        bgRealm.copyToRealm(tips_data);
                    }
                });
            }
        }


    }

}
