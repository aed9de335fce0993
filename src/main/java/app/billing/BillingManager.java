package app.billing;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import app.config.DataModel;
import app.device.DialogUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;

import com.google.common.collect.ImmutableList;

import app.poi.ChangeType;

import de.alratia.pharmacylocator.R;

import java.util.ArrayList;
import java.util.List;

import logging.ErrorLogger;

import support.IntEnums;

public final class BillingManager implements PurchasesUpdatedListener, BillingClientStateListener {
    @SuppressLint("StaticFieldLeak")
    public static BillingManager instance;

    public int featureLevel;
    public long retryDelayMs = 1000;
    public final Context context;
    public final BillingClient billingClient;
    public ProductDetails productDetails;
    public boolean productsLoaded = false;
    public final ArrayList<FeatureLevelListener> listeners = new ArrayList<>();

    public BillingManager(Context context) {
        int storedFeatureLevelId;
        this.context = context;
        storedFeatureLevelId = PreferenceManager.getDefaultSharedPreferences(context).getInt(context.getString(R.string.app_feature_level_key),PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.is_pro_version_key), false) ? 1 : 0);
        this.featureLevel = storedFeatureLevelId < IntEnums.values(2).length ? IntEnums.values(2)[storedFeatureLevelId] : 1;
        this.billingClient = BillingClient.newBuilder(context).setListener(this).enablePendingPurchases().build();
        this.billingClient.startConnection(this);
    }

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
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_WATCH)) {
            DataModel.getInstance();
            if (!context.getPackageName().contains("cashgrouplocator.full")) {
                return featureLevel;
            }
        }
        return 2;
    }

    public final void launchBillingFlow2(Activity activity) {
        ProductDetails details = productDetails;
        if (details != null) {
            BillingFlowParams flowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(ImmutableList.of(
                    BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details).build())).build();
            BillingResult result = billingClient.launchBillingFlow(activity, flowParams);
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                DialogUtils.showAlert(activity, R.string.error, R.string.error_purchasing_pro);
                ErrorLogger.getInstance().log("Error in launchBillingFlow() / response code: " + result.getResponseCode() + " / message: " + result.getDebugMessage());
            }
        } else {
            DialogUtils.showAlert(activity, R.string.error, R.string.error_purchasing_pro);
            ErrorLogger.getInstance().log("Error in launchBillingFlow() / PRO version product details not yet fetched!");
        }
    }

    @Override
    public final void onBillingSetupFinished(BillingResult billingResult) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            retryDelayMs = 1000;
            productsLoaded = true;

            QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(context.getString(R.string.iab_sku)).setProductType("inapp").build();
            QueryProductDetailsParams queryParams = QueryProductDetailsParams.newBuilder().setProductList(ImmutableList.of(product)).build();
            ProductDetailsListener responseListener = new ProductDetailsListener(this);
            billingClient.queryProductDetailsAsync(queryParams, responseListener);

            queryPurchases();
        } else {
            ErrorLogger.getInstance().log("onBillingSetupFinished() / response code: " + billingResult.getResponseCode() + " / message: " + billingResult.getDebugMessage());
            scheduleRetry();
        }
    }

    @Override
    public final void onBillingServiceDisconnected() {
        scheduleRetry();
    }

    public final void queryPurchases() {
        if (productsLoaded) {
            PurchaseUpdateListener listener = new PurchaseUpdateListener(this);
            billingClient.queryPurchasesAsync("inapp", listener);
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
        new Handler(Looper.getMainLooper()).postDelayed(() -> billingClient.startConnection(this), retryDelayMs);
        retryDelayMs = Math.min(retryDelayMs * 2, 900000L);
    }

    public final void setFeatureLevel(int featureLevel, ChangeType ePurchased) {
        // notify listeners only if the feature level has changed
        boolean changed = (this.featureLevel != featureLevel);

        // set feature level
        this.featureLevel = featureLevel;
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        String key = context.getString(R.string.app_feature_level_key);
        if (featureLevel == 0) {
            throw null;
        }
        // the level is stored as a zero-based index
        editor.putInt(key, featureLevel - 1);
        editor.apply();

        // notify listeners
        if (changed) {
            for (FeatureLevelListener l : listeners) {
                l.onFeatureLevelChanged(ePurchased);
            }
        }
    }

    public final void processPurchases(BillingResult billingResult, List<Purchase> purchases, boolean notify) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new PurchasesHandlerTask(this, billingResult, purchases, notify));
    }
}
