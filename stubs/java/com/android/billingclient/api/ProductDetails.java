/*
 * STAND-IN for Google Play Billing (com.android.billingclient.api), which no registry here serves:
 * only the members that the app calls. See BillingClient.
 */
package com.android.billingclient.api;

/**
 * Here every product has a one-time offer, never null, unlike Play Billing, which gives null for
 * subscriptions.
 */
public final class ProductDetails {
    public static final class OneTimePurchaseOfferDetails {
        private final String price;

        OneTimePurchaseOfferDetails(String price) {
            this.price = price;
        }

        public String getFormattedPrice() {
            return price;
        }
    }

    private final String id, title, description;
    private final OneTimePurchaseOfferDetails offer;

    ProductDetails(String id, String title, String price, String description) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.offer = new OneTimePurchaseOfferDetails(price);
    }

    public String getProductId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return offer;
    }
}
