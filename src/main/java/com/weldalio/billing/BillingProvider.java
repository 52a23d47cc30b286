package com.weldalio.billing;

/**
 * What the shop's rows ask of the screen that shows them.
 */
public interface BillingProvider {
    BillingManager getBillingManager();

    boolean isProductOwned(String sku);
}
