/*
 * Applies one batch of purchase results on the main thread. An OK result holding a non-pending
 * purchase of either pro product raises the level to 2 and acknowledges that purchase if needed. A
 * batch without one lowers the level to 1 only when notifyListeners is true.
 * BillingManager.processPurchases creates and posts each task, and a non-OK result is only logged,
 * leaving the level untouched.
 */
package app.billing;

import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import de.alratia.pharmacylocator.R;


import app.poi.ChangeType;

import java.util.Iterator;
import java.util.List;

import logging.ErrorLogger;

public final class PurchasesHandlerTask implements Runnable {
    public final BillingManager manager;
    public final BillingResult billingResult;
    /**
     * Null on the disconnect paths in BillingManager, which pair it with a non-OK code; the list
     * is only iterated after an OK code.
     */
    public final List purchases;
    /**
     * True for purchase queries, false for purchase-flow updates; it only decides whether the
     * level can drop to 1.
     */
    public final boolean notifyListeners;

    public PurchasesHandlerTask(BillingManager manager, BillingResult billingResult, List purchases, boolean notifyListeners) {
        this.manager = manager;
        this.billingResult = billingResult;
        this.purchases = purchases;
        this.notifyListeners = notifyListeners;
    }

    @Override
    public final void run() {
        BillingManager manager;
        manager = this.manager;
        BillingResult billingResult = this.billingResult;

        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            Iterator it = this.purchases.iterator();
            while (true) {
                if (it.hasNext()) {
                    Purchase purchase = (Purchase) it.next();
                    // a purchase state of 4 marks a pending purchase
                    if (purchase.getPurchaseState() != Purchase.PurchaseState.PENDING) {
                        boolean isPurchased = false;

                        // Either product id grants level 2; an unacknowledged purchase is reported
                        // as eChangeAfterPurchase, an acknowledged one as eGenericChange.
                        if (purchase.getProducts().contains(manager.context.getString(R.string.iab_sku)) || purchase.getProducts().contains(manager.context.getString(R.string.iab_sku_promo))) {
                            manager.setFeatureLevel(2, !purchase.isAcknowledged() ? ChangeType.eChangeAfterPurchase : ChangeType.eGenericChange);
                            isPurchased = true;
                        }
                        if (isPurchased) {
                            // acknowledge non-acknowledged purchase
                            if (!purchase.isAcknowledged()) {
                                String token = purchase.getPurchaseToken();
                                if (token == null) {
                                    throw new IllegalArgumentException("Purchase token must be set");
                                }
                                AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                                        .setPurchaseToken(token).build();
                                AcknowledgePurchaseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseListener();
                                BillingClient billingClient = manager.billingClient;
                                // A client that is not ready or an empty token reports the failure
                                // straight to the listener instead of calling the service; the
                                // level already set to 2 stays in either case.
                                if (!billingClient.isReady()) {
                                    acknowledgePurchaseResponseListener.onAcknowledgePurchaseResponse(BillingResult.newBuilder()
                                            .setResponseCode(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED).build());
                                } else if (TextUtils.isEmpty(token)) {
                                    Log.w("BillingClient", "Please provide a valid purchase token.");
                                    acknowledgePurchaseResponseListener.onAcknowledgePurchaseResponse(BillingResult.newBuilder()
                                            .setResponseCode(BillingClient.BillingResponseCode.DEVELOPER_ERROR).build());
                                } else {
                                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
                                }
                            }
                            // Handling stops at the first pro purchase, so later entries are not
                            // examined and the level-1 fallback below is skipped.
                            return;
                        }
                    }
                } else break;
            }
            // Reached only when no non-pending purchase held either pro product, including an
            // empty list.
            if (this.notifyListeners) {
                manager.setFeatureLevel(1, ChangeType.eGenericChange);
            }
        } else {
            // A failed result leaves the level unchanged, even for a purchase query.
            ErrorLogger.getInstance().log("Error in handlePurchases() / response code: " + billingResult.getResponseCode() + " / message: " + billingResult.getDebugMessage());
        }
    }
}
