/*
 * Opens the user level page by link after a gift has been sent, so the server has spending to work
 * the level out from. It then checks the level text and the gift task shown in the level fragment.
 */
package com.linecorp.linecast.ui.userpage.userlevel;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.linecorp.linecast.Screens;
import com.linecorp.linecast.Taps;
import com.linecorp.linecast.TestAccounts;
import com.linecorp.live.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import localapi.Accounts;

/** Job 48: the user opens their level page and sees the level the server reckons from the coins they spent. */
@RunWith(RobolectricTestRunner.class)
public class UserLevelTest {

    @Test
    public void levelPageShowsTheUsersLevel() {
        String me = Accounts.login("Mina");
        // The gift recorded here is the spending that the level page is expected to turn into
        // level 3.
        Accounts.gift(me, TestAccounts.user("Joon", "JP")[0], "Cake", 50);

        Activity page = Screens.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("linecast://mypage/level/user"))
                .addCategory(Intent.CATEGORY_BROWSABLE));
        // Layout, then settle: the fragment's views are laid out and its load is run before their
        // texts are read.
        Taps.layout(page);
        Screens.settle(page);

        List<String> texts = Taps.texts(Taps.fragment(page, LevelFragment.class).getView());
        assertTrue(texts.toString(), texts.contains(page.getString(R.string.liveglobal_mylevels_desc_level, "3")));
        assertTrue(texts.toString(), texts.contains("Send gifts to streamers"));
    }
}
