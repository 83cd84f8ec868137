/*
 * Shows a user's challenges on three tab pages: in progress, scheduled and history. Each page is
 * read from Realm into a list field and rebuilt into a fresh layout that replaces the contents of
 * one frame. Switching pages or opening the scheduling screen first shows the interstitial ad if
 * one is loaded, and the target is then opened when the ad closes. A long-press menu copies an
 * in-progress or scheduled row into history with status false and deletes it from its own table;
 * deleting a schedule also cancels its alarm. One Realm instance serves every query and write here
 * and is closed in onDestroy.
 */
package en.your.hourly.offline.challenge.fragments;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import en.your.hourly.offline.challenge.AlarmReceiver;
import en.your.hourly.offline.challenge.R;
import en.your.hourly.offline.challenge.SharedPrefUtils;
import en.your.hourly.offline.challenge.adapters.ChallengeHistoryAdapter;
import en.your.hourly.offline.challenge.adapters.InProgressAdapter;
import en.your.hourly.offline.challenge.adapters.ScheduleViewAdapter;
import en.your.hourly.offline.challenge.db.ChallengeScheduleDB;
import en.your.hourly.offline.challenge.db.HistoryNotificationDataDB;
import en.your.hourly.offline.challenge.db.InProgressDB;
import en.your.hourly.offline.challenge.models.ChallengeHistoryModel;
import en.your.hourly.offline.challenge.models.InProgressModel;
import en.your.hourly.offline.challenge.models.ScheduleViewModel;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;

public class ChallengesFragment extends BaseFragment {

    /**
     * Opened when the fragment is constructed and used for every page reload and every delete
     * below; closed when the fragment is destroyed.
     */
    final Realm realmDB = Realm.getDefaultInstance();
    /**
     * Refilled by ScheduleView and indexed by the context menu's group id, so its order must stay
     * the order in which rows were handed to the schedule adapter.
     */
    ArrayList<ScheduleViewModel> scheduleArrayList;
    /**
     * Replaced with a new adapter each time the history page is rebuilt.
     */
    ChallengeHistoryAdapter challengeHistoryAdapter;
    TabLayout tabLayout;
    FrameLayout frameLayout;
    /**
     * Refilled by InProgressView; the delete_item menu case reads its row at the menu's group id
     * and removes it afterwards.
     */
    ArrayList<InProgressModel> inProgressArrayList;
    /**
     * In-progress adapter, replaced on every rebuild of that page; delete_item notifies it after
     * removing a record.
     */
    InProgressAdapter adapter;
    ScheduleViewAdapter scheduleViewAdapter;
    /**
     * Refilled by HistoryView; the menu handler reads it by group id, but no menu case here
     * deletes from it.
     */
    ArrayList<ChallengeHistoryModel> historyArrayList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View itemLayout = inflater.inflate(R.layout.fragment_challeges, container, false);
        frameLayout = itemLayout.findViewById(R.id.challenges_frame_layout);
        tabLayout = itemLayout.findViewById(R.id.challenges_tabLayout);
        FloatingActionButton floatingActionButton = itemLayout.findViewById(R.id.challenges_set_challenge);
        inProgressArrayList = new ArrayList<>();
        scheduleArrayList = new ArrayList<>();
        historyArrayList = new ArrayList<>();

        // interstitialAd is the base class's field; it is created here so every listener below can
        // check it for null and whether it is loaded.
        interstitialAd = new InterstitialAd(getContext());
        interstitialAdView();
        // When the stored "isSetFirst" flag reads false, a bottom sheet is shown that only its OK
        // button can close. The flag is saved only on that click, so the notice returns on later
        // visits until OK is pressed.
        boolean isSetFirst = SharedPrefUtils.getBooleanData(getContext(), "isSetFirst");
        if (!isSetFirst) {
            final View view = LayoutInflater.from(getContext()).inflate(R.layout.delete_bottom_dialog, null);
            final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(getContext(), R.style.AppBottomSheetDialogTheme);
            bottomSheetDialog.setContentView(view);
            bottomSheetDialog.setCancelable(false);
            bottomSheetDialog.show();
            Button ok = view.findViewById(R.id.delete_bottom_ok);
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bottomSheetDialog.cancel();
                    SharedPrefUtils.saveData(getContext(), "isSetFirst", true);

                }
            });
        }
        // If an ad is loaded it is shown and navigation waits for onAdClosed; otherwise the
        // scheduling screen opens at once. The close listener is set on every click, even when no
        // ad is shown.
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {
                    LoadFragment(new ScheduleChallengeFragment());
                }
                // Each click replaces the ad's listener, so whichever action was set last runs
                // when the ad closes. requestInterstitial is called before navigating, to prepare
                // the next ad.
                if (interstitialAd != null) {
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            requestInterstitial();
                            LoadFragment(new ScheduleChallengeFragment());
                        }
                    });
                }
            }
        });
        // Tabs are added in this order, so positions 0, 1 and 2 in the listener below mean In
        // Progress, Schedule and History.
        TabLayout.Tab progressTab = tabLayout.newTab();
        progressTab.setText("In Progress");
        tabLayout.addTab(progressTab);

        TabLayout.Tab scheduleTab = tabLayout.newTab();
        scheduleTab.setText("Schedule");
        tabLayout.addTab(scheduleTab);

        TabLayout.Tab historyTab = tabLayout.newTab();
        historyTab.setText("History");
        tabLayout.addTab(historyTab);

        // Each position follows the same pattern: show the loaded ad and rebuild the page in
        // onAdClosed, or rebuild it at once when no ad is ready. Reselecting the current tab does
        // nothing.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getPosition() == 0) {
                    if (interstitialAd != null && interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    } else {
                        InProgressView();
                    }
                    if (interstitialAd != null) {
                        interstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                requestInterstitial();
                                InProgressView();
                            }
                        });
                    }

                } else if (tab.getPosition() == 1) {
                    if (interstitialAd != null && interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    } else {
                        ScheduleView();
                    }
                    if (interstitialAd != null) {
                        interstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                requestInterstitial();
                                ScheduleView();
                            }
                        });
                    }
                } else if (tab.getPosition() == 2) {
                    if (interstitialAd != null && interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    } else {
                        HistoryView();
                    }
                    if (interstitialAd != null) {
                        interstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                requestInterstitial();
                                HistoryView();
                            }
                        });
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // The Schedule page is built directly first. TabLayout selects the first tab added by
        // default, so selecting tab 1 here also runs the listener for position 1. That can show an
        // ad or build the Schedule page again.
        ScheduleView();
        tabLayout.getTabAt(1).select();

        return itemLayout;

    }

    /**
     * Runs on every visit to the Schedule tab. It inflates a new layout, reloads all
     * ChallengeScheduleDB records in query order, sets up a new adapter and swaps the page into
     * the frame.
     */
    private void ScheduleView() {
        View scheduleView = LayoutInflater.from(getContext()).inflate(R.layout.schedule_view, null);
        RecyclerView scheduleViewRecycler = scheduleView.findViewById(R.id.schedule_view_recycler);
        ImageView noImage = scheduleView.findViewById(R.id.schedule_view_no_image);
        TextView noText = scheduleView.findViewById(R.id.schedule_view_no_text);

        // Cleared before refilling so repeated visits don't add the same records again. The same
        // list object stays the one the menu handler indexes.
        scheduleArrayList.clear();

        RealmResults<ChallengeScheduleDB> schedules = realmDB.where(ChallengeScheduleDB.class).findAll();
        for (ChallengeScheduleDB data : schedules) {
            scheduleArrayList.add(new ScheduleViewModel(data.getPackageName(), data.getAppName(), data.getImage(), data.getStartHour(), data.getStartMinute(), data.getRepeatDays(),data.getRemindBefore()));
        }
        // The placeholder image and text show only when no schedule record exists; otherwise they
        // are hidden so only the list remains.
        if (scheduleArrayList.size() == 0) {
            noImage.setVisibility(View.VISIBLE);
            noText.setVisibility(View.VISIBLE);
        } else {
            noImage.setVisibility(View.GONE);
            noText.setVisibility(View.GONE);
        }
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        scheduleViewAdapter = new ScheduleViewAdapter(getContext(), scheduleArrayList);
        scheduleViewRecycler.setLayoutManager(llm);
        scheduleViewRecycler.setAdapter(scheduleViewAdapter);
       

        // Emptying the frame first keeps exactly one page in it. Without this, pages would stack
        // on each tab switch.
        frameLayout.removeAllViews();
        frameLayout.addView(scheduleView);

    }

    /**
     * Same rebuild as the Schedule page, but from InProgressDB records, whose models also carry
     * the end hour and minute.
     */
    private void InProgressView() {
        View inProgressView = LayoutInflater.from(getContext()).inflate(R.layout.in_progress, null);

        ImageView inProgressImage = inProgressView.findViewById(R.id.in_progress_no_image);
        TextView inProgressText = inProgressView.findViewById(R.id.in_progress_no_text);
        RecyclerView inProgressRecycler = inProgressView.findViewById(R.id.in_progress_recycler);

        // Cleared so that a rebuild replaces the rows rather than appending to them, which keeps
        // group ids aligned with the adapter.
        inProgressArrayList.clear();
        RealmResults<InProgressDB> resultsInProgress = realmDB.where(InProgressDB.class).findAll();
        for (InProgressDB data : resultsInProgress) {
            inProgressArrayList.add(new InProgressModel(data.getPackageName(), data.getAppName(), data.getImage(), data.getStartHour(), data.getStartMinute(), data.getEndHour(), data.getEndMinute(), data.getRepeatDays(),data.getRemindBefore()));
        }
        // Shows the empty-page placeholder only when no in-progress record was found.
        if (inProgressArrayList.size() == 0) {
            inProgressImage.setVisibility(View.VISIBLE);
            inProgressText.setVisibility(View.VISIBLE);
        } else {
            inProgressImage.setVisibility(View.GONE);
            inProgressText.setVisibility(View.GONE);
        }
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
         adapter = new InProgressAdapter(getContext(), inProgressArrayList);
        inProgressRecycler.setLayoutManager(llm);
        inProgressRecycler.setAdapter(adapter);
        
        frameLayout.removeAllViews();
        frameLayout.addView(inProgressView);

    }

    /**
     * Same rebuild from HistoryNotificationDataDB records. Each model also carries the record's
     * status flag, which the delete cases below set to false.
     */
    private void HistoryView() {
        View historyView = LayoutInflater.from(getContext()).inflate(R.layout.challenge_history, null);
        RecyclerView historyViewRecycler = historyView.findViewById(R.id.challenge_history_recycler);
        ImageView noImage = historyView.findViewById(R.id.history_no_image);
        TextView noText = historyView.findViewById(R.id.history_no_text);
        // Cleared before reloading so history rows are not duplicated across tab visits.
        historyArrayList.clear();

        RealmResults<HistoryNotificationDataDB> historyList = realmDB.where(HistoryNotificationDataDB.class).findAll();

        for (HistoryNotificationDataDB data : historyList) {
            historyArrayList.add(new ChallengeHistoryModel(data.getPackageName(), data.getAppName(), data.getImage(), data.getStartHour(), data.getStartMinute(), data.getEndHour(), data.getEndMinute(), data.getRepeatDays(), data.getRemindBefore(), data.isStatus()));
        }

        if (historyArrayList.size() == 0) {
            noImage.setVisibility(View.VISIBLE);
            noText.setVisibility(View.VISIBLE);
        } else {
            noImage.setVisibility(View.GONE);
            noText.setVisibility(View.GONE);
        }
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        challengeHistoryAdapter = new ChallengeHistoryAdapter(getContext(), historyArrayList);
        historyViewRecycler.setLayoutManager(linearLayoutManager);
        historyViewRecycler.setAdapter(challengeHistoryAdapter);
        
        frameLayout.removeAllViews();
        frameLayout.addView(historyView);

    }

    /**
     * The menu item's group id is used as the row position in every list that holds a row there.
     * A shorter list leaves its model null, so each delete case depends on its own list holding a
     * row at that position.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Example: with group id 2, an in-progress list of size 2 and a schedule list of size 5,
        // inProgressModel stays null and scheduleViewModel becomes the schedule row at index 2.
        InProgressModel inProgressModel = null;
        ScheduleViewModel scheduleViewModel = null;
        ChallengeHistoryModel historyViewModel = null;
        if (inProgressArrayList.size() > item.getGroupId()) {
            inProgressModel = inProgressArrayList.get(item.getGroupId());
        }
        if (scheduleArrayList.size() > item.getGroupId()) {
            scheduleViewModel = scheduleArrayList.get(item.getGroupId());
        }
        if (historyArrayList.size() > item.getGroupId()) {
            historyViewModel = historyArrayList.get(item.getGroupId());
        }
        int itemId = item.getItemId();
        switch (itemId) {
            // Finds the first in-progress record with the row's package name. Its fields are
            // copied into a new history record in one transaction, and then every InProgressDB
            // record sharing its request code is deleted in a second one. The copy must come
            // first, because the found object can't be read once it has been deleted.
            case R.id.delete_item:
                InProgressDB inProgressDelete = realmDB.where(InProgressDB.class).equalTo("packageName", inProgressModel.getPackageName()).findFirst();
                if (inProgressDelete != null) {
                    realmDB.beginTransaction();
                    HistoryNotificationDataDB dataDB = realmDB.createObject(HistoryNotificationDataDB.class);
                    dataDB.setAppName(inProgressDelete.getAppName());
                    dataDB.setPackageName(inProgressDelete.getPackageName());
                    dataDB.setImage(inProgressDelete.getImage());
                    dataDB.setStatus(false);
                    dataDB.setStartHour(inProgressDelete.getStartHour());
                    dataDB.setStartMinute(inProgressDelete.getStartMinute());
                    dataDB.setEndHour(inProgressDelete.getEndHour());
                    dataDB.setEndMinute(inProgressDelete.getEndMinute());
                    dataDB.setRepeatDays(inProgressDelete.getRepeatDays());
                    dataDB.setRemindBefore(inProgressDelete.getRemindBefore());
                    realmDB.commitTransaction();

                    realmDB.beginTransaction();
                    realmDB.where(InProgressDB.class).equalTo("requestCode", inProgressDelete.getRequestCode()).findAll().deleteAllFromRealm();
                    realmDB.commitTransaction();
                    // The row is then removed from the in-memory list, so later menu lookups by
                    // group id index the remaining rows.
                    adapter.notifyDataSetChanged();
                    inProgressArrayList.remove(item.getGroupId());
                    Toast.makeText(getContext(), "Deleted", Toast.LENGTH_SHORT).show();

                }

                return true;
            // Same copy into history from the first schedule record with the row's package name.
            // The schedule's end hour and minute are copied too. Its alarm is then cancelled
            // before the schedule records are deleted.
            case R.id.delete_schedule:
                ChallengeScheduleDB scheduleDelete = realmDB.where(ChallengeScheduleDB.class).equalTo("packageName", scheduleViewModel.getPackageName()).findFirst();
                if (scheduleDelete != null) {

                    realmDB.beginTransaction();
                   
                    HistoryNotificationDataDB dataDB = realmDB.createObject(HistoryNotificationDataDB.class);
                    dataDB.setAppName(scheduleDelete.getAppName());
                    dataDB.setPackageName(scheduleDelete.getPackageName());
                    dataDB.setImage(scheduleDelete.getImage());
                    dataDB.setStatus(false);
                    dataDB.setStartHour(scheduleDelete.getStartHour());
                    dataDB.setStartMinute(scheduleDelete.getStartMinute());
                    dataDB.setEndHour(scheduleDelete.getEndHour());
                    dataDB.setEndMinute(scheduleDelete.getEndMinute());
                    dataDB.setRepeatDays(scheduleDelete.getRepeatDays());
                    dataDB.setRemindBefore(scheduleDelete.getRemindBefore());
                    realmDB.commitTransaction();

                    // PendingIntent matching compares the request code and the intent's action,
                    // data, type, class and categories, but not its extras. A broadcast to
                    // AlarmReceiver with the schedule's code therefore yields a handle that
                    // cancels an alarm registered that way.
                    Intent alarm = new Intent(getContext(), AlarmReceiver.class);
                    AlarmManager alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
                    PendingIntent pendingIntent = null;
                    // A request code of 0 leaves pendingIntent null, so no alarm is cancelled for
                    // that schedule, though its records are still deleted below.
                    if (scheduleDelete.getRequestCode() != 0) {
                        pendingIntent = PendingIntent.getBroadcast(getContext(), scheduleDelete.getRequestCode(), alarm, PendingIntent.FLAG_UPDATE_CURRENT);

                    }
                    if (alarmManager != null && pendingIntent != null) {
                        alarmManager.cancel(pendingIntent);
                    }
                    realmDB.beginTransaction();
                    // Deletes every schedule record with that request code, not only the one that
                    // was found.
                    realmDB.where(ChallengeScheduleDB.class).equalTo("requestCode", scheduleDelete.getRequestCode()).findAll().deleteAllFromRealm();
                    realmDB.commitTransaction();
                    scheduleViewAdapter.notifyDataSetChanged();
                    scheduleArrayList.remove(item.getGroupId());
                    Toast.makeText(getContext(), "Deleted", Toast.LENGTH_SHORT).show();
                }
                return true;
            // Other menu items, including any shown for history rows, go to the superclass.
            default:
                return super.onContextItemSelected(item);
        }
    }

    /**
     * Closes the Realm opened when the fragment was constructed. Any page rebuild or delete after
     * this would use a closed instance.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        realmDB.close();
    }
}
