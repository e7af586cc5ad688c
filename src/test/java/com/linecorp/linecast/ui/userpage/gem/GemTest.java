package com.linecorp.linecast.ui.userpage.gem;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.linecorp.linecast.Screens;
import com.linecorp.linecast.Taps;
import com.linecorp.linecast.TestAccounts;
import com.linecorp.live.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 46: the gem rewards page shows the gems the user earned with the coins spent this month. */
@RunWith(RobolectricTestRunner.class)
public class GemTest {

    @Test
    public void rewardsPageShowsThisMonthsGems() {
        String token = TestAccounts.signIn("Mina").getAsJsonObject("authTokenInfo").get("accessToken").getAsString();
        for (String gold : new String[] {"701", "701", "702"}) { // 30 + 30 + 20 coins spent in the shop
            JsonObject buy = new JsonObject();
            buy.addProperty("packageId", gold);
            TestAccounts.call("POST", "itemShop/purchase", token, buy);
        }

        Activity page = Screens.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("linecast://mypage/gem/rewards"))
                .addCategory(Intent.CATEGORY_BROWSABLE));

        View rewards = Taps.fragment(page, GemRewardsFragment.class).getView();
        // 80 coins at 30 coins a gem: 2 gems
        assertEquals("2", ((TextView) rewards.findViewById(R.id.gemLevel)).getText().toString());
        assertEquals("80", ((TextView) rewards.findViewById(R.id.currentCoinText)).getText().toString());
    }
}
