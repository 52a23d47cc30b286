package com.weldalio.skulist.row;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.weldalio.billing.BillingConstants;
import com.weldalio.billing.BillingProvider;
import com.weldalio.handylex.R;

/**
 * The UI delegate for an in-app product row. Shows the owned state and the icon
 * matching the product level, and handles clicks on the row button.
 */
public class ProductDelegate extends UiManagingDelegate {

    public String SKU_ID;

    public ProductDelegate(BillingProvider billingProvider, String SKU){
        super(billingProvider);
        SKU_ID = SKU;
    }

    public void onBindViewHolder(ProductRowData data, RowViewHolder holder, Context ctx) {
        super.onBindViewHolder(data, holder);
        holder.button.setText(mBillingProvider.isProductOwned(SKU_ID) ? R.string.button_own : R.string.button_buy);
        // SKU ids are split as "<dictionary>.<level info>". An id without a dot makes index 1
        // throw, and any further segments are ignored.
        String dictInfo = SKU_ID.split("\\.")[1];
        String dictID = SKU_ID.split("\\.")[0];
        // Level 1 or 2 loads a mipmap named after the dictionary part, e.g. "ab.x" at level 2
        // loads "ab_plus_icon". Other levels leave whatever icon the recycled holder had.
        switch (BillingConstants.getLVL(dictInfo)){
            case 0:
                break;
            case 1:
                holder.skuIcon.setImageResource(ctx.getResources().getIdentifier(dictID+"_basic_icon", "mipmap", ctx.getPackageName()));
                break;
            case 2:
                holder.skuIcon.setImageResource(ctx.getResources().getIdentifier(dictID+"_plus_icon", "mipmap", ctx.getPackageName()));
                break;
        }


    }

    @Override
    public void onButtonClicked(ProductRowData data) {
        // Owned products only show a toast. Anything else, including null data, goes to the base
        // purchase path.
        if (data != null && mBillingProvider.isProductOwned(SKU_ID)) {
            showAlreadyPurchasedToast();
        } else {
            // The default behaviour is to make a purchase.
            super.onButtonClicked(data);
        }
    }

    @Override
    public String getType() {
        return BillingClient.ProductType.INAPP;
    }
}
