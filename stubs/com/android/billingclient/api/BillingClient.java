package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Google Play Billing's BillingClient (com.android.billingclient:billing): no Play Store is
 * reachable here. The store is the list of purchases owned on this device, kept in a private preferences
 * file; it starts empty, so the app stays unpaid. The purchase flow shows no payment sheet and ends with
 * USER_CANCELED and no purchase. Only a test's own call to addTestPurchase adds a purchase; the app never
 * calls it. Answers arrive on the main thread, as the library's do. Only the members the app calls.
 */
public class BillingClient {

    public @interface BillingResponseCode {
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int DEVELOPER_ERROR = 5;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface ProductType {
        String INAPP = "inapp";
    }

    public @interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
        String PRODUCT_DETAILS = "fff";
    }

    private static final List<BillingClient> clients = new ArrayList<>();

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
        synchronized (clients) {
            clients.add(this);
        }
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context.getApplicationContext(), listener);
        }
    }

    public boolean isReady() {
        return ready;
    }

    /** Once connected, this store offers every feature that the app asks about. */
    public BillingResult isFeatureSupported(String feature) {
        return connectionResult();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        mainHandler.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, "")));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> details = new ArrayList<>();
        if (ready) {
            // every product asked for is listed in this store
            for (QueryProductDetailsParams.Product product : params.productList) {
                details.add(new ProductDetails(product.productId, product.productType));
            }
        }
        BillingResult result = connectionResult();
        mainHandler.post(() -> responseListener.onProductDetailsResponse(result, details));
    }

    public void queryPurchasesAsync(String productType, PurchasesResponseListener responseListener) {
        List<Purchase> owned = new ArrayList<>();
        if (ready && ProductType.INAPP.equals(productType)) {
            for (Object json : store(context).getAll().values()) {
                try {
                    owned.add(new Purchase((String) json, ""));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        BillingResult result = connectionResult();
        mainHandler.post(() -> responseListener.onQueryPurchasesResponse(result, owned));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            BillingResult result = connectionResult();
            mainHandler.post(() -> listener.onPurchasesUpdated(result, null));
            return result;
        }
        // no payment is possible here: the flow opens and ends as if the buyer backed out
        mainHandler.post(() -> listener.onPurchasesUpdated(
                new BillingResult(BillingResponseCode.USER_CANCELED, "No payment in the billing stand-in"), null));
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        SharedPreferences store = store(context);
        String json = store.getString(params.purchaseToken, null);
        BillingResult result = connectionResult();
        if (ready && json == null) {
            result = new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "No purchase with this token");
        } else if (ready) {
            try {
                store.edit().putString(params.purchaseToken, new JSONObject(json).put("acknowledged", true).toString()).apply();
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        BillingResult answer = result;
        mainHandler.post(() -> responseListener.onAcknowledgePurchaseResponse(answer));
    }

    /**
     * Test hook, never called by the app: the device's Play account gets the purchase (as a purchase made
     * outside the app would), and the connected clients of the same app are told through their
     * PurchasesUpdatedListener.
     */
    public static void addTestPurchase(Context context, Purchase purchase) {
        store(context).edit().putString(purchase.getPurchaseToken(), purchase.json.toString()).apply();
        Context app = context.getApplicationContext();
        synchronized (clients) {
            clients.removeIf(client -> client.context != app);
            for (BillingClient client : clients) {
                if (client.ready) {
                    client.mainHandler.post(() -> client.listener.onPurchasesUpdated(
                            new BillingResult(BillingResponseCode.OK, ""), Collections.singletonList(purchase)));
                }
            }
        }
    }

    private BillingResult connectionResult() {
        return ready ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Service not connected");
    }

    private static SharedPreferences store(Context context) {
        return context.getApplicationContext().getSharedPreferences("play_billing_stand_in", Context.MODE_PRIVATE);
    }
}
