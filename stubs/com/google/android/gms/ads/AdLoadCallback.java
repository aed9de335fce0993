// Stand-in for the Google Mobile Ads SDK (AdMob), com.google.android.gms.ads.AdLoadCallback: result of a full-screen
// ad load. Only the members the app calls.
package com.google.android.gms.ads;

public abstract class AdLoadCallback<AdT> {

    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
