package app.billing;

import a6.s_2;
import a6.u_2;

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

import app.config.DataModel;
import app.device.DialogUtils;

import b0.h_2;

import com.android.billingclient.api.ProxyBillingActivity;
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

import v2.f_2;
import v2.g_2;
import v2.k_2;
import v2.l_2;
import v2.m_2;
import v2.p_2;
import v2.y_2;
import v2.z_2;

import z7.i_2;
import z7.j_2;
import z7.n_2;
import z7.o_2;

public final class BillingManager implements g_2, v2.c_2 {
    @SuppressLint("StaticFieldLeak")
    public static BillingManager sBillingManager;

    public int featureLevel;
    public long retryDelayMs = 1000;
    public final Context context;
    public final v2.b_2 billingClient;
    public f_2 productDetails;
    public boolean productsLoaded = false;
    public final ArrayList<FeatureLevelListener> listeners = new ArrayList<>();

    public BillingManager(Context context) {
        int storedFeatureLevelId;
        this.context = context;
        storedFeatureLevelId = PreferenceManager.getDefaultSharedPreferences(context).getInt(context.getString(R.string.app_feature_level_key),PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.is_pro_version_key), false) ? 1 : 0);
        this.featureLevel = storedFeatureLevelId < h_2.c(2).length ? h_2.c(2)[storedFeatureLevelId] : 1;
        this.billingClient = new v2.b_2(true, context, this);
        this.billingClient.q(this);
    }

    public static BillingManager getInstance() {
        BillingManager instance = sBillingManager;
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
        f_2 details = productDetails;
        if (details != null) {
            v2.d_2.a_2.a_3 productParamsBuilder = new v2.d_2.a_2.a_3();
            productParamsBuilder.a = details;
            if (details.a() != null) {
                productParamsBuilder.b = details.a().b;
            }
            if (productParamsBuilder.a == null) {
                throw new NullPointerException("ProductDetails is required for constructing ProductDetailsParams.");
            }
            if (productParamsBuilder.b == null) {
                throw new NullPointerException("offerToken is required for constructing ProductDetailsParams.");
            }
            v2.d_2.a_2 productParams = new v2.d_2.a_2(productParamsBuilder);
            int ignoredListField = i_2.q;
            ArrayList arrayList = new ArrayList(new n_2(productParams));
            boolean hasProducts = !arrayList.isEmpty();
            if (!hasProducts) {
                throw new IllegalArgumentException("Details of the products must be provided.");
            }
            v2.d_2.a_2 firstParams = (v2.d_2.a_2) arrayList.get(0);
            for (int i = 0; i < arrayList.size(); i++) {
                v2.d_2.a_2 params = (v2.d_2.a_2) arrayList.get(i);
                if (params == null) {
                    throw new IllegalArgumentException("ProductDetailsParams cannot be null.");
                }
                if (i != 0) {
                    f_2 paramsDetails = params.a;
                    if (!paramsDetails.d.equals(firstParams.a.d) && !paramsDetails.d.equals("play_pass_subs")) {
                        throw new IllegalArgumentException("All products should have same ProductType.");
                    }
                }
            }
            String optString = firstParams.a.b.optString("packageName");
            Iterator it = arrayList.iterator();
            while (it.hasNext()) {
                v2.d_2.a_2 params = (v2.d_2.a_2) it.next();
                if (!firstParams.a.d.equals("play_pass_subs") && !params.a.d.equals("play_pass_subs") && !optString.equals(params.a.b.optString("packageName"))) {
                    throw new IllegalArgumentException("All products must have the same package name.");
                }
            }
            v2.d_2 flowParams = new v2.d_2();
            flowParams.a = hasProducts && !((v2.d_2.a_2) arrayList.get(0)).a.b.optString("packageName").isEmpty();
            flowParams.b = null;
            flowParams.c = null;
            boolean hasOldPurchase = !(TextUtils.isEmpty(null) && TextUtils.isEmpty(null));
            boolean hasExternalTransactionId = !TextUtils.isEmpty(null);
            if (hasOldPurchase && hasExternalTransactionId) {
                throw new IllegalArgumentException("Please provide Old SKU purchase information(token/id) or original external transaction id, not both.");
            }
            v2.d_2.b_2 updateParams = new v2.d_2.b_2();
            updateParams.a = null;
            updateParams.b = 0;
            flowParams.d = updateParams;
            flowParams.f = new ArrayList();
            flowParams.g = false;
            flowParams.e = u_2.n(arrayList);

            v2.b_2 client = billingClient;
            v2.e_2 result;
            launch:
            {
                if (!client.p()) {
                    result = v2.u_2.h;
                    client.s(result);
                } else {
                    ArrayList skuDetailsList = new ArrayList<>();
                    skuDetailsList.addAll(flowParams.f);
                    u_2 productParamsList = flowParams.e;
                    Iterator skuIterator = skuDetailsList.iterator();
                    SkuDetails skuDetails = (SkuDetails) (skuIterator.hasNext() ? skuIterator.next() : null);
                    Iterator productIterator = productParamsList.iterator();
                    v2.d_2.a_2 firstProduct = (v2.d_2.a_2) (productIterator.hasNext() ? productIterator.next() : null);
                    if (skuDetails != null) {
                        throw null;
                    }
                    f_2 product = firstProduct.a;
                    String productId = product.c;
                    String productType = product.d;
                    if (productType.equals("subs") && !client.i) {
                        a6.i_2.f("BillingClient", "Current client doesn't support subscriptions.");
                        result = v2.u_2.j;
                        client.s(result);
                    } else if (!(flowParams.b == null && flowParams.c == null && flowParams.d.b == 0 && !flowParams.a && !flowParams.g) && !client.k) {
                        a6.i_2.f("BillingClient", "Current client doesn't support extra params for buy intent.");
                        result = v2.u_2.e;
                        client.s(result);
                    } else if (skuDetailsList.size() > 1 && !client.o) {
                        a6.i_2.f("BillingClient", "Current client doesn't support multi-item purchases.");
                        result = v2.u_2.k;
                        client.s(result);
                    } else if (!productParamsList.isEmpty() && !client.p) {
                        a6.i_2.f("BillingClient", "Current client doesn't support purchases with ProductDetails.");
                        result = v2.u_2.m;
                        client.s(result);
                    } else {
                        boolean extraParamsSupported = client.k;
                        Handler handler = client.d;
                        Future future;
                        if (extraParamsSupported) {
                            boolean supportsPendingPurchases = client.l;
                            boolean pendingPurchasesEnabled = client.q;
                            boolean alternativeBillingEnabled = client.r;
                            int ignoredLogField = a6.i_2.a;
                            Bundle bundle = new Bundle();
                            bundle.putString("playBillingLibraryVersion", client.c);
                            int prorationMode = flowParams.d.b;
                            if (prorationMode != 0) {
                                bundle.putInt("prorationMode", prorationMode);
                            }
                            if (!TextUtils.isEmpty(flowParams.b)) {
                                bundle.putString("accountId", flowParams.b);
                            }
                            if (!TextUtils.isEmpty(flowParams.c)) {
                                bundle.putString("obfuscatedProfileId", flowParams.c);
                            }
                            if (flowParams.g) {
                                bundle.putBoolean("isOfferPersonalizedByDeveloper", true);
                            }
                            if (!TextUtils.isEmpty(null)) {
                                bundle.putStringArrayList("skusToReplace",
                                        new ArrayList<>(Arrays.asList(new String[]{null})));
                            }
                            if (!TextUtils.isEmpty(flowParams.d.a)) {
                                bundle.putString("oldSkuPurchaseToken", flowParams.d.a);
                            }
                            if (!TextUtils.isEmpty(null)) {
                                bundle.putString("oldSkuPurchaseId", null);
                            }
                            if (!TextUtils.isEmpty(null)) {
                                bundle.putString("originalExternalTransactionId", null);
                            }
                            if (!TextUtils.isEmpty(null)) {
                                bundle.putString("paymentsPurchaseParams", null);
                            }
                            if (supportsPendingPurchases && pendingPurchasesEnabled) {
                                bundle.putBoolean("enablePendingPurchases", true);
                            }
                            if (alternativeBillingEnabled) {
                                bundle.putBoolean("enableAlternativeBilling", true);
                            }
                            if (!skuDetailsList.isEmpty()) {
                                ArrayList<String> skuDetailsTokens = new ArrayList<>();
                                new ArrayList<>();
                                new ArrayList<>();
                                new ArrayList<>();
                                new ArrayList<>();
                                Iterator skuDetailsIterator = skuDetailsList.iterator();
                                if (skuDetailsIterator.hasNext()) {
                                    skuDetailsIterator.next();
                                    throw null;
                                }
                                if (!skuDetailsTokens.isEmpty()) {
                                    bundle.putStringArrayList("skuDetailsTokens", skuDetailsTokens);
                                }
                                if (skuDetailsList.size() > 1) {
                                    ArrayList<String> additionalSkus = new ArrayList<>(skuDetailsList.size() - 1);
                                    ArrayList<String> additionalSkuTypes = new ArrayList<>(skuDetailsList.size() - 1);
                                    if (1 < skuDetailsList.size()) {
                                        skuDetailsList.get(1);
                                        throw null;
                                    }
                                    bundle.putStringArrayList("additionalSkus", additionalSkus);
                                    bundle.putStringArrayList("additionalSkuTypes", additionalSkuTypes);
                                }
                            } else {
                                ArrayList<String> additionalSkus = new ArrayList<>(productParamsList.size() - 1);
                                ArrayList<String> additionalSkuTypes = new ArrayList<>(productParamsList.size() - 1);
                                ArrayList<String> skuDetailsTokens = new ArrayList<>();
                                ArrayList<String> offerIdTokens = new ArrayList<>();
                                ArrayList<String> serializedDocIds = new ArrayList<>();
                                for (int index = 0; index < productParamsList.size(); index++) {
                                    v2.d_2.a_2 params = (v2.d_2.a_2) productParamsList.get(index);
                                    f_2 paramsDetails = params.a;
                                    if (!paramsDetails.f.isEmpty()) {
                                        skuDetailsTokens.add(paramsDetails.f);
                                    }
                                    offerIdTokens.add(params.b);
                                    String serializedDocId = paramsDetails.g;
                                    if (!TextUtils.isEmpty(serializedDocId)) {
                                        serializedDocIds.add(serializedDocId);
                                    }
                                    if (index > 0) {
                                        additionalSkus.add(((v2.d_2.a_2) productParamsList.get(index)).a.c);
                                        additionalSkuTypes.add(((v2.d_2.a_2) productParamsList.get(index)).a.d);
                                    }
                                }
                                bundle.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", offerIdTokens);
                                if (!skuDetailsTokens.isEmpty()) {
                                    bundle.putStringArrayList("skuDetailsTokens", skuDetailsTokens);
                                }
                                if (!serializedDocIds.isEmpty()) {
                                    bundle.putStringArrayList("SKU_SERIALIZED_DOCID_LIST", serializedDocIds);
                                }
                                if (!additionalSkus.isEmpty()) {
                                    bundle.putStringArrayList("additionalSkus", additionalSkus);
                                    bundle.putStringArrayList("additionalSkuTypes", additionalSkuTypes);
                                }
                            }
                            if (bundle.containsKey("SKU_OFFER_ID_TOKEN_LIST") && !client.m) {
                                result = v2.u_2.l;
                                client.s(result);
                                break launch;
                            }
                            if (skuDetails != null) {
                                throw null;
                            }
                            f_2 purchaseDetails = firstProduct.a;
                            boolean hasSkuPackageName;
                            if (!TextUtils.isEmpty(purchaseDetails.b.optString("packageName"))) {
                                bundle.putString("skuPackageName", purchaseDetails.b.optString("packageName"));
                                hasSkuPackageName = true;
                            } else {
                                hasSkuPackageName = false;
                            }
                            if (!TextUtils.isEmpty(null)) {
                                bundle.putString("accountName", null);
                            }
                            Intent activityIntent = activity.getIntent();
                            if (activityIntent == null) {
                                a6.i_2.f("BillingClient", "Activity's intent is null.");
                            } else if (!TextUtils.isEmpty(activityIntent.getStringExtra("PROXY_PACKAGE"))) {
                                String proxyPackage = activityIntent.getStringExtra("PROXY_PACKAGE");
                                bundle.putString("proxyPackage", proxyPackage);
                                try {
                                    bundle.putString("proxyPackageVersion",
                                            client.f.getPackageManager().getPackageInfo(proxyPackage, 0).versionName);
                                } catch (PackageManager.NameNotFoundException ex) {
                                    bundle.putString("proxyPackageVersion", "package not found");
                                }
                            }
                            int apiVersion = client.p && !productParamsList.isEmpty() ? 17 : client.n && hasSkuPackageName ? 15 : client.l ? 9 : 6;
                            future = client.u(new k_2(client, apiVersion, productId, productType, flowParams, bundle), 5000L, null, handler);
                        } else {
                            future = client.u(new l_2(client, productId, productType), 5000L, null, handler);
                        }
                        try {
                            Bundle bundle = (Bundle) future.get(5000L, TimeUnit.MILLISECONDS);
                            int responseCode = a6.i_2.a(bundle, "BillingClient");
                            String debugMessage = a6.i_2.d(bundle, "BillingClient");
                            if (responseCode != 0) {
                                a6.i_2.f("BillingClient", "Unable to buy item, Error response code: " + responseCode);
                                result = new v2.e_2();
                                result.a = responseCode;
                                result.b = debugMessage;
                                client.s(result);
                                break launch;
                            }
                            Intent proxyIntent = new Intent(activity, ProxyBillingActivity.class);
                            proxyIntent.putExtra("BUY_INTENT", (PendingIntent) bundle.getParcelable("BUY_INTENT"));
                            activity.startActivity(proxyIntent);
                        } catch (TimeoutException | CancellationException ex) {
                            a6.i_2.g("BillingClient", "Time out while launching billing flow. Try to reconnect", ex);
                            result = v2.u_2.i;
                            client.s(result);
                            break launch;
                        } catch (Exception ex) {
                            a6.i_2.g("BillingClient", "Exception while launching billing flow. Try to reconnect", ex);
                            result = v2.u_2.h;
                            client.s(result);
                            break launch;
                        }
                        result = v2.u_2.g;
                    }
                }
            }
            if (result.a != 0) {
                DialogUtils.showAlert(activity, R.string.error, R.string.error_purchasing_pro);
                ErrorLogger.getInstance().logError("Error in launchBillingFlow() / response code: " + result.a + " / message: " + result.b);
            }
        } else {
            DialogUtils.showAlert(activity, R.string.error, R.string.error_purchasing_pro);
            ErrorLogger.getInstance().logError("Error in launchBillingFlow() / PRO version product details not yet fetched!");
        }
    }

    public final void e(v2.e_2 billingResult) {
        if (billingResult.a == 0) {
            retryDelayMs = 1000;
            productsLoaded = true;

            v2.h_2.b_2.a_2 productBuilder = new v2.h_2.b_2.a_2();
            String productId = productBuilder.a = context.getString(R.string.iab_sku);
            productBuilder.b = "inapp";
            if (productId == null) {
                throw new IllegalArgumentException("Product id must be provided.");
            }
            v2.h_2.b_2 product = new v2.h_2.b_2(productBuilder);
            int ignoredListField = i_2.q;
            n_2 productList = new n_2<>(product);
            v2.h_2.a_2 paramsBuilder = new v2.h_2.a_2();
            if (productList.isEmpty()) {
                throw new IllegalArgumentException("Product list cannot be empty.");
            }
            HashSet<String> hashSet = new HashSet<>();
            o_2 productIterator = productList.g_5();
            while (true) {
                j_2 singleIterator = (j_2) productIterator;
                // the flag is set once the single element has been returned
                if (singleIterator.p) {
                    break;
                }
                v2.h_2.b_2 item = (v2.h_2.b_2) singleIterator.next();
                if (!"play_pass_subs".equals(item.b)) {
                    hashSet.add(item.b);
                }
            }
            if (hashSet.size() > 1) {
                throw new IllegalArgumentException("All products should be of the same product type.");
            }
            paramsBuilder.a = u_2.n(productList);
            v2.h_2 queryParams = new v2.h_2(paramsBuilder);
            ProductDetailsListener responseListener = new ProductDetailsListener(this);
            v2.b_2 client = billingClient;
            if (!client.p()) {
                responseListener.onProductDetailsResponse(v2.u_2.h, new ArrayList());
            } else if (!client.p) {
                a6.i_2.f("BillingClient", "Querying product details is not supported.");
                responseListener.onProductDetailsResponse(v2.u_2.m, new ArrayList());
            } else if (client.u(new y_2(client, queryParams, responseListener), 30000L, new z_2(responseListener), client.r()) == null) {
                responseListener.onProductDetailsResponse(client.t(), new ArrayList());
            }

            queryPurchases();
        } else {
            ErrorLogger.getInstance().logError("onBillingSetupFinished() / response code: " + billingResult.a + " / message: " + billingResult.b);
            scheduleRetry();
        }
    }

    public final void queryPurchases() {
        if (productsLoaded) {
            PurchaseUpdateListener listener = new PurchaseUpdateListener(this);
            v2.b_2 client = billingClient;
            if (!client.p()) {
                v2.e_2 result = v2.u_2.h;
                s_2 ignoredEmptyList = u_2.q;
                listener.onPurchasesUpdated(result, a6.b_2.v);
            } else if (TextUtils.isEmpty("inapp")) {
                a6.i_2.f("BillingClient", "Please provide a valid product type.");
                v2.e_2 result = v2.u_2.d;
                s_2 ignoredEmptyList = u_2.q;
                listener.onPurchasesUpdated(result, a6.b_2.v);
            } else if (client.u(new p_2(client, "inapp", listener), 30000L, new m_2(listener, 0), client.r()) == null) {
                v2.e_2 result = client.t();
                s_2 ignoredEmptyList = u_2.q;
                listener.onPurchasesUpdated(result, a6.b_2.v);
            }
        }
    }

    /**
     * Retries the connection to the billing service after {@link #retryDelayMs} milliseconds and
     * doubles that delay for the next attempt, up to a limit of 15 minutes.
     */
    public final void scheduleRetry() {
        new Handler(Looper.getMainLooper()).postDelayed(() -> billingClient.q(this), retryDelayMs);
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

    public final void processPurchases(v2.e_2 billingResult, List<Purchase> purchases, boolean notify) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new PurchasesHandlerTask(this, billingResult, purchases, notify));
    }
}
