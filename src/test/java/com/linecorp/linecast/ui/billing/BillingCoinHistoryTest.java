/*
 * Gives one gift from Mina's account, opens the coin screen from its link, and checks the balance
 * text and the rows of the bought and spent history tabs.
 */
package com.linecorp.linecast.ui.billing;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;

import com.linecorp.linecast.Screens;
import com.linecorp.linecast.Taps;
import com.linecorp.linecast.TestAccounts;
import com.linecorp.live.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import localapi.Accounts;

/** Job 43: the coin screen shows the balance, the coins received and the coins spent, as the server holds them. */
@RunWith(RobolectricTestRunner.class)
public class BillingCoinHistoryTest {

    @Test
    public void coinScreenShowsBalanceAndBothHistories() {
        String me = Accounts.login("Mina");
        Accounts.gift(me, TestAccounts.user("Joon", "JP")[0], "Rose for Joon", 10);

        Activity coins = Screens.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("linecast://settings/coin"))
                .addCategory(Intent.CATEGORY_BROWSABLE));

        // Login leaves Mina with 100 coins, as BillingCoinListTest also asserts, and the 10-coin
        // gift brings the balance to 90.
        assertTrue(Screens.texts(coins).contains("90"));
        // Each history tab is a fragment of its own, found in the coin activity, and its rows are
        // read from that fragment's view.
        List<String> charged = rows(Taps.fragment(coins, BillingCoinHistoryBuyFragment.class).getView());
        List<String> used = rows(Taps.fragment(coins, BillingCoinHistoryUseFragment.class).getView());
        assertTrue(charged.toString(), charged.contains("Sign-up bonus"));
        assertTrue(used.toString(), used.contains("Rose for Joon"));
    }

    /**
     * Reads the texts of the rows in a tab's recycler_view list.
     */
    private static List<String> rows(android.view.View tab) {
        return Taps.rowTexts((RecyclerView) tab.findViewById(R.id.recycler_view));
    }
}
