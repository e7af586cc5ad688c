/*
 * Checks the profile's social media page. A YouTube profile stored on the server for the signed-in
 * user must be shown with its switch on and its name. Unlinking it through the switch and a
 * confirmation dialog must turn the switch off and empty the server's list of SNS profiles. The
 * access token from sign-in is used both to store the profile and to read the list back.
 */
package com.linecorp.linecast.ui.setting.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.google.gson.JsonObject;
import com.linecorp.linecast.Screens;
import com.linecorp.linecast.Taps;
import com.linecorp.linecast.TestAccounts;
import com.linecorp.live.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 41: the profile's social media page shows the linked YouTube profile, and unlinking it removes it. */
@RunWith(RobolectricTestRunner.class)
public class SnsProfileTest {

    @Test
    public void linkedProfileIsShownAndUnlinked() {
        String token = TestAccounts.signIn("Mina").getAsJsonObject("authTokenInfo").get("accessToken").getAsString();
        JsonObject link = new JsonObject(); // linked earlier through the YouTube sign-in
        link.addProperty("snsType", "YOUTUBE");
        link.addProperty("token", "MinaSings");
        // The profile is written to the server before the screen opens, so the page has to load it
        // from there.
        TestAccounts.call("POST", "user/updateSnsProfile", token, link);

        Activity page = Screens.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("linecast://mypage/profile"))
                .addCategory(Intent.CATEGORY_BROWSABLE));
        // The social page opens as a new activity from the row in the profile edit fragment.
        Taps.tap(Taps.fragment(page, ProfileEditFragment.class).getView().findViewById(R.id.social_container));
        Activity socialPage = Screens.launch(Screens.settle(page));
        View social = Taps.fragment(socialPage, ProfileSocialFragment.class).getView();
        SwitchCompat youtube = social.findViewById(R.id.youtobe_switch);
        assertTrue(youtube.isChecked());
        assertEquals("MinaSings", ((TextView) social.findViewById(R.id.youtobe_connect_info)).getText().toString());

        // Tapping the switch's container starts the unlink, which asks for confirmation before
        // acting.
        Taps.tap(social.findViewById(R.id.youtube_switch_container));
        Screens.settle(socialPage);
        Taps.tap(ShadowDialog.getLatestDialog().findViewById(R.id.popup_btn_positive));
        Screens.settle(socialPage);

        // The switch reference taken before the dialog is checked again, so the page must update
        // that same view.
        assertFalse(youtube.isChecked());
        // An empty list shows the server removed the only linked profile.
        assertEquals(0, TestAccounts.call("GET", "user/getSnsProfileList", token, null)
                .getAsJsonArray("snsUserProfileList").size());
    }
}
