package app.location;

import adsapi.LoadFailure;
import app.logging.ErrorLogger;
import de.alratia.osmlocator.base.activities.AppMainActivity;
import interstitial.AdLoadListener;
import interstitial.InterstitialAdUnit;

public final class InterstitialAdLoadCallback extends AdLoadListener {

    public final AppMainActivity activity;

    public InterstitialAdLoadCallback(AppMainActivity activity2) {
        this.activity = activity2;
    }

    @Override
    public final void onLoadFailed(LoadFailure error) {
        // On failure interstitialAd keeps its previous value.
        ErrorLogger.getInstance().log("Failed to load interstitial ad ("
                + error + ")");
    }

    @Override
    public final void onLoaded(Object loaded) {
        InterstitialAdUnit interstitialAd = (InterstitialAdUnit) loaded;
        this.activity.interstitialAd = interstitialAd;

        // The content callback gets this loader so it can reach the activity and start the next
        // load.
        interstitialAd.setContentCallback(new InterstitialAdCallback(this));
    }
}
