/*
 * Tests app start, the main screen, its navigation drawer, consent and ad area, billing level,
 * change log and theme setting under Robolectric. The tests share the application's default
 * preferences and the app's static singletons. newProcess() runs after each test and is reused by
 * other test classes; it drains background tasks and clears those singletons, so each test starts
 * as in a fresh process. start(), waitFor() and shows() are also used by AddressSearchTest.
 */
package de.alratia.osmlocator.base.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import analytics.AnalyticsLogger;
import app.billing.BillingManager;
import app.config.DataModel;
import app.device.PackageNames;
import app.icon.IconManager;
import app.poi.LocationSource;
import app.poi.PlaceAddress;
import app.poi.PlaceFix;
import consent.AppState;
import de.alratia.pharmacylocator.R;
import logging.ErrorLogger;
import settings.Settings;

/** Start, main screen, drawer, consent and ads, change log. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    final Application app = RuntimeEnvironment.getApplication();
    /**
     * These are the test application's default shared preferences; tests write settings here
     * before starting the activity or the application.
     */
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /**
     * The app's singletons outlive a test in this JVM; a new process starts without them. The old process's
     * background tasks finish first, so that none of them delivers into the next test's process.
     */
    @After
    public void newProcess() throws InterruptedException {
        // AsyncTask's shared pool is cast to ThreadPoolExecutor so its active count and queue can
        // be read.
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Polls up to 200 times at 25 ms, about five seconds, then carries on even if tasks are
        // still running.
        for (int i = 0; i < 200 && (tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty()); i++) {
            Thread.sleep(25);
        }
        // Idling after the wait runs results those tasks posted to the main thread while the old
        // singletons still exist.
        shadowOf(Looper.getMainLooper()).idle();
        // Nulling each instance field makes the next access build a new instance instead of
        // reusing the previous test's.
        ErrorLogger.instance = null;
        AppState.instance = null;
        AnalyticsLogger.instance = null;
        DataModel.instance = null;
        BillingManager.instance = null;
        IconManager.instance = null;
        Settings.instance = null;
    }

    static AppMainActivity start() {
        // setup() takes the activity through create, start, resume and visible; idling then runs
        // the work those steps posted.
        AppMainActivity activity = Robolectric.buildActivity(AppMainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Sleeps before each idle, 50 ms per round for up to 200 rounds, about ten seconds in all.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    static String header(AppMainActivity activity) {
        NavigationView nav = activity.findViewById(R.id.navView);
        // This is the drawer header's subtitle, such as "1.0 basic" or "1.0 pro" in the tests
        // below.
        return ((TextView) nav.getHeaderView(0).findViewById(R.id.drawerHeaderSubTitleTextView)).getText().toString();
    }

    /** Whether a shown text view below the view holds the text. */
    static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            // A matching text view answers with isShown, which also requires every ancestor to be
            // visible.
            return view.isShown();
        }
        boolean found = false;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            // Every child is searched and the results are ORed, so a hidden match does not mask a
            // shown one elsewhere in the tree.
            found |= shows(((ViewGroup) view).getChildAt(i), text);
        }
        return found;
    }

    @Test
    public void mainScreenOpensWithTitleTabsDrawerAndAdArea() {
        AppMainActivity activity = start();

        assertEquals("Nearby", activity.getSupportActionBar().getTitle());
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("List", tabs.getTabAt(0).getText());
        assertEquals("Map", tabs.getTabAt(1).getText());
        NavigationView nav = activity.findViewById(R.id.navView);
        assertTrue(nav.getMenu().findItem(R.id.menu_drawer_search_near_location).isChecked());
        // With no purchase recorded, the header shows the basic level.
        assertEquals("1.0 basic", header(activity));
        // no consent strings stored: no consent dialog, and the banner is requested
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adViewLinearLayout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.adTextView).getVisibility());
    }

    @Test
    public void drawerSwitchesToAddressSearchAndOpensSettings() {
        AppMainActivity activity = start();
        NavigationView nav = activity.findViewById(R.id.navView);
        assertFalse(activity.searchMenuItem.isVisible());

        nav.getMenu().performIdentifierAction(R.id.menu_drawer_search_at_address, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("At address", activity.getSupportActionBar().getTitle());
        assertTrue(activity.searchMenuItem.isVisible());
        assertTrue(nav.getMenu().findItem(R.id.menu_drawer_search_at_address).isChecked());

        nav.getMenu().performIdentifierAction(R.id.menu_drawer_settings, 0);
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void consentDialogOnlyWhileStoredConsentIsMissing() {
        // Stored consent strings made only of zeros make the app show the consent-missing dialog
        // at start.
        prefs.edit().putString("IABTCF_PurposeConsents", "00000000000").putString("IABTCF_VendorConsents", "0".repeat(800)).commit();
        AppMainActivity activity = start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Consent missing", shadowOf(dialog).getTitle());

        // "Consent" shows the consent form again; consenting there ends the flow without the dialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(dialog, form);
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Consenting in the form rewrites the stored vendor string with '1' at index 754.
        assertEquals('1', prefs.getString("IABTCF_VendorConsents", "").charAt(754));
        // The latest dialog is still the form, so nothing new opened after consenting.
        assertSame(form, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void failedLoadShowsErrorAlert() {
        start();
        DataModel model = DataModel.getInstance();
        Location location = new Location("test");
        model.searchLocationState.location = new PlaceFix(location, new PlaceAddress());
        model.setState(LocationSource.eSearchLocation);
        // The inner-class task is created on the model; onPreExecute and handleResult are called
        // directly on the test thread without running the task, and null stands for a load that
        // got no answer.
        DataModel.PoiSearchTask load = model.new PoiSearchTask(app);
        load.onPreExecute();
        load.handleResult(null); // no server answered
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Error", shadowOf(alert).getTitle());
        assertEquals(app.getString(R.string.fetch_error), shadowOf(alert).getMessage());
    }

    @Test
    public void proLevelHidesAdAreaAndProItem() throws Exception {
        // The purchase is added to the billing client before start, so it is present when the
        // billing manager checks.
        BillingClient.addTestPurchase(app, new Purchase("{\"productId\":\"pro_version\",\"purchaseToken\":\"pro\"}", ""));
        AppMainActivity activity = start();
        // The level is read asynchronously; 2 is the level this purchase leads to.
        waitFor(() -> BillingManager.getInstance().getFeatureLevel() == 2);

        assertEquals(View.GONE, activity.findViewById(R.id.adViewLinearLayout).getVisibility());
        NavigationView nav = activity.findViewById(R.id.navView);
        assertFalse(nav.getMenu().findItem(R.id.menu_drawer_pro_info).isVisible());
        assertEquals("1.0 pro", header(activity));
    }

    @Test
    public void changelogShowsOnceAfterAnUpdate() {
        // On first start, the stored changelog version is set to the installed version without
        // showing a dialog.
        start(); // first start: nothing to show, the installed version counts as seen
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("1.0", prefs.getString("changelog_version", ""));

        // An older stored version makes the next start show the change log; confirming stores the
        // current version again.
        prefs.edit().putString("changelog_version", "0.9").commit();
        start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("What is new", shadowOf(dialog).getTitle());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1.0", prefs.getString("changelog_version", ""));
    }

    @Test
    public void nightModeFollowsThemeSetting() {
        prefs.edit().putString("theme", "dark").commit();
        // Calling the application's onCreate again rereads the theme setting and sets the default
        // night mode.
        app.onCreate();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        prefs.edit().putString("theme", "light").commit();
        app.onCreate();
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        prefs.edit().putString("theme", "default").commit();
        app.onCreate();
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void appNameIsThePackagesThirdSegment() {
        // The app name is the third dot-separated segment of the package name.
        assertEquals("pharmacylocator", PackageNames.getAppName(app));
    }
}
