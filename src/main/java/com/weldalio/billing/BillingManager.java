/*
 * Owns one billing client for the activity. Once the connection is set up, it asks for the details
 * of the in-app products listed in BillingConstants and for the purchases already made. Purchase
 * results, from that first query and from purchases started by initiatePurchaseFlow, arrive in
 * onPurchasesUpdated and are kept as owned product ids, which isProductOwned and
 * getProductOwnershipLVL read. Both queries answer asynchronously, so until they do, the owned set
 * and the details list are empty.
 */
package com.weldalio.billing;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Connects the billing client, keeps the details of the in-app products and what the user owns,
 * and starts purchases.
 */
public class BillingManager implements PurchasesUpdatedListener {
    private final Activity activity;
    private final BillingClient billingClient;
    /**
     * Product ids seen in purchases; ids are only added, never removed, while this manager lives.
     */
    private final Set<String> owned = new HashSet<>();
    /**
     * Starts empty rather than null, so callers such as the shop can iterate it before the details
     * query answers.
     */
    private List<ProductDetails> productDetails = Collections.emptyList();

    public BillingManager(Activity activity) {
        this.activity = activity;
        billingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    queryProductDetails();
                    // The purchases query reuses onPurchasesUpdated as its callback, so products
                    // already owned are recorded the same way as fresh purchases.
                    billingClient.queryPurchasesAsync(BillingClient.ProductType.INAPP, BillingManager.this::onPurchasesUpdated);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    private void queryProductDetails() {
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (String sku : BillingConstants.getSkuList(BillingClient.ProductType.INAPP))
            products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(sku)
                    .setProductType(BillingClient.ProductType.INAPP).build());
        billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(products).build(),
                (result, details) -> {
                    // On any other response code the earlier list is kept.
                    if (result.getResponseCode() == BillingClient.BillingResponseCode.OK)
                        productDetails = details;
                });
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // Every product id of each listed purchase is added; a failed result or a null list
        // changes nothing.
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null)
            for (Purchase p : purchases)
                owned.addAll(p.getProducts());
    }

    public List<ProductDetails> getProductDetails() {
        return productDetails;
    }

    public boolean isProductOwned(String sku) {
        return owned.contains(sku);
    }

    /**
     * The highest level among the owned products of dictionary, 0 when none is owned.
     */
    public int getProductOwnershipLVL(String dictionary) {
        int level = 0;
        // The dot in the prefix keeps out dictionaries whose abbreviation merely starts the same
        // way. For "cz" and an owned "cz.plus", the suffix "plus" gives 2, and owning both basic
        // and plus still gives 2.
        for (String sku : owned)
            if (sku.startsWith(dictionary + "."))
                level = Math.max(level, BillingConstants.getLVL(sku.substring(dictionary.length() + 1)));
        return level;
    }

    public void initiatePurchaseFlow(ProductDetails details) {
        BillingFlowParams.ProductDetailsParams params = BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(details).build();
        // The outcome of the flow comes back through onPurchasesUpdated, since this manager is the
        // client's purchases listener.
        billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(params)).build());
    }

    public Activity getContext() {
        return activity;
    }
}
