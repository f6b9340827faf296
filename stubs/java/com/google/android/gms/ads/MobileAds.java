// Stand-in for AdMob's com.google.android.gms.ads.MobileAds (not served by Maven Central):
// initialisation is a no-op.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context, String applicationId) {
    }
}
