/*
 * STAND-IN for Google Play Billing (com.android.billingclient.api), which no registry here serves:
 * only the members that the app calls. See BillingClient.
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult result);
    void onBillingServiceDisconnected();
}
