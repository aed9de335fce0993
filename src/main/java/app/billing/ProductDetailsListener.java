package app.billing;

import de.alratia.pharmacylocator.R;

import java.util.ArrayList;
import java.util.Iterator;

import logging.ErrorLogger;

import v2.f_2;

public final class ProductDetailsListener {
    public final BillingManager manager;

    public ProductDetailsListener(BillingManager billingManager) {
        this.manager = billingManager;
    }

    public final void onProductDetailsResponse(v2.e_2 billingResult, ArrayList productDetailsList) {
        BillingManager manager = this.manager;
        if (billingResult.a != 0) {
            ErrorLogger.getInstance().logError("Error in queryProductDetailsAsync() / response code: " + billingResult.a + " / message: " + billingResult.b);
            return;
        }
        if (productDetailsList.isEmpty()) {
            ErrorLogger.getInstance().logError("Error in queryProductDetailsAsync(): Found empty productDetailsList!");
        } else {
            Iterator it = productDetailsList.iterator();
            while (it.hasNext()) {
                f_2 productDetails = (f_2) it.next();
                if (productDetails.c.equals(manager.context.getString(R.string.iab_sku))) {
                    manager.productDetails = productDetails;
                }
            }
        }
    }
}
