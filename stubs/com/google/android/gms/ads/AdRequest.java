// Stand-in for the Google Mobile Ads SDK (AdMob), com.google.android.gms.ads.AdRequest: an ad request built by its
// Builder. Only the members the app calls.
package com.google.android.gms.ads;

public class AdRequest {

    /** The error code of a load that got no ad. */
    public static final int ERROR_CODE_NO_FILL = 3;

    protected AdRequest(Builder builder) {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
