/*
 * Handles a challenge's alarm: it moves the scheduled challenge with the intent's request code
 * into the in-progress table, then starts the monitoring service. All extras are copied onto the
 * service intent unchanged. The in-progress row, however, takes its fields from the stored
 * schedule row rather than from those extras. The schedule rows for that code are deleted only
 * after the copy, and Realm is closed before the service starts.
 */
package en.your.hourly.offline.challenge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.content.ContextCompat;

import en.your.hourly.offline.challenge.db.ChallengeScheduleDB;
import en.your.hourly.offline.challenge.db.InProgressDB;

import io.realm.Realm;
import io.realm.RealmResults;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {

        // A missing request code reads as 0 and missing string or byte extras read as null, so an
        // alarm without extras matches rows stored under code 0.
        final int requestCode = intent.getIntExtra("requestCode", 0);
        String appName = intent.getStringExtra("appName");
        String packageName = intent.getStringExtra("packageName");
        byte[] appImage = intent.getByteArrayExtra("appImage");
        int startHour = intent.getIntExtra("startHour", 0);
        int startMinute = intent.getIntExtra("startMinute", 0);
        int endHour = intent.getIntExtra("endHour", 0);
        int endMinute = intent.getIntExtra("endMinute", 0);
        String repeatDays = intent.getStringExtra("repeatDays");
        String remindBefore = intent.getStringExtra("remindBefore");
        RealmResults<ChallengeScheduleDB> searchResults;
        Realm realmDB;
        InProgressDB alarmDataDBInProgress;
        ChallengeScheduleDB challengeScheduleDB;


        final Intent serviceIntent = new Intent(context, MyService.class);
        serviceIntent.putExtra("requestCode", requestCode);
        serviceIntent.putExtra("appName", appName);
        serviceIntent.putExtra("packageName", packageName);
        serviceIntent.putExtra("appImage", appImage);
        serviceIntent.putExtra("startHour", startHour);
        serviceIntent.putExtra("startMinute", startMinute);
        serviceIntent.putExtra("endHour", endHour);
        serviceIntent.putExtra("endMinute", endMinute);
        serviceIntent.putExtra("repeatDays", repeatDays);
        serviceIntent.putExtra("remindBefore", remindBefore);

        realmDB = Realm.getDefaultInstance();
        alarmDataDBInProgress = realmDB.where(InProgressDB.class).equalTo("requestCode", requestCode).findFirst();
        challengeScheduleDB = realmDB.where(ChallengeScheduleDB.class).equalTo("requestCode", requestCode).findFirst();
        // An existing in-progress row for the code is left as it is, so a second alarm for the
        // same code adds no duplicate. When there is no schedule row either, nothing is created.
        if (alarmDataDBInProgress == null) {
            if (challengeScheduleDB != null) {
                realmDB.beginTransaction();
                InProgressDB inProgressDB = realmDB.createObject(InProgressDB.class);
                inProgressDB.setRequestCode(requestCode);
                inProgressDB.setAppName(challengeScheduleDB.getAppName());
                inProgressDB.setPackageName(challengeScheduleDB.getPackageName());
                inProgressDB.setImage(challengeScheduleDB.getImage());
                inProgressDB.setStatus(true);
                inProgressDB.setStartHour(challengeScheduleDB.getStartHour());
                inProgressDB.setStartMinute(challengeScheduleDB.getStartMinute());
                inProgressDB.setEndHour(challengeScheduleDB.getEndHour());
                inProgressDB.setEndMinute(challengeScheduleDB.getEndMinute());
                inProgressDB.setRepeatDays(challengeScheduleDB.getRepeatDays());
                inProgressDB.setRemindBefore(challengeScheduleDB.getRemindBefore());
                realmDB.commitTransaction();
            }
        }

        // This must come after the copy above, which reads from the schedule row. It also runs
        // when a row was already in progress, so the schedule entry is removed either way.
        searchResults = realmDB.where(ChallengeScheduleDB.class).equalTo("requestCode", requestCode).findAll();
        realmDB.beginTransaction();
        searchResults.deleteAllFromRealm();
        realmDB.commitTransaction();
        realmDB.close();

        // From Android O on, the service must call startForeground soon after this start, which
        // MyService does in onStartCommand; older versions start it as a plain service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ContextCompat.startForegroundService(Realm.getApplicationContext(), serviceIntent);
        } else {
            context.startService(serviceIntent);
        }


    }


}
