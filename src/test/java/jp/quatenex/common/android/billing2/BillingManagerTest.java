/*
 * Checks the purchase path of BillingManager under Robolectric. A purchase asked for under a shop
 * name with no registered handler gives one failed result at once. A purchase through a registered
 * handler also ends in a failed result, checked once the main looper has run.
 */
package jp.quatenex.common.android.billing2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.quatenex.common.android.billing.GoogleBillingPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The coin shop's purchase path: without a shop handler, or without a store that bills, nothing is paid. */
@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {

    @Test
    public void aPurchaseEndsUnpaid() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // as LineCastApp sets billing up
        GoogleBillingPlugin.init();
        BillingManager.init(activity);
        List<BillingResult> results = new ArrayList<>();

        OrderInfo order = new OrderInfo();
        order.pg = Store.GOOGLE;
        order.productId = "coin_100";
        order.locale = Locale.US;
        order.returnParam = "coins";

        // No handler is registered under this name yet, and the result is already in the list when
        // purchase returns; its returnParam must come back unchanged.
        BillingManager.purchase(activity, results::add, "no such shop", order);
        assertEquals(1, results.size());
        assertFalse(results.get(0).success);
        assertEquals("coins", results.get(0).returnParam);

        // The handler turns the order into a reservation and always answers status 0 with a fixed
        // order id.
        BillingManager.registerHandler("coin shop", info -> {
            ReservationResult reserved = new ReservationResult();
            reserved.status = 0;
            reserved.orderId = "order-1";
            return reserved;
        });
        BillingManager.purchase(activity, results::add, "coin shop", order);
        // Runs the tasks queued on the main looper, so a result delivered through it is in the
        // list before the count is checked.
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, results.size());
        assertFalse(results.get(1).success);
    }
}
