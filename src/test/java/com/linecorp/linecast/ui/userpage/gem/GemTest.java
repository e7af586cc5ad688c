/*
 * Checks the gem rewards page and the transfer link. The first test has Mina make shop purchases
 * on the server before she signs in, so the rewards page opens with this month's spending already
 * counted. The second test hands a link straight to PageNavigator from the main screen and reads
 * the browser intent that Screens.settle returns.
 */
package com.linecorp.linecast.ui.userpage.gem;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.linecorp.linecast.Screens;
import com.linecorp.linecast.Taps;
import com.linecorp.linecast.TestAccounts;
import com.linecorp.linecast.TestLineCastApp;
import com.linecorp.linecast.ui.PageNavigator;
import com.linecorp.live.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * Job 46: the gem rewards page shows the gems of the coins spent this month and the rebate tiers; the income
 * history opens in the browser.
 */
@RunWith(RobolectricTestRunner.class)
public class GemTest {

    @Test
    public void rewardsPageShowsThisMonthsGems() {
        // The second element of the array is what TestAccounts.call takes to act as this user; the
        // sign-in comes only after the purchases.
        String[] mina = TestAccounts.user("Mina", "JP");
        for (String gold : new String[] {"701", "701", "702"}) { // 30 + 30 + 20 coins spent in the shop
            JsonObject buy = new JsonObject();
            buy.addProperty("packageId", gold);
            TestAccounts.call("POST", "itemShop/purchase", mina[1], buy);
        }
        TestAccounts.signIn(mina, "Mina");

        Activity page = Screens.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("linecast://mypage/gem/rewards"))
                .addCategory(Intent.CATEGORY_BROWSABLE));

        // Whole gems only: 80 divided by 30 is 2, with 20 left over.
        View rewards = Taps.fragment(page, GemRewardsFragment.class).getView();
        // 80 coins at 30 coins a gem: 2 gems
        assertEquals("2", ((TextView) rewards.findViewById(R.id.gemLevel)).getText().toString());
        // The coin text shows the whole amount spent, 80, not the 20 left after whole gems.
        assertEquals("80", ((TextView) rewards.findViewById(R.id.currentCoinText)).getText().toString());
        // the rebate tiers of the server's gem membership: 1, 3 and 5 or more gems
        View tiers = rewards.findViewById(R.id.rebateContainer);
        Taps.shown(tiers);
        // Each tier adds two lines, its gem count and its bonus rate, in order; the last tier uses
        // the or-more wording.
        assertEquals(Arrays.asList(
                page.getString(R.string.liveglobal_gems_desc_gems, "1"), page.getString(R.string.liveglobal_gems_desc_bonusrate, "1"),
                page.getString(R.string.liveglobal_gems_desc_gems, "3"), page.getString(R.string.liveglobal_gems_desc_bonusrate, "3"),
                page.getString(R.string.liveglobal_gems_desc_gemsormore, "5"), page.getString(R.string.liveglobal_gems_desc_bonusrate, "5")),
                Taps.texts(tiers));
    }

    @Test
    public void transferLinkOpensTheCashOutHistoryInTheBrowser() {
        // The user id from the sign-in response has to appear in the browser URL as the userId
        // parameter.
        String me = TestAccounts.signIn("Joon").getAsJsonObject("authTokenInfo").get("userId").getAsString();

        Activity main = Screens.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));

        // The link is handed to PageNavigator directly instead of launched, so the main activity
        // handles it and starts the browser.
        PageNavigator.handleUri((FragmentActivity) main, Uri.parse("linecast://mypage/transfer"));
        Intent browser = Screens.settle(main);
        // The expected URL starts with the test server's own base url, so the page has to build it
        // from the configured server.
        assertEquals(TestLineCastApp.server().url() + "cashout/income_history?userId=" + me, browser.getDataString());
    }
}
