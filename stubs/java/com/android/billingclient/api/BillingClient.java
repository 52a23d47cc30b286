/*
 * STAND-IN for Google Play Billing (com.android.billingclient.api), which no registry here serves:
 * only the members that the app calls. See BillingClient.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Connects at once, gives product details from a small catalogue, reports what is owned (nothing,
 * unless a test's own call to setOwned says so) and ends every purchase flow without a purchase.
 */
public class BillingClient {
    public static final class ProductType {
        public static final String INAPP = "inapp";
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
    }

    /** Product id, title, price, description. */
    private static final String[][] CATALOGUE = {
            {"cz.basic", "Czech Basic (Dictionary)", "€2.99", "The basic dictionary data."},
            {"cz.plus", "Czech Plus (Dictionary)", "€5.99", "The full dictionary data with samples."}};
    private static final Set<String> owned = new HashSet<>();
    /** The products whose purchase flow was launched, in order. */
    public static final List<String> launched = new ArrayList<>();

    /** For tests only: marks a product owned, or not. */
    public static void setOwned(String productId, boolean isOwned) {
        if (isOwned) owned.add(productId);
        else owned.remove(productId);
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener l) {
        List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product p : params.products)
            for (String[] c : CATALOGUE)
                if (c[0].equals(p.id) && ProductType.INAPP.equals(p.type))
                    details.add(new ProductDetails(c[0], c[1], c[2], c[3]));
        l.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK), details);
    }

    public void queryPurchasesAsync(String productType, PurchasesResponseListener l) {
        List<Purchase> purchases = new ArrayList<>();
        for (String id : owned)
            purchases.add(new Purchase(id));
        l.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), purchases);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        launched.add(params.details.getProductId());
        listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
        return new BillingResult(BillingResponseCode.OK);
    }
}
