/*
 * Tests BillingManager's feature level under Robolectric, with purchases added per test through
 * BillingClient.addTestPurchase. Each test builds a new manager and idles the main looper so the
 * queued store callbacks run. It then checks the level (1 unpaid, 2 pro in these tests), the level
 * saved in preferences and the change events recorded by a listener.
 */
package app.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.poi.ChangeType;
import de.alratia.pharmacylocator.R;

/** The pro level as the billing stand-in answers it (unpaid unless a test buys). */
@RunWith(RobolectricTestRunner.class)
public class ProLevelTest {

    final Application app = RuntimeEnvironment.getApplication();
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * Records every ChangeType the manager reports, in order, so tests can check both which events
     * came and how many.
     */
    final List<ChangeType> changes = new ArrayList<>();

    /** Starts the billing part as the app's start does, and lets the store answer. */
    BillingManager start() {
        // The static instance is set as well, so code reading BillingManager.instance sees this
        // manager.
        BillingManager manager = BillingManager.instance = new BillingManager(app);
        manager.listeners.add(changes::add);
        // Runs the connection and purchase-query callbacks the constructor queued, so the level
        // reflects the store's answer on return.
        shadowOf(Looper.getMainLooper()).idle();
        return manager;
    }

    void buy(String product, int state, boolean acknowledged) throws Exception {
        // The purchase JSON is built by hand: state is the purchase-state number, and the token is
        // derived from the product, so each product gets its own token.
        BillingClient.addTestPurchase(app, new Purchase("{\"productIds\":[\"" + product + "\"],\"purchaseState\":" + state
                + ",\"acknowledged\":" + acknowledged + ",\"purchaseToken\":\"token-" + product + "\"}", ""));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void unpaidStoreGivesBase() {
        assertEquals(1, start().getFeatureLevel());
        // With no purchase the level is 1 and the stored value is 0, one below the level.
        assertEquals(0, prefs.getInt(app.getString(R.string.app_feature_level_key), -1));
    }

    @Test
    public void storedProFallsBackToBaseWhenTheStoreHasNoPurchase() {
        prefs.edit().putInt(app.getString(R.string.app_feature_level_key), 1).commit();
        // Made without start, so the level can be read before the store's answer arrives.
        BillingManager manager = new BillingManager(app);
        // Before the looper runs, the stored 1 gives level 2; after the answer with no purchase,
        // the level drops to 1 and the stored value to 0.
        assertEquals(2, manager.getFeatureLevel());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, manager.getFeatureLevel());
        assertEquals(0, prefs.getInt(app.getString(R.string.app_feature_level_key), -1));
    }

    @Test
    public void ownPurchaseGivesProOnceAndIsAcknowledged() throws Exception {
        BillingManager manager = start();
        // State 0, not acknowledged: the query below shows the manager acknowledged it.
        buy(app.getString(R.string.iab_sku), 0, false);
        assertEquals(2, manager.getFeatureLevel());
        assertEquals(List.of(ChangeType.eChangeAfterPurchase), changes);
        List<Purchase> owned = new ArrayList<>();
        manager.billingClient.queryPurchasesAsync("inapp", (result, purchases) -> owned.addAll(purchases));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(owned.get(0).isAcknowledged());
        // the main screen's check on resume keeps pro and thanks no second time
        manager.queryPurchases();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, manager.getFeatureLevel());
        assertEquals(1, changes.size());
    }

    @Test
    public void pendingPurchaseGivesNoProButThePromoProductDoes() throws Exception {
        BillingManager manager = start();
        // State 4 leaves the level at 1, and no change is recorded for it.
        buy(app.getString(R.string.iab_sku), 4, false);
        assertEquals(1, manager.getFeatureLevel());
        // The promo product raises the level with eGenericChange, not the after-purchase event.
        buy(app.getString(R.string.iab_sku_promo), 0, true);
        assertEquals(2, manager.getFeatureLevel());
        assertEquals(List.of(ChangeType.eGenericChange), changes);
    }

    @Test
    public void reconnectsAfterTheServiceDisconnects() {
        BillingManager manager = start();
        manager.onBillingServiceDisconnected();
        // One disconnect leaves the delay at 2000 ms; a simulated second later it is back at 1000.
        assertEquals(2000, manager.retryDelayMs);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // the new connection's setup resets the back-off
        assertEquals(1000, manager.retryDelayMs);
    }
}
