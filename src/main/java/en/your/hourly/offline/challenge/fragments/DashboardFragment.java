/*
 * Shows app usage time and a summed usage count against the goal limits stored in Realm, as two
 * circular indicators. The limits are read once, when the view is created, to set each indicator's
 * maximum. Current usage is requested on every resume from the Monitor library, which answers
 * through getUsageData to fill in the progress values. The settings and tips buttons wait for a
 * loaded interstitial ad to close before opening their screen, and tapping the dashboard opens the
 * goal-setting screen at once.
 */
package en.your.hourly.offline.challenge.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import antonkozyriatskyi.circularprogressindicator.CircularProgressIndicator;

import bot.box.appusage.contract.UsageContracts;
import bot.box.appusage.handler.Monitor;
import bot.box.appusage.model.AppData;
import bot.box.appusage.utils.UsageUtils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import en.your.hourly.offline.challenge.R;
import en.your.hourly.offline.challenge.db.SetGoalLimitDB;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Implements the usage contract so that Monitor can deliver results to getUsageData; the progress
 * callbacks are left empty.
 */
public class DashboardFragment extends BaseFragment implements UsageContracts.View {
    ImageView btn_Setting, btn_Notification;

    TextView progress_time, unlock_count, total_usage, total_unlock;
    CircularProgressIndicator unlockSeekBar, timeSeekBar;
    /**
     * totalTime (milliseconds) and totalCount are reset and recomputed on each usage callback.
     */
    long totalTime, hour, minute, time;
    int totalCount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View itemLayout = inflater.inflate(R.layout.fragment_dashboard, container, false);
        btn_Setting = itemLayout.findViewById(R.id.dash_setting_btn);
        btn_Notification = itemLayout.findViewById(R.id.dash_notify_btn);
        unlockSeekBar = itemLayout.findViewById(R.id.unlock_seekBar);
        timeSeekBar = itemLayout.findViewById(R.id.time_seek_bar);
        progress_time = itemLayout.findViewById(R.id.progress_time);
        unlock_count = itemLayout.findViewById(R.id.unlock_count);
        total_usage = itemLayout.findViewById(R.id.total_progress_time);
        total_unlock = itemLayout.findViewById(R.id.total_unlock_count);

        ConstraintLayout dashboard_layout = itemLayout.findViewById(R.id.dashboard_layout);
        dashboard_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoadFragment(new SetGoalsFragment());
            }
        });
        interstitialAd = new InterstitialAd(getContext());
        interstitialAdView();
        // A local Realm instance is opened only to copy the goal values into the views and is
        // closed right after.
        final Realm realmDB = Realm.getDefaultInstance();
        RealmResults<SetGoalLimitDB> data = realmDB.where(SetGoalLimitDB.class).findAll();
        // Every goal record overwrites the same views, so the last record in query order wins.
        // With no record, the texts and indicator maximums keep their layout defaults.
        for (SetGoalLimitDB setGoalLimitDB : data) {
            total_usage.setText(setGoalLimitDB.getHour() + "h " + setGoalLimitDB.getMinute() + "m");
            total_unlock.setText(String.valueOf(setGoalLimitDB.getCount()));
            unlockSeekBar.setMaxProgress(setGoalLimitDB.getCount());
            int hour = setGoalLimitDB.getHour();
            int minute = setGoalLimitDB.getMinute();
            // The limit is converted to milliseconds to match the usage time passed to
            // timeSeekBar. Example: 1 h 30 m gives 3600 + 1800 = 5400 s, which is 5,400,000 ms.
            long sec = TimeUnit.MINUTES.toSeconds(minute);
            long hours = TimeUnit.HOURS.toSeconds(hour);
            long totalSeconds = hours + sec;
            long milis = TimeUnit.SECONDS.toMillis(totalSeconds);
            timeSeekBar.setMaxProgress(milis);
        }
        realmDB.close();

        // Same ad gating as the notification button: open the screen at once if no ad is loaded,
        // otherwise open it in onAdClosed. Each click replaces the close listener.
        btn_Setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {
                    LoadFragment(new SettingFragment());
                }
                if (interstitialAd != null) {
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            requestInterstitial();
                            LoadFragment(new SettingFragment());
                        }
                    });
                }

            }
        });
        btn_Notification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {
                    LoadFragment(new ShowTipsFragment());
                }
                if (interstitialAd != null) {
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            requestInterstitial();
                            LoadFragment(new ShowTipsFragment());
                        }
                    });
                }

            }
        });
        return itemLayout;

    }

    @Override
    public void onResume() {
        super.onResume();
        // Permission is checked on every resume. When it is missing, a request is made instead of
        // a scan, so the scan only happens on a later resume once permission is granted.
        if (Monitor.hasUsagePermission()) {
            // The scan's results arrive through getUsageData, passing this fragment as the view.
            Monitor.scan().getAppLists(this).fetchFor(0);
        } else {
            Monitor.requestUsagePermission();
        }
    }

    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void getUsageData(List<AppData> mData, long total, int count) {
        // Totals are zeroed before summing so repeated callbacks don't accumulate. The total and
        // count parameters are not used; the values are summed per app. Example: two apps at
        // 60,000 ms with a count of 3 and 30,000 ms with a count of 2 give 90,000 ms and 5. An
        // empty list gives 0 for both.
        totalTime = 0;
        totalCount = 0;
        for (int i = 0; i < mData.size(); i++) {
            totalTime = totalTime + mData.get(i).mUsageTime;
            totalCount = totalCount + mData.get(i).mCount;
        }
        progress_time.setText(UsageUtils.humanReadableMillis(totalTime));
        unlock_count.setText(String.valueOf(totalCount));
        // Both indicators take raw values: a count against the unlock limit, and milliseconds
        // against the time limit set in milliseconds above.
        unlockSeekBar.setCurrentProgress(totalCount);
        timeSeekBar.setCurrentProgress(totalTime);

    }

}
