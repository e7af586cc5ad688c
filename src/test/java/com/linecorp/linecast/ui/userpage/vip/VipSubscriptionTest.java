package com.linecorp.linecast.ui.userpage.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.linecorp.linecast.Screens;
import com.linecorp.linecast.Taps;
import com.linecorp.linecast.TestAccounts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 44: the VIP link opens the membership screen with the subscription the server offers the user; a tap on a
 * privilege opens its details.
 */
@RunWith(RobolectricTestRunner.class)
public class VipSubscriptionTest {

    @Test
    public void vipLinkShowsTheOfferAndAPrivilegeOpensItsDetails() {
        TestAccounts.signIn("Mina");

        Activity vip = Screens.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("linecast://mypage/vip"))
                .addCategory(Intent.CATEGORY_BROWSABLE));

        assertEquals(VipSubscriptionActivity.class, vip.getClass());
        assertTrue(Screens.texts(vip).toString(), Screens.texts(vip).contains("Purchase membership"));
        assertTrue(Screens.texts(vip).toString(), Screens.texts(vip).contains("Membership price: $9.99"));

        Taps.tapText(vip, "Free coins");
        Activity details = Screens.launch(Screens.settle(vip));

        assertEquals(VipPrivilegeActivity.class, details.getClass());
    }
}
