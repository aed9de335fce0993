// Stand-in for Google's User Messaging Platform (UMP), com.google.android.ump.ConsentForm: the consent form,
// obtained from UserMessagingPlatform.loadConsentForm.
package com.google.android.ump;

import android.app.Activity;

public interface ConsentForm {

    void show(Activity activity, OnConsentFormDismissedListener listener);

    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }
}
