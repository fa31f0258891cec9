// Stand-in for com.google.android.gms.ads.AdListener of Google Mobile Ads: ad events, no-op by
// default.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }
}
