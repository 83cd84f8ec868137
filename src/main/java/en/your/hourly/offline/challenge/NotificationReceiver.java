/*
 * Posts a random tip as a notification on each broadcast and logs which tip was shown. A tip id
 * from 1 to 20 is drawn and the matching tip row is read. A new shown-tips row then records the id
 * and text, and the text becomes the notification body, which opens the main screen.
 */
package en.your.hourly.offline.challenge;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import en.your.hourly.offline.challenge.activities.MainActivity;
import en.your.hourly.offline.challenge.db.ShowTipsDB;
import en.your.hourly.offline.challenge.db.TipsDB;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.Random;

public class NotificationReceiver extends BroadcastReceiver {

    String NOTIFICATION_CHANNEL_ID = "10001";
    int id;
    String tips = "";

    @Override
    public void onReceive(final Context context, Intent intent) {

        Realm realm = Realm.getDefaultInstance();

        Random rn = new Random();

        // nextInt(20) gives 0 to 19, and adding 1 maps it onto the ids 1 to 20 seeded at startup.
        int randomNumber = rn.nextInt(20);


        RealmResults<TipsDB> results = realm.where(TipsDB.class).equalTo("id", (randomNumber + 1)).findAll();
        // If no tip has the drawn id, randomNumber keeps the raw 0..19 draw and tips keeps its
        // previous value, "" initially. Those values are then recorded and shown.
        for (TipsDB eachDBData : results) {
            randomNumber = eachDBData.getId();
            tips = eachDBData.getTips();
        }

        // Every broadcast adds a row, even when the same tip comes up again.
        realm.beginTransaction();
        ShowTipsDB showTips = realm.createObject(ShowTipsDB.class);
        showTips.setId(randomNumber);
        showTips.setTips(tips);
        realm.commitTransaction();
        // Closing here is fine for what follows, since tips is a plain String copied out of the
        // row.
        realm.close();

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "NOTIFICATION_CHANNEL_NAME", importance);
            mNotificationManager.createNotificationChannel(notificationChannel);
        }

        Intent mainIntent = new Intent(context, MainActivity.class);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // With the fixed request code and FLAG_UPDATE_CURRENT, each broadcast reuses one
        // PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 100, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID);
        Notification notification = mBuilder.setContentIntent(pendingIntent).setSmallIcon(R.drawable.app_icon).setContentTitle("Your Hour").setContentText(tips).setAutoCancel(true).build();
        // The fixed id 100 makes each new tip replace the last one instead of stacking, and
        // auto-cancel removes it when tapped.
        mNotificationManager.notify(100, notification);

    }
}
