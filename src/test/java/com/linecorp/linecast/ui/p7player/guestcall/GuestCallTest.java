package com.linecorp.linecast.ui.p7player.guestcall;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.view.View;

import com.google.gson.JsonObject;
import com.linecorp.linecast.Screens;
import com.linecorp.linecast.StreamerSession;
import com.linecorp.linecast.Taps;
import com.linecorp.linecast.TestAccounts;
import com.linecorp.linecast.ui.p7player.PlayerScreens;
import com.linecorp.live.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

/**
 * Job 24: a viewer who asked to join the streamer on video opens the guest-call panel from the player, finds the
 * request listed and takes it back; the server drops it. A streamer who takes no requests leaves the request off.
 * A viewer whom the streamer invited accepts and joins as a guest (the camera and engine are stand-ins).
 */
@RunWith(RobolectricTestRunner.class)
public class GuestCallTest {

    @Test
    public void viewerTakesBackTheRequestToJoin() {
        String hana = TestAccounts.signUp("token-Hana", "Hana").getAsJsonObject("authTokenInfo").get("accessToken").getAsString();
        String streamId = TestAccounts.call("POST", "onair/register", hana, body("title", "Night songs"))
                .getAsJsonObject("urlInfo").get("streamId").getAsString();
        JsonObject mika = TestAccounts.signUp("token-Mika", "Mika").getAsJsonObject("authTokenInfo");
        String[] session = {mika.get("accessToken").getAsString(), mika.get("refreshToken").getAsString(),
                mika.get("userId").getAsString()};
        // Mika asked to join earlier
        TestAccounts.call("POST", "guestStream/applyInvitation", session[0], body("streamId", streamId));
        ShadowBuild.setSupportedAbis(new String[] {"arm64-v8a"}); // the guest call needs an ARM phone

        Activity top = PlayerScreens.watch(session, "Mika", streamId);
        View guestCall = PlayerScreens.player(top).requireView().findViewById(R.id.btn_guestcall);
        assertEquals(View.VISIBLE, guestCall.getVisibility());
        guestCall.performClick();
        Screens.settle(top);

        RequestGuestCallFragment panel = Taps.fragment(top, RequestGuestCallFragment.class);
        View dialog = panel.requireDialog().getWindow().getDecorView();
        assertTrue(Taps.rowTexts(dialog.findViewById(R.id.recycler_view_candidate_guest)).contains("Mika"));
        dialog.findViewById(R.id.btn_request_cancel).performClick();
        Screens.settle(top);

        assertEquals(0, TestAccounts.call("GET", "guestStream/getInfo?streamId=" + streamId, session[0], null)
                .getAsJsonArray("applicantViewList").size());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btn_request).getVisibility());
    }

    @Test
    public void streamerWhoTakesNoRequestsLeavesTheRequestButtonOff() {
        String sora = TestAccounts.signUp("token-Sora", "Sora").getAsJsonObject("authTokenInfo").get("accessToken").getAsString();
        String streamId = TestAccounts.call("POST", "onair/register", sora, body("title", "Night songs"))
                .getAsJsonObject("urlInfo").get("streamId").getAsString();
        TestAccounts.call("POST", "streamer/updateApplicantPermission", sora, body("applicant", "DENY"));
        JsonObject rin = TestAccounts.signUp("token-Rin", "Rin").getAsJsonObject("authTokenInfo");
        ShadowBuild.setSupportedAbis(new String[] {"arm64-v8a"});

        Activity top = PlayerScreens.watch(new String[] {rin.get("accessToken").getAsString(),
                rin.get("refreshToken").getAsString(), rin.get("userId").getAsString()}, "Rin", streamId);
        PlayerScreens.player(top).requireView().findViewById(R.id.btn_guestcall).performClick();
        Screens.settle(top);

        View dialog = Taps.fragment(top, RequestGuestCallFragment.class).requireDialog().getWindow().getDecorView();
        assertFalse(dialog.findViewById(R.id.btn_request).isEnabled());
        assertTrue(Screens.texts(dialog).contains(top.getString(R.string.liveglobal_requestguestinvite_desc_disabled)));
    }

    @Test
    @Config(instrumentedPackages = "com.linecorp.yuki", shadows = StreamerSession.PhoneAudio.class)
    public void viewerAcceptsTheStreamersInvitationAndJoinsAsGuest() {
        String nao = TestAccounts.signUp("token-Nao", "Nao").getAsJsonObject("authTokenInfo").get("accessToken").getAsString();
        String streamId = TestAccounts.call("POST", "onair/register", nao, body("title", "Night songs"))
                .getAsJsonObject("urlInfo").get("streamId").getAsString();
        JsonObject kei = TestAccounts.signUp("token-Kei", "Kei").getAsJsonObject("authTokenInfo");
        ShadowBuild.setSupportedAbis(new String[] {"arm64-v8a"});
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        Activity top = PlayerScreens.watch(new String[] {kei.get("accessToken").getAsString(),
                kei.get("refreshToken").getAsString(), kei.get("userId").getAsString()}, "Kei", streamId);
        // the streamer invites Kei, who is watching
        JsonObject invite = body("streamId", streamId);
        invite.addProperty("targetUserId", kei.get("userId").getAsString());
        TestAccounts.call("POST", "guestStream/sendInvitation", nao, invite);
        PlayerScreens.player(top).requireView().findViewById(R.id.btn_guestcall).performClick();
        Screens.settle(top);
        // the panel finds the streamer's invitation and asks to accept it
        Taps.fragment(top, AcceptGuestCallFragment.class).requireDialog().findViewById(R.id.btn_accept).performClick();
        Screens.settle(top);

        JsonObject guest = TestAccounts.call("GET", "guestStream/getInfo?streamId=" + streamId, nao, null)
                .getAsJsonArray("invitationList").get(0).getAsJsonObject();
        assertEquals("ACCEPT", guest.get("status").getAsString());
        assertEquals(kei.get("userId").getAsString(), guest.getAsJsonObject("viewer").get("id").getAsString());
        assertNotNull(GuestCallFragment.findGuestCall(PlayerScreens.player(top)));
    }

    private static JsonObject body(String name, String value) {
        JsonObject o = new JsonObject();
        o.addProperty(name, value);
        return o;
    }
}
