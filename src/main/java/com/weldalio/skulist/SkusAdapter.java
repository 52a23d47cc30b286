/*
 * Feeds product rows to a RecyclerView. updateData stores the list and a context, while creating
 * and binding row views is handed to the UiManager. setUiManager must be called before the list is
 * shown, because onCreateViewHolder and onBindViewHolder use the manager without a null check.
 * getData also makes the adapter a RowDataProvider from which a UiManager can read rows back.
 * Until a list arrives the adapter reports zero rows.
 */
package com.weldalio.skulist;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.IntDef;
import androidx.recyclerview.widget.RecyclerView;

import com.weldalio.skulist.row.ProductRowData;
import com.weldalio.skulist.row.RowDataProvider;
import com.weldalio.skulist.row.RowViewHolder;
import com.weldalio.skulist.row.UiManager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public class SkusAdapter extends RecyclerView.Adapter<RowViewHolder> implements RowDataProvider {
    /**
     * Simple annotation interface indicating the possible row types handled by this adapter.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({TYPE_HEADER, TYPE_NORMAL})
    public @interface RowTypeDef {}
    /**
     * Define a header row's view type.
     */
    public static final int TYPE_HEADER = 0;
    /**
     * Define a normal row's view type.
     */
    public static final int TYPE_NORMAL = 1;

    private UiManager mUiManager;

    /**
     * This is the context from the last updateData call, and it is passed to every bind so that
     * delegates can look up resources.
     */
    private Context ctx;
    private List<ProductRowData> mListData = null;

    void setUiManager (UiManager uiManager) {
        mUiManager = uiManager;
    }

    /**
     * Replaces the rows data with the given list and notifies subscribers of the change.
     */
    void updateData(List<ProductRowData> listData, Context ctx) {
        this.ctx = ctx;
        mListData = listData;
        // This is a full refresh in which every visible row is rebound, with no per-item diff.
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The header fallback for a null list is not reached through RecyclerView, since
        // getItemCount is then 0. Otherwise each row chooses a header or normal layout itself.
        return mListData == null ? TYPE_HEADER : mListData.get(position).getRowType();
    }

    @Override
    public RowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return mUiManager.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RowViewHolder holder, int position) {
        mUiManager.onBindViewHolder(getData(position), holder, ctx);
    }

    @Override
    public int getItemCount() {
        return mListData == null ? 0 : mListData.size();
    }

    @Override
    public ProductRowData getData(int position) {
        // Returns null when no list is set, and UiManager skips null rows both on bind and on
        // click.
        return mListData == null ? null : mListData.get(position);
    }

}
