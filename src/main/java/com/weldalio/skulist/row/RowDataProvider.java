package com.weldalio.skulist.row;

/**
 * Provides rows to be adapted for rendering.
 */
public interface RowDataProvider {
    /**
     * May return null, so callers must check before use.
     */
    ProductRowData getData(int position);


}
