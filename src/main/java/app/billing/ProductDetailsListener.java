/*
 * Receives the asynchronous answer to the details query started in
 * BillingManager.onBillingSetupFinished and stores the entry whose product id equals
 * R.string.iab_sku in the manager's productDetails, which launchBillingFlow2 needs before it can
 * start a purchase.
 */
package app.billing;

import de.alratia.pharmacylocator.R;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import logging.ErrorLogger;

public final class ProductDetailsListener implements ProductDetailsResponseListener {
    public final BillingManager manager;

    public ProductDetailsListener(BillingManager billingManager) {
        this.manager = billingManager;
    }

    @Override
    public final void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
        BillingManager manager = this.manager;
        // A failed query is logged and leaves productDetails unchanged, so it stays null if no
        // earlier query succeeded.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            ErrorLogger.getInstance().log("Error in queryProductDetailsAsync() / response code: " + billingResult.getResponseCode() + " / message: " + billingResult.getDebugMessage());
            return;
        }
        if (productDetailsList.isEmpty()) {
            ErrorLogger.getInstance().logError("Error in queryProductDetailsAsync(): Found empty productDetailsList!");
        } else {
            // Every entry is checked; with several matches the last one wins, and with none
            // productDetails is left as it was.
            Iterator it = productDetailsList.iterator();
            while (it.hasNext()) {
                ProductDetails productDetails = (ProductDetails) it.next();
                if (productDetails.getProductId().equals(manager.context.getString(R.string.iab_sku))) {
                    manager.productDetails = productDetails;
                }
            }
        }
    }
}
