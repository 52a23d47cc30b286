/*
 * Checks the shop screen (menu index 7) against the billing client's catalogue. Row 0 is the
 * heading, and each following row gives button text, title, price and description, with the title
 * shown without its bracketed part. Buy on a product that is not owned launches the flow; that
 * flow ends cancelled, so nothing becomes owned and the ownership level for cz stays 0. If cz.plus
 * is marked owned before start, its button reads Own, a click shows a toast instead of a flow, and
 * the level for cz is 2.
 */
package com.weldalio.handylex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

/** Job 12: the shop lists the products from the billing client and starts purchases. */
public class ShopTest extends AppTest {
    private View row(MainActivity activity, int i) {
        // Rows are taken from the RecyclerView's layout manager, which finds only rows that are
        // laid out.
        return ((RecyclerView) shown(activity).getView()).getLayoutManager().findViewByPosition(i);
    }

    @Test
    public void listsProductsAndBuyStartsPurchase() throws Exception {
        installData();
        MainActivity activity = start();
        menu(activity, 7);

        assertEquals(Arrays.asList("Shop"), texts(row(activity, 0)));
        assertEquals(Arrays.asList("Buy", "Czech Basic", "€2.99", "The basic dictionary data."), texts(row(activity, 1)));
        assertEquals(Arrays.asList("Buy", "Czech Plus", "€5.99", "The full dictionary data with samples."),
                texts(row(activity, 2)));
        assertEquals(R.mipmap.cz_plus_icon, shadowOf(((ImageView) row(activity, 2).findViewById(R.id.sku_icon))
                .getDrawable()).getCreatedFromResId());
        row(activity, 1).findViewById(R.id.state_button).performClick();
        assertEquals(Collections.singletonList("cz.basic"), BillingClient.launched);
        assertFalse(activity.isProductOwned("cz.basic"));
        assertEquals(0, activity.getViewController().getProductOwnershipLVL("cz"));
    }

    @Test
    public void ownedProductShowsOwnAndToast() throws Exception {
        // Ownership is static in the billing client, so it is set before the activity starts and
        // the shop sees cz.plus as owned from its first query.
        BillingClient.setOwned("cz.plus", true);
        installData();
        MainActivity activity = start();
        menu(activity, 7);

        assertEquals("Buy", texts(row(activity, 1)).get(0));
        assertEquals("Own", texts(row(activity, 2)).get(0));
        row(activity, 2).findViewById(R.id.state_button).performClick();
        assertTrue(BillingClient.launched.isEmpty());
        assertEquals(activity.getString(R.string.alert_already_purchased), ShadowToast.getTextOfLatestToast());
        assertEquals(2, activity.getViewController().getProductOwnershipLVL("cz"));
    }
}
