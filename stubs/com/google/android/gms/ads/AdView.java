// Stand-in for the Google Mobile Ads banner view (an ad service, not rebuilt): the app only names this type.
package com.google.android.gms.ads;

public class AdView {
}
