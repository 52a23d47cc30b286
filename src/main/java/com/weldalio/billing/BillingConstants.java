package com.weldalio.billing;

import com.android.billingclient.api.BillingClient;

/**
 * In-app product ids are "<dictionary>.<level info>", e.g. "cz.plus".
 */
public final class BillingConstants {
    public static final String LEVEL_BASIC = "basic";
    public static final String LEVEL_PLUS = "plus";

    private static final String[] IN_APP_SKUS = {"cz." + LEVEL_BASIC, "cz." + LEVEL_PLUS};

    private BillingConstants() {
    }

    public static String[] getSkuList(String billingType) {
        return BillingClient.ProductType.INAPP.equals(billingType) ? IN_APP_SKUS : new String[0];
    }

    /**
     * 0 for no level, 1 for basic, 2 for plus.
     */
    public static int getLVL(String levelInfo) {
        if (LEVEL_PLUS.equals(levelInfo)) return 2;
        if (LEVEL_BASIC.equals(levelInfo)) return 1;
        return 0;
    }

    /**
     * The pack id's suffix for an owned level: level 0 (nothing bought) gets the h1 data, basic h2
     * and plus h3, as Utils.getInstalledLVL names them, e.g. "eu" and 2 give "euh3".
     */
    public static String getBase(String abbr, int level) {
        return abbr + "h" + (level + 1);
    }
}
