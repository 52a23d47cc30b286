package com.weldalio.skulist.row;

import android.widget.Toast;

import com.weldalio.billing.BillingProvider;
import com.weldalio.handylex.R;

/**
 * Base of the row delegates: binds the price and description, and by default starts the purchase
 * of the row's product.
 */
public abstract class UiManagingDelegate {

    protected final BillingProvider mBillingProvider;

    public UiManagingDelegate(BillingProvider billingProvider) {
        mBillingProvider = billingProvider;
    }

    public void onBindViewHolder(ProductRowData data, RowViewHolder holder) {
        holder.price.setText(data.getPrice());
        holder.description.setText(data.getDescription());
    }

    public void onButtonClicked(ProductRowData data) {
        mBillingProvider.getViewController().initiatePurchaseFlow(data.getDetails());
    }

    protected void showAlreadyPurchasedToast() {
        Toast.makeText(mBillingProvider.getViewController().getContext(), R.string.alert_already_purchased,
                Toast.LENGTH_SHORT).show();
    }

    public abstract String getType();
}
