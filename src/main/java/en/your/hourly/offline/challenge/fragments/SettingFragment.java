/*
 * Builds the settings screen: it wires rows for managing apps, setting goals, sharing and rating,
 * shows the build version, and keeps a daily quote switch in step with the "quote" flag in the
 * private "MyPref" preferences. Turning the switch on asks for confirmation first. Only the Ok
 * button stores true and schedules a repeating broadcast to NotificationReceiver, while turning
 * the switch off stores false and cancels that broadcast. Navigation to the manage-apps and
 * set-goals screens goes through the inherited interstitial ad: when an ad is loaded it is shown
 * and the screen opens after it closes, otherwise the screen opens at once.
 */
package en.your.hourly.offline.challenge.fragments;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.switchmaterial.SwitchMaterial;

import en.your.hourly.offline.challenge.BuildConfig;
import en.your.hourly.offline.challenge.NotificationReceiver;
import en.your.hourly.offline.challenge.R;

public class SettingFragment extends BaseFragment {
    RelativeLayout btn_ManageApp, btn_SetGoal, btn_TellFriend, btn_RateUs, btn_PrivacyPolicy, btn_AboutUs,btn_Quote;
    Toolbar toolbar;
    SharedPreferences sharedPreferences;
    SwitchMaterial setting_quote_chk;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_setting, container, false);

        btn_ManageApp = view.findViewById(R.id.setting_manage_apps);
        btn_SetGoal = view.findViewById(R.id.setting_set_goals);
        setting_quote_chk= view.findViewById(R.id.setting_quote_chk);
        btn_TellFriend = view.findViewById(R.id.setting_tell_friend);
        btn_RateUs = view.findViewById(R.id.setting_rate_us);
        btn_PrivacyPolicy = view.findViewById(R.id.setting_privacy_policy);

        toolbar = view.findViewById(R.id.setting_toolbar);


        TextView version_name = view.findViewById(R.id.setting_version_name);

        TextView privacy_policy_text = view.findViewById(R.id.setting_privacy_policy_text);

        version_name.setText(BuildConfig.VERSION_NAME);

        // Makes the links inside the privacy policy text respond to taps instead of showing as
        // styled text only.
        privacy_policy_text.setMovementMethod(LinkMovementMethod.getInstance());

        sharedPreferences = getContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);

        // The stored state is applied before the change listener is attached further down, so
        // restoring it never opens the confirmation dialog or touches the alarm.
        if ( sharedPreferences.getBoolean("quote",false)){
            setting_quote_chk.setChecked(true);
        }
        else{
            setting_quote_chk.setChecked(false);
        }


//-----------------------------------Toolbar------------------------------------------------------
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        // The two calls below act on this toolbar because it has just become the support action
        // bar; the up arrow they enable is handled by the navigation listener set next.
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setTitle("Settings");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                activity.onBackPressed();

            }
        });

//------------------------------------set goal------------------------------------------------------
        interstitialAd = new InterstitialAd(getContext());

        interstitialAdView();

        btn_ManageApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If an ad is ready it is shown and navigation waits for onAdClosed; otherwise the
                // manage-apps screen loads right away, so the screen opens once along either path.
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {
                    LoadFragment(new ManageAppsFragment());
                }
                if (interstitialAd != null) {

                    // The listener is set on every click and replaces the previous one, so the row
                    // tapped last decides which screen opens after the ad closes; another ad is
                    // requested before that screen loads.
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {

                            requestInterstitial();
                            LoadFragment(new ManageAppsFragment());
                        }
                    });

                }
            }
        });

        btn_SetGoal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the manage-apps row, opening SetGoalsFragment instead.
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {
                    LoadFragment(new SetGoalsFragment());
                }
                if (interstitialAd != null) {

                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {

                            requestInterstitial();
                            LoadFragment(new SetGoalsFragment());

                        }
                    });

                }
            }
        });

// -----------------------quote---------------------------------------------------------------------
        setting_quote_chk.setOnCheckedChangeListener((compoundButton, isChecked) -> {

            // One editor is created per toggle and shared by both dialog buttons through the
            // lambda's capture.
            SharedPreferences.Editor editor = sharedPreferences.edit();

            if (isChecked){

                // The switch already shows as checked while this dialog is open, and
                // setCancelable(false) stops back presses or outside taps from dismissing it, so
                // the user has to pick one of the two buttons.
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext(),R.style.AlertDialogStyle);
                alertDialog.setMessage("After enabling this you will get daily 'quotes' notification at 10:00 am about anti phone addiction.");
                alertDialog.setCancelable(false);

                alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // This is the only place true is stored and the alarm scheduled, after the
                        // user confirms.
                        editor.putBoolean("quote",true);
                        editor.apply();
                        setQuoteAlarm(true);
                    }
                });

                alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // setChecked(false) calls this listener again with isChecked false, which writes
                        // false a second time.
                        editor.putBoolean("quote",false);
                        editor.apply();
                        // Unchecking also runs the else branch below, which cancels the quote
                        // alarm as well.
                        setting_quote_chk.setChecked(false);
                        dialogInterface.cancel();
                    }
                });

                AlertDialog alert = alertDialog.create();
                alert.show();

            }
            else{
                // Turning the switch off by hand stores false and cancels any scheduled quote
                // alarm.
                editor.putBoolean("quote",false);
                editor.apply();
                setQuoteAlarm(false);
            }
        });

        btn_TellFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareWithFriend();
            }
        });

        btn_RateUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rateUs();
            }
        });

        return view;
    }

//------------------------------------Quote alarm--------------------------------------------------
    /**
     * Sets the daily 10:00 broadcast to NotificationReceiver, or cancels it.
     */
    private void setQuoteAlarm(boolean enabled) {
        AlarmManager alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(getContext(), NotificationReceiver.class);
        // Setting and cancelling both use request code 100 and an Intent for the same receiver, so
        // cancel matches the PendingIntent that setRepeating registered, and FLAG_UPDATE_CURRENT
        // reuses an existing one rather than adding a second.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getContext(), 100, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (enabled) {
            // RTC_WAKEUP reads the trigger as wall-clock milliseconds and may wake the device; the
            // first trigger comes from nextTimeOf(10, 0) and later ones follow every INTERVAL_DAY.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, ScheduleChallengeFragment.nextTimeOf(10, 0), AlarmManager.INTERVAL_DAY, pendingIntent);
        } else {
            alarmManager.cancel(pendingIntent);
        }
    }

//------------------------------------Tell friend---------------------------------------------------
    private void shareWithFriend() {
        // Plain-text share intent; the chooser lets the user pick which app sends it.
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT,"Your Hour");
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Your friend invited you to take challenges to avoid phone usage");
        startActivity(Intent.createChooser(sendIntent, "Select"));
    }

//------------------------------------Rate us------------------------------------------------------------------
    private void rateUs() {
        // The store page address ends with the running package name as its id parameter, so it
        // points at whichever package is installed.
        final String uri = "https://play.google.com/store/apps/details?id=" + getContext().getPackageName();
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
    }

}
