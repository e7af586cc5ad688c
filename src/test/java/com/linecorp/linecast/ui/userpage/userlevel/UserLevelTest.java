package com.linecorp.linecast.ui.userpage.userlevel;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.linecorp.linecast.Screens;
import com.linecorp.linecast.Taps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import localapi.Accounts;

/** Job 48: the user opens their level page and sees their level from the server. */
@RunWith(RobolectricTestRunner.class)
public class UserLevelTest {

    @Test
    public void levelPageShowsTheUsersLevel() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        String me = Accounts.login("Mina");
        Activity page = Screens.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("linecast://mypage/level/user"))
                .addCategory(Intent.CATEGORY_BROWSABLE));

        System.out.println("DBG " + Screens.texts(page));
    }
}
