/*
 * Reads the build's boolean flags from resources into final fields, once, when the object is
 * constructed. The shared copy lives in the public static field, which the caller must assign.
 * getInstance only returns that field, so it gives null until something stores an instance there.
 */
package settings;

import android.content.Context;
import android.content.res.Resources;

import de.alratia.pharmacylocator.R;

/**
 * The fixed flags of this build (res/values/bools_main.xml). Created once by
 * OSMLocatorApplication.
 */
public final class Settings {

    /**
     * Never assigned in this class, so it stays null until outside code stores the constructed
     * instance here.
     */
    public static Settings instance;

    public final boolean showConsentDialog;
    public final boolean adsTemporarilyDisabled;
    public final boolean webSearchEnabled;
    public final boolean websiteEnabled;
    public final boolean showPhone;
    public final boolean showWebsite;
    public final boolean showFee;
    public final boolean showElevation;
    public final boolean hideUnnamed;
    public final boolean openingHours;
    public final boolean accessibility;

    /**
     * Resources.getBoolean throws Resources.NotFoundException for a missing bool resource. The
     * values cannot change for this object's life because every field is final.
     */
    public Settings(Context context) {
        Resources resources = context.getResources();
        showConsentDialog = resources.getBoolean(R.bool.show_consent_dialog);
        adsTemporarilyDisabled = resources.getBoolean(R.bool.ads_temporarily_disabled);
        webSearchEnabled = resources.getBoolean(R.bool.web_search_enabled);
        websiteEnabled = resources.getBoolean(R.bool.website_enabled);
        showPhone = resources.getBoolean(R.bool.show_phone);
        showWebsite = resources.getBoolean(R.bool.show_website);
        showFee = resources.getBoolean(R.bool.show_fee);
        showElevation = resources.getBoolean(R.bool.show_elevation);
        hideUnnamed = resources.getBoolean(R.bool.hide_unnamed);
        openingHours = resources.getBoolean(R.bool.opening_hours);
        accessibility = resources.getBoolean(R.bool.accessibility);
    }

    public static Settings getInstance() {
        return instance;
    }
}
