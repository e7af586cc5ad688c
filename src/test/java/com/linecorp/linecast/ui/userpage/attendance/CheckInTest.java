package com.linecorp.linecast.ui.userpage.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.linecorp.linecast.Screens;
import com.linecorp.linecast.Taps;
import com.linecorp.live.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import localapi.Accounts;

/** Job 47: the user checks in for the day, gets the first day's coins, and the page then shows the day as attended. */
@RunWith(RobolectricTestRunner.class)
public class CheckInTest {

    @Test
    public void checkingInGrantsTodaysReward() {
        String me = Accounts.login("Mina");
        Activity page = Screens.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("linecast://checkin"))
                .addCategory(Intent.CATEGORY_BROWSABLE));
        Taps.tapText(page, "D1");
        Screens.settle(page);

        assertEquals(110, Accounts.coins(me));
        assertTrue(Screens.texts(page).contains(page.getString(R.string.checkin_description_already)));
    }
}
