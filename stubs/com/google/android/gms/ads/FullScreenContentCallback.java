// Stand-in for the Google Mobile Ads SDK (AdMob), com.google.android.gms.ads.FullScreenContentCallback: events of a
// shown full-screen ad. Only the members the app overrides.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
