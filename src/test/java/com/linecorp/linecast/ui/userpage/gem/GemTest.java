package com.linecorp.linecast.ui.userpage.gem;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.linecorp.linecast.Screens;
import com.linecorp.linecast.Taps;
import com.linecorp.live.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import localapi.Accounts;

/** Job 46: the gem rewards page shows the gems the user earned with the coins spent this month. */
@RunWith(RobolectricTestRunner.class)
public class GemTest {

    @Test
    public void rewardsPageShowsThisMonthsGems() {
        String me = Accounts.login("Mina");
        Accounts.gift(me, Accounts.create("Joon"), "Cake", 70);

        Activity page = Screens.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("linecast://mypage/gem/rewards"))
                .addCategory(Intent.CATEGORY_BROWSABLE));

        View rewards = Taps.fragment(page, GemRewardsFragment.class).getView();
        // 70 coins at 30 coins a gem: 2 gems, 20 coins toward the third
        assertEquals("2", ((TextView) rewards.findViewById(R.id.gemLevel)).getText().toString());
        assertEquals("70", ((TextView) rewards.findViewById(R.id.currentCoinText)).getText().toString());
    }
}
