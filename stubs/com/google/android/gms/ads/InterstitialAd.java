// Stand-in for the Google Mobile Ads interstitial (an ad service, not rebuilt): no ad ever loads, so the app always takes its no-ad path.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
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

    /**
     * Keeps nothing: with no ad shown, the listener is never called.
     */
    public void setAdListener(AdListener adListener) {
    }
}
