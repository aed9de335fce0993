package consent;

import android.content.Context;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;

/**
 * Application-wide consent state: the consent information of the messaging platform and the
 * consent form loaded for it. Created once by OSMLocatorApplication.
 */
public final class AppState {

    public static AppState instance;

    public final Context context;
    public ConsentInformation consentInformation;
    /** Set once the consent form has loaded; null until then or when none is available. */
    public ConsentForm consentForm;

    public AppState(Context context) {
        this.context = context;
    }

    public static AppState getInstance() {
        return instance;
    }

    /**
     * The consent status (ConsentInformation.ConsentStatus), UNKNOWN before the consent
     * information was requested.
     */
    public int getConsentInfo() {
        return consentInformation == null ? ConsentInformation.ConsentStatus.UNKNOWN : consentInformation.getConsentStatus();
    }
}
