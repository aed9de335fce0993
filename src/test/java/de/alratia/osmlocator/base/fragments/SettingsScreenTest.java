/*
 * Opens the settings screen in Robolectric and checks which entries exist, which are enabled at
 * base and pro level, and what clicking or changing them starts. Before each test, the app's
 * singletons are cleared as for a new process and the application's onCreate runs again, so
 * billing and data state start fresh. open() builds the activity and takes the SettingsFragment
 * from its container, and pref() finds entries by their key strings. Purchases come from the
 * billing library's test purchases, place loads are caught by swapping the async task executor,
 * and the night mode is reset after every test because it is static.
 */
package de.alratia.osmlocator.base.fragments;

import de.alratia.osmlocator.base.activities.MainScreenTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.DialogFragment;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.android.ump.UserMessagingPlatform;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import app.billing.BillingManager;
import app.config.DataModel;
import app.poi.PlaceAddress;
import app.poi.PlaceFix;
import app.poi.map.MapPreferenceFragment;
import consent.AppState;
import de.alratia.osmlocator.base.activities.SettingsActivity;
import de.alratia.osmlocator.base.app.OSMLocatorApplication;
import de.alratia.osmlocator.base.preferences.SendLogPreference;
import de.alratia.pharmacylocator.R;

/** The settings screen, its entries by build and pro level, and what they do. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

    final Application app = RuntimeEnvironment.getApplication();
    SettingsActivity activity;
    SettingsFragment fragment;

    /** The app's singletons outlive a test in this JVM: start as a new process does. */
    @Before
    public void startApp() throws InterruptedException {
        // Clearing the singletons must come before onCreate, which sets them up again; idling runs
        // the work onCreate posted.
        new MainScreenTest().newProcess();
        ((OSMLocatorApplication) app).onCreate();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void dayTheme() {
        // The default night mode is process-wide static state; the theme test sets it to dark, and
        // without this reset later tests would start in dark mode.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    void open() {
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The fragment is found by container id and must be a SettingsFragment, or the cast fails.
        fragment = (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.settingsContainer);
    }

    Preference pref(int key) {
        // Returns null for entries this build does not add, which the null assertions below rely
        // on.
        return fragment.findPreference(app.getString(key));
    }

    @Test
    public void showsTheEntriesOfThisBuildAtBaseLevel() {
        open();
        assertEquals(app.getString(R.string.settings_title), activity.getSupportActionBar().getTitle().toString());
        assertTrue(pref(R.string.unlock_pro_features_key).isVisible());
        // At base level the pro-only entries are shown but disabled, and their category title says
        // so.
        assertFalse(pref(R.string.max_count_key).isEnabled());
        assertFalse(pref(R.string.unit_of_length_key).isEnabled());
        assertEquals("General (pro only)", pref(R.string.cat_general_key).getTitle().toString());
        // The version summary ends with the "basic" label at base level.
        assertTrue(pref(R.string.app_version_key).getSummary().toString().endsWith(app.getString(R.string.basic)));
        assertNotNull(pref(R.string.osm_license_key));
        assertNull(pref(R.string.wikipedia_license_key));
        assertNull(pref(R.string.tankerkoenig_license_key));
        assertNull(pref(R.string.cat_database_key));
        // no consent form loaded
        assertNull(pref(R.string.consent_key));
    }

    @Test
    public void unlockProEndsWithoutProThroughTheStore() {
        open();
        pref(R.string.unlock_pro_features_key).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The flow ends without a purchase, so the feature level stays at 1 and the unlock entry
        // stays visible.
        assertEquals(1, BillingManager.getInstance().getFeatureLevel());
        // the flow started (no error alert) and the buyer backed out
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(pref(R.string.unlock_pro_features_key).isVisible());
    }

    @Test
    public void ownPurchaseThanksAndEnablesTheProEntries() throws Exception {
        open();
        // Adds an unacknowledged purchased item for the app's pro product id with token t1; the
        // signature argument is passed empty.
        BillingClient.addTestPurchase(app, new Purchase("{\"productId\":\"" + app.getString(R.string.iab_sku)
                + "\",\"purchaseState\":0,\"acknowledged\":false,\"purchaseToken\":\"t1\"}", ""));
        // Idling delivers the purchase to the app, which shows the thank-you dialog and unlocks
        // the pro entries.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog thanks = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.thank_you_for_purchasing_pro), shadowOf(thanks).getMessage().toString());
        assertFalse(pref(R.string.unlock_pro_features_key).isVisible());
        assertTrue(pref(R.string.max_count_key).isEnabled());
        assertEquals(app.getString(R.string.cat_general_title), pref(R.string.cat_general_key).getTitle().toString());
    }

    @Test
    public void themeChangeAppliesTheNightModeAndShowsTheEntry() {
        open();
        ListPreference theme = (ListPreference) pref(R.string.theme_key);
        String dark = app.getString(R.string.value_theme_dark);
        // as the list dialog does on a choice
        if (theme.callChangeListener(dark)) {
            theme.setValue(dark);
        }
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // The summary follows the stored value, so it must show the dark entry's label.
        assertEquals("Dark", theme.getSummary().toString());
    }

    @Test
    public void maxCountChangeLoadsThePlacesAgain() {
        List<Runnable> loads = new ArrayList<>();
        // Queued background tasks are only collected here, not run, so the test can count the
        // loads without network work.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        // A current device fix must exist, or a max-count change would have no position to load
        // places around.
        DataModel.getInstance().userLocationState.location = new PlaceFix(new Location("gps"), new PlaceAddress());
        open();
        assertTrue(pref(R.string.max_count_key).callChangeListener("50"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(DataModel.getInstance().userLocationTask);
        // Exactly one load is queued for the single change.
        assertEquals(1, loads.size());
    }

    @Test
    public void changeLogEntryOpensTheChangeLogDialog() {
        open();
        pref(R.string.changelog_key).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) fragment.getParentFragmentManager()
                .findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG");
        assertTrue(dialog instanceof MapPreferenceFragment);
        assertTrue(dialog.getDialog().isShowing());
    }

    @Test
    public void sendLogHandsTheLogToAnEmailApp() {
        open();
        PreferenceGroup about = fragment.findPreference(app.getString(R.string.cat_about_key));
        // Clicks every send-log entry in the About category; a build with exactly one is expected,
        // since only the next started activity is checked.
        for (int i = 0; i < about.getPreferenceCount(); i++) {
            if (about.getPreference(i) instanceof SendLogPreference) {
                about.getPreference(i).performClick();
            }
        }
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The chooser carries the actual send intent in its EXTRA_INTENT extra.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith(app.getString(R.string.app_name)));
    }

    @Test
    public void consentEntryShowsTheLoadedConsentForm() {
        // Storing a loaded form in AppState before opening makes the consent entry appear, unlike
        // the first test where it is absent.
        UserMessagingPlatform.loadConsentForm(app, form -> AppState.getInstance().consentForm = form, error -> { });
        shadowOf(Looper.getMainLooper()).idle();
        open();
        pref(R.string.consent_key).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
