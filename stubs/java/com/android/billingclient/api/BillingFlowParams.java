/*
 * STAND-IN for Google Play Billing (com.android.billingclient.api), which no registry here serves:
 * only the members that the app calls. See BillingClient.
 */
package com.android.billingclient.api;

import java.util.List;

/**
 * build keeps only the first entry's product details, while the Play Billing class keeps the whole
 * list.
 */
public final class BillingFlowParams {
    public static final class ProductDetailsParams {
        final ProductDetails details;

        private ProductDetailsParams(ProductDetails details) {
            this.details = details;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            private ProductDetails details;

            public Builder setProductDetails(ProductDetails details) {
                this.details = details;
                return this;
            }

            public ProductDetailsParams build() {
                return new ProductDetailsParams(details);
            }
        }
    }

    final ProductDetails details;

    private BillingFlowParams(ProductDetails details) {
        this.details = details;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private List<ProductDetailsParams> list;

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> list) {
            this.list = list;
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams(list.get(0).details);
        }
    }
}
