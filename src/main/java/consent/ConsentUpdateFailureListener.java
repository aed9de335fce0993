package consent;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.FormError;

import de.alratia.osmlocator.base.activities.AppMainActivity;

import logging.ErrorLogger;

/**
 * The consent information could not be updated: the consent flow ends with what is stored.
 */
public final class ConsentUpdateFailureListener implements ConsentInformation.OnConsentInfoUpdateFailureListener {

    public final AppMainActivity activity;

    public ConsentUpdateFailureListener(AppMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConsentInfoUpdateFailure(FormError error) {
        ErrorLogger.getInstance().log("Consent information not updated (" + error.getMessage() + ")");
        activity.showConsentDialogIfNeeded();
    }
}
