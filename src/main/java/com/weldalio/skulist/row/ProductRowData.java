/*
 * Carries one row's data: either a header row built from a title alone, or a product row that
 * wraps ProductDetails with its row type and billing type. Every product accessor reads from
 * details, so calling one on a header row, where details is null, throws.
 */
package com.weldalio.skulist.row;

import com.android.billingclient.api.ProductDetails;
import com.weldalio.skulist.SkusAdapter;

/**
 * Class having basic UI data to bind any sort of SKU row within various layouts.
 */
public class ProductRowData {

    private int type;
    private String billingType;
    private ProductDetails details;
    private String title;

    public ProductRowData(ProductDetails details, @SkusAdapter.RowTypeDef int type, String billingType) {

        this.type = type;
        this.billingType = billingType;
        this.details = details;
    }

    public ProductRowData(String title) {

        this.title = title;
        // No details or billing type are set here, so getProductId, getPrice and getDescription
        // must not be called on header rows.
        this.type = SkusAdapter.TYPE_HEADER;
    }


    public String getProductId() {
        return details.getProductId();
    }

    public String getTitle() {
        // Header rows return their own title. Product titles are cut before the first " (", so
        // "Gold (Shop)" becomes "Gold".
        if (type==SkusAdapter.TYPE_HEADER)
            return title;
        else
            return details.getTitle().split(" \\(")[0];
    }

    public String getPrice() {

        return details.getOneTimePurchaseOfferDetails().getFormattedPrice();
    }


    public String getDescription() {
        return details.getDescription();
    }

    @SkusAdapter.RowTypeDef
    public int getRowType() {
        return type;
    }

    /**
     * Returns the billing product type of this row.
     */
    public String getSkuType() {
        return billingType;
    }

    public ProductDetails getDetails(){
        return details;
    }
}
