/*
 * Shows one row per AppData entry (app name, readable usage time, count and icon loaded with
 * Glide) from a list handed in through updateData. Tapping a row's card opens
 * ReportDetailsFragment with that app's summary strings. If an interstitial ad has already loaded,
 * the tap shows the ad first and opens the fragment only when the ad is closed. Each bind creates
 * a new ad object and starts loading it, so ad state lives in the single interstitialAd field that
 * every row's click listener reads. Opening the fragment needs the context to be a
 * FragmentActivity whose layout holds main_frameLayout.
 */
package en.your.hourly.offline.challenge.adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import bot.box.appusage.model.AppData;
import bot.box.appusage.model.TimeLine;
import bot.box.appusage.utils.UsageUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import en.your.hourly.offline.challenge.R;
import en.your.hourly.offline.challenge.fragments.ReportDetailsFragment;

import java.util.List;

public class AppUsageAdapter extends RecyclerView.Adapter<AppUsageAdapter.view_Holder> {

    /**
     * Reassigned on every bind, so a click listener acts on whichever ad the most recent bind
     * created, not the one made when its own row was bound.
     */
    public InterstitialAd interstitialAd;
    private AdView adView;
    List<AppData> dataList;
    private List<List<TimeLine>> mDividedList;
    Context context;

    public AppUsageAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the list reference and redraws every row; before the first call dataList is null
     * and the list shows no rows.
     */
    public void updateData(List<AppData> dataAppInfo) {
        this.dataList = dataAppInfo;
        notifyDataSetChanged();
    }

    /**
     * Returns null for a position past the end of the list, and onBindViewHolder uses the result
     * directly, so positions must stay below the size of the current dataList.
     */
    private AppData getUsageByPosition(int position) {
        if (dataList.size() > position)
            return dataList.get(position);
        else
            return null;

    }

    @Override
    public view_Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.app_usages_row, parent, false);
        return new view_Holder(view);
    }

    @Override
    public void onBindViewHolder(view_Holder holder, int position) {

        // A fresh ad is created and loaded on each bind, before the row's views are filled.
        interstitialAd = new InterstitialAd(context);
        interstitialAdView();

        final AppData item = getUsageByPosition(position);

        holder.app_name.setText(item.mName);
        holder.app_usage_text.setText(UsageUtils.humanReadableMillis(item.mUsageTime));
        holder.app_unlock_text.setText(String.valueOf(item.mCount));
        Glide.with(context).
                load(UsageUtils.parsePackageIcon(item.mPackageName, R.drawable.ic_launcher_background)).transition(new DrawableTransitionOptions().crossFade()).into(holder.app_image);

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A loaded ad defers navigation to onAdClosed below; with no ad ready, the details
                // screen opens at once.
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {
                    SendDetails(item);
                }

                // Set after show(), this listener replaces any earlier one on the current ad, so
                // closing the ad opens the app from the latest tap and first asks for a new ad.
                if (interstitialAd != null) {
                    interstitialAd.setAdListener(new AdListener() {

                        @Override
                        public void onAdClosed() {
                            // Code to be executed when the interstitial ad is closed.
                            requestInterstitial();
                            SendDetails(item);
                        }

                    });
                }

            }
        });


    }


    @Override
    public int getItemCount() {
        // Returns 0 until updateData has supplied a list.
        if (dataList != null)
            return dataList.size();
        else
            return 0;
    }


    /**
     * Looks up each row's views once, when the row is inflated, so binding only sets their
     * contents.
     */
    public class view_Holder extends RecyclerView.ViewHolder {

        TextView app_name, app_usage_text, app_unlock_text;
        ImageView app_image;
        CardView cardView;

        public view_Holder(View view) {
            super(view);

            cardView = view.findViewById(R.id.app_usage_card);
            app_image = view.findViewById(R.id.app_image);
            app_name = view.findViewById(R.id.app_name);
            app_usage_text = view.findViewById(R.id.app_usage_text);
            app_unlock_text = view.findViewById(R.id.app_unlock_text);
        }
    }

    /**
     * Swaps the fragment into main_frameLayout and adds the change to the back stack, so Back
     * returns to the list; the cast throws if the context is not a FragmentActivity.
     */
    public void LoadFragment(Fragment fragment, Bundle bundle) {

        fragment.setArguments(bundle);
        FragmentTransaction fragmentTransaction = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.main_frameLayout, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * Passes the already formatted usage, count and name as strings under the keys "totalUsage",
     * "totalCount" and "appName", which the receiving side must read with the same keys.
     */
    private void SendDetails(AppData item) {

        Bundle bundle = new Bundle();
        bundle.putString("totalUsage", UsageUtils.humanReadableMillis(item.mUsageTime));
        bundle.putString("totalCount", String.valueOf(item.mCount));
        bundle.putString("appName", item.mName);

        ReportDetailsFragment reportDetailsFragment = new ReportDetailsFragment();
        LoadFragment(reportDetailsFragment, bundle);
    }

    /**
     * The ad unit id is set from a string resource before any load. A load starts only if the ad
     * is neither loading nor loaded, and any exception is printed and ignored. requestInterstitial
     * then always issues a second load.
     */
    public void interstitialAdView() {
        interstitialAd.setAdUnitId(context.getString(R.string.interstial));
        try {
            if (!interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
                AdRequest adRequest = new AdRequest.Builder().build();
                interstitialAd.loadAd(adRequest);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        requestInterstitial();
    }

    /**
     * Loads a default request with no check on whether the ad is already loading or loaded.
     */
    public void requestInterstitial() {
        AdRequest interstitialRequest = new AdRequest.Builder()
                .build();
        interstitialAd.loadAd(interstitialRequest);

    }

}
