// Stand-in for the Google Mobile Ads interstitial (an ad service, not rebuilt): no ad ever loads, so the app always takes its no-ad path.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

    private String mAdUnitId;
    private AdListener mAdListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    /**
     * Does nothing: no ad loads.
     */
    public void loadAd(AdRequest adRequest) {
    }

    public boolean isLoading() {
        return false;
    }

    public boolean isLoaded() {
        return false;
    }

    /**
     * Does nothing: there is never a loaded ad to show.
     */
    public void show() {
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }
}
