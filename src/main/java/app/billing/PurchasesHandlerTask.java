package app.billing;

import a6.i_2;

import android.text.TextUtils;

import com.android.billingclient.api.Purchase;

import de.alratia.pharmacylocator.R;

import j8.v_2;

import app.poi.ChangeType;

import java.util.Iterator;
import java.util.List;

import logging.ErrorLogger;

import v2.j_2;
import v2.u_2;

public final class PurchasesHandlerTask implements Runnable {
    public final BillingManager manager;
    public final v2.e_2 billingResult;
    public final List purchases;
    public final boolean notifyListeners;

    public PurchasesHandlerTask(BillingManager manager, v2.e_2 billingResult, List purchases, boolean notifyListeners) {
        this.manager = manager;
        this.billingResult = billingResult;
        this.purchases = purchases;
        this.notifyListeners = notifyListeners;
    }

    @Override
    public final void run() {
        BillingManager manager;
        manager = this.manager;
        v2.e_2 billingResult = this.billingResult;

        if (billingResult.a == 0) {
            Iterator it = this.purchases.iterator();
            while (true) {
                if (it.hasNext()) {
                    Purchase purchase = (Purchase) it.next();
                    // a purchase state of 4 marks a pending purchase
                    if (purchase.c.optInt("purchaseState", 1) != 4) {
                        boolean isPurchased = false;

                        if (purchase.a().contains(manager.context.getString(R.string.iab_sku)) || purchase.a().contains(manager.context.getString(R.string.iab_sku_promo))) {
                            manager.setFeatureLevel(2, !purchase.c.optBoolean("acknowledged", true) ? ChangeType.eChangeAfterPurchase : ChangeType.eGenericChange);
                            isPurchased = true;
                        }
                        if (isPurchased) {
                            // acknowledge non-acknowledged purchase
                            if (!purchase.c.optBoolean("acknowledged", true)) {
                                String token = purchase.c.optString("token", purchase.c.optString("purchaseToken"));
                                if (token == null) {
                                    throw new IllegalArgumentException("Purchase token must be set");
                                }
                                v2.a_2 acknowledgePurchaseParams = new v2.a_2();
                                acknowledgePurchaseParams.a = token;
                                v_2 acknowledgePurchaseResponseListener = new v_2();
                                v2.b_2 billingClient = manager.billingClient;
                                if (!billingClient.p()) {
                                    v2.e_2 ignoredResult = u_2.a;
                                } else if (TextUtils.isEmpty(acknowledgePurchaseParams.a)) {
                                    i_2.f("BillingClient", "Please provide a valid purchase token.");
                                    v2.e_2 ignoredResult = u_2.a;
                                } else if (!billingClient.l) {
                                    v2.e_2 ignoredResult = u_2.a;
                                } else {
                                    if (billingClient.u(new v2.i_2(billingClient, acknowledgePurchaseParams, acknowledgePurchaseResponseListener), 30000L, new j_2(acknowledgePurchaseResponseListener), billingClient.r()) == null) {
                                        billingClient.t();
                                    }
                                }
                            }
                            return;
                        }
                    }
                } else break;
            }
            if (this.notifyListeners) {
                manager.setFeatureLevel(1, ChangeType.eGenericChange);
            }
        } else {
            ErrorLogger.getInstance().logError("Error in handlePurchases() / response code: " + billingResult.a + " / message: " + billingResult.b);
        }
    }
}
