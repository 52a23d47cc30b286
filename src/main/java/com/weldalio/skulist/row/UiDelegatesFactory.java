/*
 * Builds one ProductDelegate for each in-app SKU listed by BillingConstants, and routes row
 * binding and button clicks to the delegate keyed by the row's product id. getSkuList filters the
 * delegates by their billing type. If a row's product id has no delegate, the lookup returns null
 * and the call throws.
 */
package com.weldalio.skulist.row;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.weldalio.billing.BillingConstants;
import com.weldalio.billing.BillingProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the row UI delegates, one per SKU, and dispatches row events to them.
 */
public class UiDelegatesFactory {

    private final Map<String, ProductDelegate> uiDelegates = new HashMap<>();

    public UiDelegatesFactory(BillingProvider billingProvider) {
        for (String sku : BillingConstants.getSkuList(BillingClient.ProductType.INAPP))
            uiDelegates.put(sku, new ProductDelegate(billingProvider, sku));
    }

    public final List<String> getSkuList(String type){
        List<String> SkuList = new ArrayList<>();
        // The order follows the HashMap, so it is not the order of BillingConstants' list.
        for (String SKU: uiDelegates.keySet())
            if (uiDelegates.get(SKU).getType().equals(type))
                SkuList.add(SKU);
        return SkuList;
    }

    public void onBindViewHolder(ProductRowData data, RowViewHolder holder, Context ctx) {
        uiDelegates.get(data.getProductId()).onBindViewHolder(data, holder, ctx);
    }

    public void onButtonClicked(ProductRowData data){
        uiDelegates.get(data.getProductId()).onButtonClicked(data);
    }
}
