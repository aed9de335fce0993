/*
 * Forwards the result of BillingManager.queryPurchases to processPurchases with notify set to
 * true, so a result that lacks a pro purchase lowers the level to 1.
 */
package app.billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;

import java.util.List;

public final class PurchaseUpdateListener implements PurchasesResponseListener {
    public final BillingManager manager;

    public PurchaseUpdateListener(BillingManager billingManager) {
        this.manager = billingManager;
    }

    @Override
    public final void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
        this.manager.processPurchases(billingResult, list, true);
    }
}
