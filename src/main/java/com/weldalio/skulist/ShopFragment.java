/*
 * Builds the shop list from what the billing manager knows at the moment the view is made: a
 * header row with the engine's buy label, followed by one row per loaded product. The rows go to
 * SkusAdapter, whose UiManager uses the provider to bind prices and start purchases.
 */
package com.weldalio.skulist;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.weldalio.Dict;
import com.weldalio.billing.BillingProvider;
import com.weldalio.skulist.row.ProductRowData;
import com.weldalio.skulist.row.UiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The shop: a header row, then one row per in-app product. The context must implement
 * BillingProvider.
 */
public class ShopFragment extends Fragment {
    private Context ctx;

    public ShopFragment() {}

    public ShopFragment(Context ctx) {
        this.ctx = ctx;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView recyclerView = new RecyclerView(inflater.getContext());
        // A fragment made through the no-argument constructor has no context and shows an empty
        // list.
        if (ctx != null) {
            // The cast throws ClassCastException if the context does not implement
            // BillingProvider.
            BillingProvider provider = (BillingProvider) ctx;
            SkusAdapter adapter = new SkusAdapter();
            adapter.setUiManager(new UiManager(adapter, provider));
            List<ProductRowData> rows = new ArrayList<>();
            rows.add(new ProductRowData(Dict.getString(ctx, Dict.IDS_OPT_BUY)));
            // Only products whose details have already arrived are listed; before the details
            // query answers, only the header row is shown.
            for (ProductDetails details : provider.getViewController().getProductDetails())
                rows.add(new ProductRowData(details, SkusAdapter.TYPE_NORMAL, BillingClient.ProductType.INAPP));
            adapter.updateData(rows, ctx);
            recyclerView.setLayoutManager(new LinearLayoutManager(ctx));
            recyclerView.setAdapter(adapter);
        }
        return recyclerView;
    }
}
