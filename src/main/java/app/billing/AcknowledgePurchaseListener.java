package app.billing;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;

import logging.ErrorLogger;

/**
 * Answer to the acknowledgement of a pro purchase (PurchasesHandlerTask): only a failure is logged, the
 * purchase stays unacknowledged and is acknowledged again on the next purchase query.
 */
public final class AcknowledgePurchaseListener implements AcknowledgePurchaseResponseListener {
    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            ErrorLogger.getInstance().log("Error in acknowledgePurchase() / response code: " + billingResult.getResponseCode() + " / message: " + billingResult.getDebugMessage());
        }
    }
}
