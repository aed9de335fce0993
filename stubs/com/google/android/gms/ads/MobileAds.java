// Stand-in for the Google Mobile Ads SDK (AdMob), com.google.android.gms.ads.MobileAds: only the members the app
// calls. Nothing is fetched from an ad server; see AdView and InterstitialAd.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {

    public static void initialize(Context context) {
        Log.i("Ads", "Mobile Ads stand-in initialised for " + context.getPackageName() + ": no ads are fetched");
    }
}
