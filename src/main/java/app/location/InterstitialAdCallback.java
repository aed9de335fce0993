/*
 * Full-screen callbacks for a loaded interstitial ad, attached by InterstitialAdLoadCallback when
 * the ad loads. Once the ad is shown, the activity's stored interstitialAd is cleared. When the ad
 * is dismissed, loading of the next ad starts. A failure to show is only logged.
 */
package app.location;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import logging.ErrorLogger;
import de.alratia.osmlocator.base.activities.AppMainActivity;
import de.alratia.pharmacylocator.R;
import com.google.android.gms.ads.interstitial.InterstitialAd;

public final class InterstitialAdCallback extends FullScreenContentCallback {

    public final InterstitialAdLoadCallback callback;

    public InterstitialAdCallback(InterstitialAdLoadCallback callback2) {
        this.callback = callback2;
    }

    @Override
    public final void onAdFailedToShowFullScreenContent(AdError error) {
        ErrorLogger.getInstance().log("Failed to show interstitial ad ("
                + error + ")");
    }

    @Override
    public final void onAdDismissedFullScreenContent() {
        // The fresh load callback stores the next ad in the same activity when it arrives, closing
        // the cycle of load, show, dismiss and load again.
        final AppMainActivity activity = this.callback.activity;
        // Load the next interstitial ad.
        InterstitialAd.load(activity, activity.getString(R.string.admob_ad_unit_id_interstitial_ad)
                , new AdRequest.Builder().build(), new InterstitialAdLoadCallback(activity));
    }

    @Override
    public final void onAdShowedFullScreenContent() {
        this.callback.activity.interstitialAd = null;
    }
}
