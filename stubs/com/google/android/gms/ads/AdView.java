// Stand-in for the Google Mobile Ads SDK (AdMob), com.google.android.gms.ads.AdView: a plain, empty banner view.
// Nothing is fetched: loadAd gets no ad and the banner stays empty. Only the members the app calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {

    private String adUnitId;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** Requests a banner; there is no ad server, so no ad arrives. */
    public void loadAd(AdRequest request) {
        Log.i("Ads", "banner " + adUnitId + ": no fill");
    }
}
