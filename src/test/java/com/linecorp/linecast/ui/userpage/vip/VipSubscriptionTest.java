/*
 * Walks the VIP page: the plan price, the privileges screen opened from a benefit header, and a
 * purchase attempt that ends in an error dialog. The last check asks the server directly, with the
 * access token from sign-in, whether the user's VIP status stayed inactive.
 */
package com.linecorp.linecast.ui.userpage.vip;

import static org.junit.Assert.assertEquals;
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
import org.robolectric.shadows.ShadowDialog;

/** Job 44: the VIP page shows the membership's plan and privileges; a store purchase left unpaid grants no VIP. */
@RunWith(RobolectricTestRunner.class)
public class VipSubscriptionTest {

    @Test
    public void plansAndPrivilegesShowAndAnUnpaidPurchaseGrantsNoVip() {
        String token = TestAccounts.signIn("Mina").getAsJsonObject("authTokenInfo").get("accessToken").getAsString();
        Activity vip = Screens.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("linecast://mypage/vip"))
                .addCategory(Intent.CATEGORY_BROWSABLE));
        // The price is formatted into the membership price string, so the whole localized sentence
        // is compared.
        assertTrue(Screens.texts(vip).contains(vip.getString(R.string.liveglobal_vip_desc_membershipprice, "$4.99")));

        // Tapping the free coins header opens VipPrivilegeActivity; its disclaimer text shows that
        // the privileges content loaded.
        Taps.tapText(vip, vip.getString(R.string.liveglobal_vipbenefits_header_freecoins));
        Activity privileges = Screens.launch(Screens.settle(vip));
        assertEquals(VipPrivilegeActivity.class, privileges.getClass());
        assertTrue(Screens.texts(privileges).contains(vip.getString(R.string.liveglobal_vipbenefits_desc_coindistributiondisclaimer)));

        // The buy tap is made on the VIP activity, not on the privileges one.
        Taps.tap(vip.findViewById(R.id.buyContainer));
        Screens.settle(vip);

        // the store stand-in never charges: the purchase fails and the user is no VIP
        assertTrue(Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(vip.getString(R.string.preview_error_cms_certification)));
        // A GET with no body; the status comes from the server, so this check does not rest on
        // what the page shows.
        assertEquals("INACTIVE", TestAccounts.call("GET", "VIPSystem/getUserInfo", token, null).get("status").getAsString());
    }
}
