package app.billing;

import java.util.List;

public final class PurchaseUpdateListener {
    public final BillingManager manager;

    public PurchaseUpdateListener(BillingManager billingManager) {
        this.manager = billingManager;
    }

    public final void onPurchasesUpdated(v2.e_2 billingResult, List list) {
        this.manager.processPurchases(billingResult, list, true);
    }
}
