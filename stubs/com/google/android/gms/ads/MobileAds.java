// Stand-in for com.google.android.gms.ads.MobileAds of Google Mobile Ads: there is no ad service
// to initialize.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {

    public static void initialize(Context context, String applicationCode) {
    }
}
