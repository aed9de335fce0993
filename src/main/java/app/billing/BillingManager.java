/*
 * Keeps the app's feature level in step with Play Billing. The constructor restores the stored
 * level and opens a connection, and a successful setup queries the details of one in-app product
 * and the user's existing in-app purchases. Purchase results from that query and from the purchase
 * flow are posted to the main thread as a PurchasesHandlerTask, which raises or lowers the level
 * through setFeatureLevel. That method persists the level and notifies each FeatureLevelListener
 * when it changes, while lost or failed connections are retried with a doubling delay.
 */
package app.billing;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import app.config.DataModel;
import app.device.DialogUtils;

import support.IntEnums;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import app.poi.ChangeType;

import de.alratia.pharmacylocator.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import logging.ErrorLogger;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;

import com.google.common.collect.ImmutableList;

public final class BillingManager implements PurchasesUpdatedListener, BillingClientStateListener {
    /**
     * Shared instance returned by getInstance; it holds a Context, hence the suppressed
     * static-field lint warning.
     */
    @SuppressLint("StaticFieldLeak")
    public static BillingManager instance;

    /**
     * Cached level, restored from preferences in the constructor and replaced through
     * setFeatureLevel; getFeatureLevel returns it except on watches and matching packages.
     */
    public int featureLevel;
    /**
     * Delay in milliseconds before the next reconnection attempt: reset to 1000 after a successful
     * setup and doubled by each scheduleRetry up to 900000.
     */
    public long retryDelayMs = 1000;
    public final Context context;
    public final BillingClient billingClient;
    /**
     * Filled in asynchronously by ProductDetailsListener when the id matches R.string.iab_sku;
     * while it is null, launchBillingFlow2 only shows an error.
     */
    public ProductDetails productDetails;
    /**
     * Set once billing setup succeeds, before any product details arrive; queryPurchases does
     * nothing while it is false.
     */
    public boolean productsLoaded = false;
    /**
     * Called by setFeatureLevel, in list order, only when the level actually changes.
     */
    public final ArrayList<FeatureLevelListener> listeners = new ArrayList<>();

    public BillingManager(Context context) {
        int storedFeatureLevelId;
        this.context = context;
        // The stored level wins; when none is stored the default comes from the older pro flag,
        // giving 1 if it is true and 0 otherwise.
        storedFeatureLevelId = PreferenceManager.getDefaultSharedPreferences(context).getInt(context.getString(R.string.app_feature_level_key),PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.is_pro_version_key), false) ? 1 : 0);
        // The stored number indexes IntEnums.values(2); an index at or beyond that array's length
        // falls back to 1.
        this.featureLevel = storedFeatureLevelId < IntEnums.values(2).length ? IntEnums.values(2)[storedFeatureLevelId] : 1;
        this.billingClient = BillingClient.newBuilder(context).setListener(this).enablePendingPurchases().build();
        // The outcome arrives asynchronously in onBillingSetupFinished, which then loads product
        // details and existing purchases.
        this.billingClient.startConnection(this);
    }

    /**
     * Throws IllegalArgumentException while the shared instance is still null instead of returning
     * null.
     */
    public static BillingManager getInstance() {
        BillingManager instance = BillingManager.instance;
        if (instance == null) {
            throw new IllegalArgumentException("BillingManager.initInstance() must be called before BillingManager.getInstance()");
        }
        return instance;
    }

    /**
     * @return the features level associated with the currently active subscription
     */
    public final int getFeatureLevel() {
        // Watch devices and packages whose name contains "cashgrouplocator.full" always get level
        // 2; elsewhere the cached field is returned.
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_WATCH)) {
            DataModel.getInstance();
            if (!context.getPackageName().contains("cashgrouplocator.full")) {
                return featureLevel;
            }
        }
        return 2;
    }

    /**
     * Launches the purchase flow for the single product in productDetails; a non-OK launch result
     * ends in an error dialog and a log entry, while the purchase itself is reported later through
     * onPurchasesUpdated.
     */
    public final void launchBillingFlow2(Activity activity) {
        ProductDetails details = productDetails;
        if (details != null) {
            BillingFlowParams.ProductDetailsParams.Builder productParamsBuilder = BillingFlowParams.ProductDetailsParams.newBuilder();
            productParamsBuilder.setProductDetails(details);
            if (details.getOneTimePurchaseOfferDetails() != null) {
                productParamsBuilder.setOfferToken(details.getOneTimePurchaseOfferDetails().getOfferToken());
            }
            if (details == null) {
                throw new NullPointerException("ProductDetails is required for constructing ProductDetailsParams.");
            }
            // Details without a one-time offer have no offer token, so they throw
            // NullPointerException here before any flow parameters are built.
            if (details.getOneTimePurchaseOfferDetails() == null) {
                throw new NullPointerException("offerToken is required for constructing ProductDetailsParams.");
            }
            BillingFlowParams.ProductDetailsParams productParams = productParamsBuilder.build();
            // the details of the flow's products, one for each ProductDetailsParams
            ArrayList arrayList = new ArrayList(ImmutableList.of(details));
            boolean hasProducts = !arrayList.isEmpty();
            if (!hasProducts) {
                throw new IllegalArgumentException("Details of the products must be provided.");
            }
            ProductDetails firstParams = (ProductDetails) arrayList.get(0);
            for (int i = 0; i < arrayList.size(); i++) {
                ProductDetails params = (ProductDetails) arrayList.get(i);
                if (params == null) {
                    throw new IllegalArgumentException("ProductDetailsParams cannot be null.");
                }
                if (i != 0) {
                    if (!params.getProductType().equals(firstParams.getProductType()) && !params.getProductType().equals("play_pass_subs")) {
                        throw new IllegalArgumentException("All products should have same ProductType.");
                    }
                }
            }
            boolean hasOldPurchase = !(TextUtils.isEmpty(null) && TextUtils.isEmpty(null));
            boolean hasExternalTransactionId = !TextUtils.isEmpty(null);
            if (hasOldPurchase && hasExternalTransactionId) {
                throw new IllegalArgumentException("Please provide Old SKU purchase information(token/id) or original external transaction id, not both.");
            }
            BillingFlowParams flowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(ImmutableList.of(productParams)).build();

            BillingClient client = billingClient;
            BillingResult result;
            // Every branch of this labelled block assigns result, and break launch jumps straight
            // to the shared error handling after it.
            launch:
            {
                // A disconnected client is reported as SERVICE_DISCONNECTED both to
                // onPurchasesUpdated, which only logs a non-OK result, and to the dialog below.
                if (!client.isReady()) {
                    result = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED)
                            .setDebugMessage("Service not connected").build();
                    onPurchasesUpdated(result, null);
                } else {
                    ArrayList skuDetailsList = new ArrayList<>();
                    List productParamsList = arrayList;
                    Iterator skuIterator = skuDetailsList.iterator();
                    SkuDetails skuDetails = (SkuDetails) (skuIterator.hasNext() ? skuIterator.next() : null);
                    Iterator productIterator = productParamsList.iterator();
                    ProductDetails product = (ProductDetails) (productIterator.hasNext() ? productIterator.next() : null);
                    if (skuDetails != null) {
                        throw null;
                    }
                    String productType = product.getProductType();
                    if (productType.equals("subs") && client.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS).getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        Log.w("BillingClient", "Current client doesn't support subscriptions.");
                        result = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED).build();
                        onPurchasesUpdated(result, null);
                    } else if (!productParamsList.isEmpty() && client.isFeatureSupported(BillingClient.FeatureType.PRODUCT_DETAILS).getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        Log.w("BillingClient", "Current client doesn't support purchases with ProductDetails.");
                        result = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED).build();
                        onPurchasesUpdated(result, null);
                    } else {
                        try {
                            result = client.launchBillingFlow(activity, flowParams);
                            int responseCode = result.getResponseCode();
                            if (responseCode != 0) {
                                Log.w("BillingClient", "Unable to buy item, Error response code: " + responseCode);
                                break launch;
                            }
                        } catch (Exception ex) {
                            // An exception from the launch is treated like a lost connection and
                            // reported as SERVICE_DISCONNECTED.
                            Log.w("BillingClient", "Exception while launching billing flow. Try to reconnect", ex);
                            result = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED).build();
                            onPurchasesUpdated(result, null);
                            break launch;
                        }
                    }
                }
            }
            // Any non-OK result from the branches above, for example FEATURE_NOT_SUPPORTED, shows
            // the generic purchase error and logs the code with its debug message.
            if (result.getResponseCode() != 0) {
                DialogUtils.showAlert(activity, R.string.error, R.string.error_purchasing_pro);
                ErrorLogger.getInstance().log("Error in launchBillingFlow() / response code: " + result.getResponseCode() + " / message: " + result.getDebugMessage());
            }
        } else {
            // Reached when this runs before the details query has returned or after it failed or
            // found no matching product.
            DialogUtils.showAlert(activity, R.string.error, R.string.error_purchasing_pro);
            ErrorLogger.getInstance().logError("Error in launchBillingFlow() / PRO version product details not yet fetched!");
        }
    }

    @Override
    public final void onBillingSetupFinished(BillingResult billingResult) {
        // On success the backoff is reset and productsLoaded is set before queryPurchases below,
        // which would otherwise return without doing anything.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            retryDelayMs = 1000;
            productsLoaded = true;

            QueryProductDetailsParams.Product.Builder productBuilder = QueryProductDetailsParams.Product.newBuilder();
            String productId = context.getString(R.string.iab_sku);
            // The product is queried as "inapp" under the id in R.string.iab_sku, the same id
            // ProductDetailsListener matches against.
            productBuilder.setProductId(productId).setProductType("inapp");
            if (productId == null) {
                throw new IllegalArgumentException("Product id must be provided.");
            }
            QueryProductDetailsParams.Product product = productBuilder.build();
            ImmutableList<QueryProductDetailsParams.Product> productList = ImmutableList.of(product);
            QueryProductDetailsParams.Builder paramsBuilder = QueryProductDetailsParams.newBuilder();
            if (productList.isEmpty()) {
                throw new IllegalArgumentException("Product list cannot be empty.");
            }
            paramsBuilder.setProductList(productList);
            QueryProductDetailsParams queryParams = paramsBuilder.build();
            ProductDetailsListener responseListener = new ProductDetailsListener(this);
            // Details arrive asynchronously, so productDetails may still be null when
            // queryPurchases runs next.
            billingClient.queryProductDetailsAsync(queryParams, responseListener);

            queryPurchases();
        } else {
            ErrorLogger.getInstance().log("onBillingSetupFinished() / response code: " + billingResult.getResponseCode() + " / message: " + billingResult.getDebugMessage());
            // retryDelayMs is not reset on failure, so repeated setup failures wait longer each
            // time.
            scheduleRetry();
        }
    }

    @Override
    public final void onBillingServiceDisconnected() {
        // Uses the same backoff as a failed setup; the delay returns to 1000 ms only after setup
        // succeeds again.
        scheduleRetry();
    }

    /**
     * Hands existing in-app purchases to PurchaseUpdateListener, whose processing may lower the
     * level to 1 when no pro purchase is found.
     */
    public final void queryPurchases() {
        if (productsLoaded) {
            PurchaseUpdateListener listener = new PurchaseUpdateListener(this);
            BillingClient client = billingClient;
            // When the client is not ready, the listener is called directly with
            // SERVICE_DISCONNECTED and an empty list, which PurchasesHandlerTask only logs.
            if (!client.isReady()) {
                BillingResult result = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED).build();
                listener.onQueryPurchasesResponse(result, ImmutableList.of());
            } else if (TextUtils.isEmpty("inapp")) {
                Log.w("BillingClient", "Please provide a valid product type.");
                BillingResult result = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.DEVELOPER_ERROR).build();
                listener.onQueryPurchasesResponse(result, ImmutableList.of());
            } else {
                client.queryPurchasesAsync("inapp", listener);
            }
        }
    }

    /**
     * Purchases from the purchase flow (or made outside the app): the list holds only these, so a missing
     * pro purchase in it does not lower the level.
     */
    @Override
    public final void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        processPurchases(billingResult, purchases, false);
    }

    /**
     * Retries the connection to the billing service after {@link #retryDelayMs} milliseconds and
     * doubles that delay for the next attempt, up to a limit of 15 minutes.
     */
    public final void scheduleRetry() {
        // The attempt uses the delay current before doubling: successive retries wait 1000, 2000,
        // 4000 ms and so on, and the tenth doubling, from 512000, is capped at 900000.
        new Handler(Looper.getMainLooper()).postDelayed(() -> billingClient.startConnection(this), retryDelayMs);
        retryDelayMs = Math.min(retryDelayMs * 2, 900000L);
    }

    /**
     * ePurchased is passed unchanged to listeners; the preference is written even when the level
     * is the same, but listeners are then skipped.
     */
    public final void setFeatureLevel(int featureLevel, ChangeType ePurchased) {
        // notify listeners only if the feature level has changed
        boolean changed = (this.featureLevel != featureLevel);

        // set feature level
        this.featureLevel = featureLevel;
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        String key = context.getString(R.string.app_feature_level_key);
        // A level of 0 throws NullPointerException via throw null; the callers in
        // PurchasesHandlerTask pass only 1 or 2.
        if (featureLevel == 0) {
            throw null;
        }
        // the level is stored as a zero-based index
        editor.putInt(key, featureLevel - 1);
        // apply writes asynchronously; for example level 2 is saved as 1 under
        // app_feature_level_key.
        editor.apply();

        // notify listeners
        if (changed) {
            // Listeners run synchronously on the calling thread, which is the main thread when the
            // call comes from PurchasesHandlerTask.
            for (FeatureLevelListener l : listeners) {
                l.onFeatureLevelChanged(ePurchased);
            }
        }
    }

    /**
     * Posting to the main looper puts level changes and listener calls on the main thread
     * whichever thread the billing callback used; notify decides whether a list without a pro
     * purchase lowers the level to 1.
     */
    public final void processPurchases(BillingResult billingResult, List<Purchase> purchases, boolean notify) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new PurchasesHandlerTask(this, billingResult, purchases, notify));
    }
}
