/*
 * Handles the end of a shown consent form and the reload of the next one: the dismissal clears
 * AppState.consentForm and starts a load that reports back to this same object, whose success
 * stores the new form; the callback is told at once, without waiting for that load to finish.
 */
package consent;

import android.app.Activity;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import logging.ErrorLogger;

/**
 * Runs when a shown consent form is dismissed: a form can be shown only once, so the next one is
 * loaded into AppState, and the callback is told.
 */
public final class ConsentLoadCallback implements ConsentForm.OnConsentFormDismissedListener,
        UserMessagingPlatform.OnConsentFormLoadSuccessListener, UserMessagingPlatform.OnConsentFormLoadFailureListener {

    public final AppState appState;
    public final Activity activity;
    public final ConsentCallback callback;

    public ConsentLoadCallback(AppState appState, Activity activity, ConsentCallback callback) {
        this.appState = appState;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onConsentFormDismissed(FormError error) {
        if (error != null) {
            ErrorLogger.getInstance().log("Consent form failed (" + error.getMessage() + ")");
        }
        // Cleared first, so that until the new form arrives AppState holds no form that was
        // already shown; a failed load leaves it null.
        appState.consentForm = null;
        UserMessagingPlatform.loadConsentForm(activity, this, this);
        callback.onFormDismissed();
    }

    @Override
    public void onConsentFormLoadSuccess(ConsentForm form) {
        appState.consentForm = form;
    }

    @Override
    public void onConsentFormLoadFailure(FormError error) {
        ErrorLogger.getInstance().log("Consent form not loaded (" + error.getMessage() + ")");
    }
}
