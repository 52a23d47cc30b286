package com.weldalio.billing;

/**
 * What the shop's rows ask of the screen that shows them.
 */
public interface BillingProvider {
    BillingManager getViewController();

    boolean isProductOwned(String sku);
}
