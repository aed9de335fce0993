package app.location;

import adsapi.AdFailure;
import adsapi.AdRequestData;
import app.logging.ErrorLogger;
import com.android.volley.toolbox.a_2;
import de.alratia.osmlocator.base.activities.AppMainActivity;
import de.alratia.pharmacylocator.R;
import interstitial.InterstitialAdUnit;

public final class InterstitialAdCallback extends a_2 {

    public final InterstitialAdLoadCallback callback;

    public InterstitialAdCallback(InterstitialAdLoadCallback callback2) {
        this.callback = callback2;
    }

    /**
     * A failure to show is only logged, and interstitialAd is not cleared here.
     */
    @Override
    public final void h(AdFailure error) {
        ErrorLogger.getInstance().log("Failed to show interstitial ad ("
                + error + ")");
    }

    @Override
    public final void f() {
        // Each call starts a fresh load with a new load callback, which stores the next ad on the
        // activity.
        final AppMainActivity activity = this.callback.activity;
        // Load the next interstitial ad.
        InterstitialAdUnit.load(activity, activity.getString(R.string.admob_ad_unit_id_interstitial_ad)
                , new AdRequestData(new AdRequestData.Builder()), new InterstitialAdLoadCallback(activity));
    }

    @Override
    public final void j() {
        // Clears the activity's reference so this ad is not used again.
        this.callback.activity.interstitialAd = null;
    }
}
