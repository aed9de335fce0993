// Stand-in for Google's User Messaging Platform (UMP), com.google.android.ump.ConsentInformation. There is no consent
// server: the status comes from the IAB TCF v2 strings a consent form stored in the default SharedPreferences
// (IABTCF_PurposeConsents, IABTCF_VendorConsents). None stored: consent is not required (as outside the EEA);
// stored: the user has made a choice (OBTAINED). Only the members the app calls.
package com.google.android.ump;

import android.app.Activity;

public interface ConsentInformation {

    void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                  OnConsentInfoUpdateSuccessListener onSuccess,
                                  OnConsentInfoUpdateFailureListener onFailure);

    int getConsentStatus();

    boolean isConsentFormAvailable();

    interface ConsentStatus {
        int UNKNOWN = 0;
        int NOT_REQUIRED = 1;
        int REQUIRED = 2;
        int OBTAINED = 3;
    }

    interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }
}
