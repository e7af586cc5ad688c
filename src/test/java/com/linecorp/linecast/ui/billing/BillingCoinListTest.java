package com.linecorp.linecast.ui.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.linecorp.linecast.Screens;
import com.linecorp.linecast.Taps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import localapi.Accounts;

/**
 * Job 42: the user picks a coin pack; the order is reserved on the server, but the store stand-in
 * answers unpaid, so the purchase does not complete and no coins are granted.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingCoinListTest {

    @Test
    public void anUnpaidPurchaseGrantsNoCoins() {
        String me = Accounts.login("Mina");
        Activity store = Screens.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("linecast://mypage/charge"))
                .addCategory(Intent.CATEGORY_BROWSABLE));
        assertEquals(BillingCoinListActivity.class, store.getClass());

        Taps.tapText(store, "550");
        Screens.settle(store);

        assertEquals(Collections.singletonList("coin_550 CANCELLED"), Accounts.reservations(me));
        assertEquals(100, Accounts.coins(me));
    }
}
