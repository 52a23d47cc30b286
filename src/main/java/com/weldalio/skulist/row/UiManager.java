/*
 * Creates and binds row views and receives their button clicks. Each RowViewHolder it creates gets
 * this manager as its click listener. A clicked position is turned back into row data through the
 * RowDataProvider and, like product-row binding, forwarded to the UiDelegatesFactory built in the
 * constructor. Header rows only get their title set.
 */
package com.weldalio.skulist.row;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weldalio.billing.BillingProvider;
import com.weldalio.handylex.R;
import com.weldalio.skulist.SkusAdapter;

/**
 * The row view's UI manager, using one global
 * interface for click events between different types of SKU rows.
 * Basically SKU UI is the same but when state changes, the behavior is different.
 */
public class UiManager implements RowViewHolder.OnButtonClickListener {

    private final RowDataProvider mRowDataProvider;
    private final UiDelegatesFactory mDelegatesFactory;

    public UiManager(RowDataProvider dataProvider, BillingProvider billingProvider) {
        mRowDataProvider = dataProvider;
        mDelegatesFactory = new UiDelegatesFactory(billingProvider);
    }

    public UiDelegatesFactory getDelegatesFactory() {
        return mDelegatesFactory;
    }

    public final RowViewHolder onCreateViewHolder(ViewGroup parent, @SkusAdapter.RowTypeDef final int viewType) {
        View itemView;
        if (viewType == SkusAdapter.TYPE_HEADER)
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.sku_details_row_header, parent, false);
        else
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.sku_details_row, parent, false);
        // Header views get the listener too, but RowViewHolder attaches it only when the layout
        // has a state_button.
        return new RowViewHolder(itemView, UiManager.this);
    }

    public void onBindViewHolder(ProductRowData data, RowViewHolder holder, Context ctx) {
        // A null row arrives when the provider has no list yet.
        if (data == null)
            return;
        holder.title.setText(data.getTitle());
        // Header rows have no ProductDetails, so they must not reach the delegates, which look
        // rows up by product id.
        if (data.getRowType() != SkusAdapter.TYPE_HEADER)
            mDelegatesFactory.onBindViewHolder(data, holder, ctx);
    }

    @Override
    public void onButtonClicked(int position) {
        ProductRowData data = mRowDataProvider.getData(position);
        if (data != null ) {
            mDelegatesFactory.onButtonClicked(data);
        }
    }

}
