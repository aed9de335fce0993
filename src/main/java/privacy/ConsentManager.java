package privacy;

import com.google.android.ump.ConsentInformation;

import analytics.AnalyticsLogger;

/**
 * Applies the user's consent to the data the app collects: analytics are collected unless
 * consent is required and not yet given.
 */
public final class ConsentManager {

    private static ConsentManager instance;

    public static synchronized ConsentManager getInstance() {
        if (instance == null) {
            instance = new ConsentManager();
        }
        return instance;
    }

    public void setConsentInfo(int consentStatus) {
        AnalyticsLogger.getInstance().analytics.setAnalyticsCollectionEnabled(consentStatus != ConsentInformation.ConsentStatus.REQUIRED);
    }
}
