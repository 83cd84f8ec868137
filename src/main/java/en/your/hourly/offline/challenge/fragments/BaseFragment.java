package en.your.hourly.offline.challenge.fragments;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import en.your.hourly.offline.challenge.R;

/**
 * The interstitial ad and the navigation that the screens share, as AppUsageAdapter does them.
 */
public class BaseFragment extends Fragment {

    public InterstitialAd interstitialAd;

    /**
     * Replaces the screen in main_frameLayout; the back stack entry lets Back return here.
     */
    public void LoadFragment(Fragment fragment) {
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.main_frameLayout, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * setAdUnitId has to come before any loadAd call on this ad, so it runs first.
     */
    public void interstitialAdView() {
        interstitialAd.setAdUnitId(getString(R.string.interstial));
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

    public void requestInterstitial() {
        AdRequest interstitialRequest = new AdRequest.Builder()
                .build();
        interstitialAd.loadAd(interstitialRequest);
    }
}
