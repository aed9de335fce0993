package consent;

import android.app.Activity;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import logging.ErrorLogger;

/**
 * After the consent information is up to date, loads the consent form into AppState and shows it
 * when consent is required. The consent flow ends with the listener's call, at once or after the
 * form was dismissed.
 */
public final class ConsentUpdateSuccessListener implements ConsentInformation.OnConsentInfoUpdateSuccessListener,
        UserMessagingPlatform.OnConsentFormLoadSuccessListener, UserMessagingPlatform.OnConsentFormLoadFailureListener {

    public final AppState appState;
    public final Activity activity;
    public final ConsentListener listener;

    public ConsentUpdateSuccessListener(AppState appState, Activity activity, ConsentListener listener) {
        this.appState = appState;
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onConsentInfoUpdateSuccess() {
        if (appState.consentInformation.isConsentFormAvailable()) {
            UserMessagingPlatform.loadConsentForm(activity, this, this);
        } else {
            listener.showConsentDialogIfNeeded();
        }
    }

    @Override
    public void onConsentFormLoadSuccess(ConsentForm form) {
        appState.consentForm = form;
        if (appState.consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
            form.show(activity, new ConsentLoadCallback(appState, activity, listener));
        } else {
            listener.showConsentDialogIfNeeded();
        }
    }

    @Override
    public void onConsentFormLoadFailure(FormError error) {
        ErrorLogger.getInstance().log("Consent form not loaded (" + error.getMessage() + ")");
        listener.showConsentDialogIfNeeded();
    }
}
