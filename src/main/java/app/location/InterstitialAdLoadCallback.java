/*
 * Receives the result of an interstitial ad load for AppMainActivity. A loaded ad is stored in the
 * activity's interstitialAd and given an InterstitialAdCallback. A failed load is only logged and
 * leaves the field unchanged.
 */
package app.location;

import com.google.android.gms.ads.LoadAdError;
import logging.ErrorLogger;
import de.alratia.osmlocator.base.activities.AppMainActivity;
import com.google.android.gms.ads.interstitial.InterstitialAd;

public final class InterstitialAdLoadCallback extends com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback {

    public final AppMainActivity activity;

    public InterstitialAdLoadCallback(AppMainActivity activity2) {
        this.activity = activity2;
    }

    @Override
    public final void onAdFailedToLoad(LoadAdError error) {
        ErrorLogger.getInstance().log("Failed to load interstitial ad ("
                + error + ")");
    }

    @Override
    public final void onAdLoaded(InterstitialAd interstitialAd) {
        this.activity.interstitialAd = interstitialAd;

        // The callback keeps this object so it can reach the activity when the ad is later shown
        // or dismissed.
        interstitialAd.setFullScreenContentCallback(new InterstitialAdCallback(this));
    }
}
