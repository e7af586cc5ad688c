package com.linecorp.linecast.ui.p7player.guestcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
 * Job 24: a viewer whom the streamer invited accepts from the player's guest-call panel and joins as a guest (the
 * camera and engine are stand-ins). A viewer who asked to join finds the request listed and takes it back; a
 * streamer who takes no requests leaves the request off.
 */
@RunWith(RobolectricTestRunner.class)
public class GuestCallTest {

    @Test
    @Config(instrumentedPackages = "com.linecorp.yuki", shadows = StreamerSession.PhoneAudio.class)
    public void viewerAcceptsTheStreamersInvitationAndJoinsAsGuest() {
        String[] nao = TestAccounts.user("Nao", "JP");
        String streamId = TestAccounts.goLive(nao, "Night songs", null);
        String[] kei = TestAccounts.user("Kei", "JP");
        armPhone();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        Activity top = PlayerScreens.watch(kei, "Kei", streamId);
        // the streamer invites Kei, who is watching
        JsonObject invite = body("streamId", streamId);
        invite.addProperty("targetUserId", kei[0]);
        TestAccounts.call("POST", "guestStream/sendInvitation", nao[1], invite);
        PlayerScreens.player(top).requireView().findViewById(R.id.btn_guestcall).performClick();
        Screens.settle(top);
        // the guest-call panel finds the streamer's invitation and asks to accept it
        Taps.fragment(top, AcceptGuestCallFragment.class).requireDialog().findViewById(R.id.btn_accept).performClick();
        Screens.settle(top);

        JsonObject guest = guestInfo(streamId, nao).getAsJsonArray("invitationList").get(0).getAsJsonObject();
        assertEquals("ACCEPT", guest.get("status").getAsString());
        assertEquals(kei[0], guest.getAsJsonObject("viewer").get("id").getAsString());
        assertNotNull(GuestCallFragment.findGuestCall(PlayerScreens.player(top)));
    }

    @Test
    public void viewerTakesBackTheRequestToJoin() {
        String[] hana = TestAccounts.user("Hana", "JP");
        String streamId = TestAccounts.goLive(hana, "Night songs", null);
        String[] mika = TestAccounts.user("Mika", "JP");
        // Mika asked to join earlier
        TestAccounts.call("POST", "guestStream/applyInvitation", mika[1], body("streamId", streamId));
        armPhone();

        Activity top = PlayerScreens.watch(mika, "Mika", streamId);
        View guestCall = PlayerScreens.player(top).requireView().findViewById(R.id.btn_guestcall);
        assertEquals(View.VISIBLE, guestCall.getVisibility());
        View panel = openGuestCallPanel(top);
        assertTrue(Taps.rowTexts(panel.findViewById(R.id.recycler_view_candidate_guest)).contains("Mika"));
        panel.findViewById(R.id.btn_request_cancel).performClick();
        Screens.settle(top);

        assertEquals(0, guestInfo(streamId, mika).getAsJsonArray("applicantViewList").size());
        assertEquals(View.VISIBLE, panel.findViewById(R.id.btn_request).getVisibility());
    }

    @Test
    public void streamerWhoTakesNoRequestsLeavesTheRequestButtonOff() {
        String[] sora = TestAccounts.user("Sora", "JP");
        String streamId = TestAccounts.goLive(sora, "Night songs", null);
        TestAccounts.call("POST", "streamer/updateApplicantPermission", sora[1], body("applicant", "DENY"));
        armPhone();

        Activity top = PlayerScreens.watch(TestAccounts.user("Rin", "JP"), "Rin", streamId);
        View panel = openGuestCallPanel(top);

        assertFalse(panel.findViewById(R.id.btn_request).isEnabled());
        assertTrue(Screens.texts(panel).contains(top.getString(R.string.liveglobal_requestguestinvite_desc_disabled)));
    }

    /** The guest call needs an ARM phone. */
    private static void armPhone() {
        ShadowBuild.setSupportedAbis(new String[] {"arm64-v8a"});
    }

    /** The viewer taps the player's guest-call button; the panel's window. */
    private static View openGuestCallPanel(Activity top) {
        PlayerScreens.player(top).requireView().findViewById(R.id.btn_guestcall).performClick();
        Screens.settle(top);
        return Taps.fragment(top, RequestGuestCallFragment.class).requireDialog().getWindow().getDecorView();
    }

    private static JsonObject guestInfo(String streamId, String[] user) {
        return TestAccounts.call("GET", "guestStream/getInfo?streamId=" + streamId, user[1], null);
    }

    private static JsonObject body(String name, String value) {
        JsonObject o = new JsonObject();
        o.addProperty(name, value);
        return o;
    }
}
