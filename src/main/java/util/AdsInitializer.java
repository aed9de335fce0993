package util;

import android.app.Activity;

import app.device.PlaceViewHelper;

/**
 * Starts the ads of the main screen, as PlaceViewHelper.setupAds does for the others.
 */
public final class AdsInitializer {
    public static void initialize(Activity activity, String adUnitId) {
        PlaceViewHelper.setupAds(activity, adUnitId);
    }
}
