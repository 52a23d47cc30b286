/*
 * STAND-IN for Google Play Billing (com.android.billingclient.api), which no registry here serves:
 * only the members that the app calls. See BillingClient.
 */
package com.android.billingclient.api;

public final class BillingResult {
    private final int code;

    BillingResult(int code) {
        this.code = code;
    }

    public int getResponseCode() {
        return code;
    }
}
