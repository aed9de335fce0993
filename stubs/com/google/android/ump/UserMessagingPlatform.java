// Stand-in for Google's User Messaging Platform (UMP), com.google.android.ump.UserMessagingPlatform. There is no
// consent server: the consent information is read from the IAB TCF v2 strings in the default SharedPreferences, and
// the consent form is a plain dialog that writes those strings (all purposes and vendors consented or none).
// Answers arrive on the main thread, as from the real SDK. Only the members the app calls.
package com.google.android.ump;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.util.Arrays;

public class UserMessagingPlatform {

    static final String PURPOSE_CONSENTS = "IABTCF_PurposeConsents";
    static final String VENDOR_CONSENTS = "IABTCF_VendorConsents";
    /** Number of purposes and of vendor ids the written strings cover. */
    static final int PURPOSE_COUNT = 11;
    static final int VENDOR_COUNT = 1000;

    /** The state lives in the preferences, so every answer reads the same state. */
    public static ConsentInformation getConsentInformation(Context context) {
        return new StoredConsentInformation(context.getApplicationContext());
    }

    public static void loadConsentForm(Context context, OnConsentFormLoadSuccessListener onSuccess,
                                       OnConsentFormLoadFailureListener onFailure) {
        new Handler(Looper.getMainLooper()).post(() -> onSuccess.onConsentFormLoadSuccess(new DialogConsentForm()));
    }

    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm form);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError error);
    }

    private static SharedPreferences preferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private static final class StoredConsentInformation implements ConsentInformation {

        private final Context context;

        StoredConsentInformation(Context context) {
            this.context = context;
        }

        @Override
        public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                             OnConsentInfoUpdateSuccessListener onSuccess,
                                             OnConsentInfoUpdateFailureListener onFailure) {
            new Handler(Looper.getMainLooper()).post(onSuccess::onConsentInfoUpdateSuccess);
        }

        @Override
        public int getConsentStatus() {
            return preferences(context).contains(PURPOSE_CONSENTS) ? ConsentStatus.OBTAINED : ConsentStatus.NOT_REQUIRED;
        }

        @Override
        public boolean isConsentFormAvailable() {
            return true;
        }
    }

    /** Asks for consent to all purposes and vendors and stores the answer as IAB TCF strings. */
    private static final class DialogConsentForm implements ConsentForm {

        @Override
        public void show(Activity activity, OnConsentFormDismissedListener listener) {
            new AlertDialog.Builder(activity)
                    .setTitle("Consent")
                    .setMessage("May ads be shown and measured using your data?")
                    .setCancelable(false)
                    .setPositiveButton("Consent", (dialog, which) -> store(activity, '1', listener))
                    .setNegativeButton("Do not consent", (dialog, which) -> store(activity, '0', listener))
                    .show();
        }

        private static void store(Context context, char answer, OnConsentFormDismissedListener listener) {
            char[] purposes = new char[PURPOSE_COUNT];
            char[] vendors = new char[VENDOR_COUNT];
            Arrays.fill(purposes, answer);
            Arrays.fill(vendors, answer);
            preferences(context).edit()
                    .putString(PURPOSE_CONSENTS, new String(purposes))
                    .putString(VENDOR_CONSENTS, new String(vendors))
                    .apply();
            listener.onConsentFormDismissed(null);
        }
    }
}
