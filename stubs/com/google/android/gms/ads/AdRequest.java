// Stand-in for com.google.android.gms.ads.AdRequest of Google Mobile Ads: a request that is never
// sent, as there is no ad service.
package com.google.android.gms.ads;

public final class AdRequest {

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
