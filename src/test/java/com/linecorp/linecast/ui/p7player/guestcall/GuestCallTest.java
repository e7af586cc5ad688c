package com.linecorp.linecast.ui.p7player.guestcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import com.linecorp.yuki.live.android.ChannelService;
import com.linecorp.yuki.live.android.YukiLiveSingletonService;
import com.linecorp.yuki.live.android.collabo.CollaboManager;

/**
 * Job 24: a viewer whom the streamer invited accepts from the invitation the player pops up and joins as a guest (the
 * camera and engine are stand-ins). A viewer who asked to join finds the request listed and takes it back; a
 * streamer who takes no requests leaves the request off. Once the guest's camera is ready, the guest's engine receives
 * the host's and the other guest's streams into the two slots, and drops a guest who leaves; the guest leaves with the
 * call's own Disconnect.
 */
@RunWith(RobolectricTestRunner.class)
public class GuestCallTest {

    @Test
    @Config(instrumentedPackages = "com.linecorp.yuki", shadows = StreamerSession.PhoneAudio.class)
    public void viewerAcceptsTheStreamersInvitationAndJoinsAsGuest() {
        String[] nao = TestAccounts.user("Nao", "JP");
        String streamId = TestAccounts.goLive(nao, "Night songs", null);
        String[] kei = TestAccounts.user("Kei", "JP");
        Activity top = joinAsGuest(nao, streamId, kei, "Kei");

        JsonObject guest = guestInfo(streamId, nao).getAsJsonArray("invitationList").get(0).getAsJsonObject();
        assertEquals("ACCEPT", guest.get("status").getAsString());
        assertEquals(kei[0], guest.getAsJsonObject("viewer").get("id").getAsString());
        assertNotNull(GuestCallFragment.findGuestCall(PlayerScreens.player(top)));
    }

    @Test
    @Config(instrumentedPackages = "com.linecorp.yuki", shadows = {StreamerSession.PhoneAudio.class,
            StreamerSession.AudioEngine.class, GuestCallTest.ChannelKeys.class})
    public void guestsEngineMixesTheHostAndTheOtherGuestAndDropsAGuestWhoLeaves() {
        String[] nao = TestAccounts.user("Nao", "JP");
        String streamId = TestAccounts.goLive(nao, "Night songs", null);
        String[] yui = TestAccounts.user("Yui", "JP");
        JsonObject invite = body("streamId", streamId);
        invite.addProperty("targetUserId", yui[0]);
        TestAccounts.call("POST", "guestStream/sendInvitation", nao[1], invite);
        TestAccounts.call("POST", "guestStream/acceptInvitation", yui[1], body("streamId", streamId));
        String[] kei = TestAccounts.user("Kei", "JP");
        Activity top = joinAsGuest(nao, streamId, kei, "Kei");
        // the engine's renderer draws its first frame, then the camera preview starts: the camera is ready
        GuestCallFragment guestCall = GuestCallFragment.findGuestCall(PlayerScreens.player(top));
        guestCall.yukiLiveService.captureFrame();
        guestCall.cameraEffectService.cameraController.onStartPreview(null);
        Screens.settle(top);

        CollaboViewController[] slots = ((CollaboViewController.ControllerPool) ReflectionHelpers.getField(guestCall,
                "slotControllers")).controllers;
        CollaboManager collabo = ReflectionHelpers.getField(guestCall.yukiLiveService, "collaboService");
        ChannelService channels = ChannelService.instance();
        assertEquals(nao[0], slots[0].user.getId());
        assertEquals(yui[0], slots[1].user.getId());
        int yuiChannel = slots[1].channelId;
        int yuiIndex = channels.getChannelUIIndexFromChannelKey(yuiChannel);
        assertTrue(channels.getChannelUrl(yuiChannel).endsWith("-guest" + yui[0]));
        assertNotEquals(channels.getChannelUIIndexFromChannelKey(slots[0].channelId), yuiIndex);
        assertNotNull(collabo.audioDecoders[yuiIndex]);
        assertTrue(collabo.renderer.textureEnabled[yuiIndex]);

        // the streamer ends Yui's guest call; the engine reports her channel closed
        JsonObject end = body("streamId", streamId);
        end.addProperty("targetUserId", yui[0]);
        TestAccounts.call("POST", "guestStream/end", nao[1], end);
        ((YukiLiveSingletonService.ChannelListener) ReflectionHelpers.getField(guestCall.yukiLiveService,
                "channelListener")).onChannelClosed(yuiChannel, 0);
        Screens.settle(top);

        assertNull(slots[1].user);
        assertEquals(-1, channels.getChannelUIIndexFromChannelKey(yuiChannel));
        assertFalse(collabo.renderer.textureEnabled[yuiIndex]);
        assertEquals(nao[0], slots[0].user.getId());

        // Kei leaves with the call's own Disconnect and confirms; the server ends Kei's guest call
        assertEquals(1, guestInfo(streamId, nao).getAsJsonArray("invitationList").size());
        Taps.tap(guestCall.requireView().findViewById(R.id.guestcall_close_button));
        Screens.settle(top);
        Taps.tap(ShadowDialog.getLatestDialog().findViewById(R.id.popup_btn_positive));
        Screens.settle(top);

        assertNull(GuestCallFragment.findGuestCall(PlayerScreens.player(top)));
        assertEquals(0, guestInfo(streamId, nao).getAsJsonArray("invitationList").size());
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
        Taps.tap(panel.findViewById(R.id.btn_request_cancel));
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

    /**
     * The viewer watches on an ARM phone that grants camera and microphone; the streamer invites the viewer, whose
     * player pops the invitation up (heard in the chat), and the viewer accepts there.
     */
    private static Activity joinAsGuest(String[] streamer, String streamId, String[] viewer, String name) {
        armPhone();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity top = PlayerScreens.watch(viewer, name, streamId);
        PlayerScreens.videoStarts(top); // the player's chat connects once the stream plays
        StreamerSession.chatJoined(top, PlayerScreens.chat(top));
        JsonObject invite = body("streamId", streamId);
        invite.addProperty("targetUserId", viewer[0]);
        TestAccounts.call("POST", "guestStream/sendInvitation", streamer[1], invite);
        Screens.settle(top);
        Taps.tap(Taps.fragment(top, AcceptGuestCallFragment.class).requireDialog().findViewById(R.id.btn_accept));
        Screens.settle(top);
        return top;
    }

    /** The guest call needs an ARM phone. */
    private static void armPhone() {
        ShadowBuild.setSupportedAbis(new String[] {"arm64-v8a"});
    }

    /** The viewer taps away the first visit's guides, then the player's guest-call button; the panel's window. */
    private static View openGuestCallPanel(Activity top) {
        PlayerScreens.tapGuidesAway(top);
        Taps.tap(PlayerScreens.player(top).requireView().findViewById(R.id.btn_guestcall));
        Screens.settle(top);
        return Taps.fragment(top, RequestGuestCallFragment.class).requireDialog().getWindow().getDecorView();
    }

    /** The receiver's native side numbers the channels it opens. */
    @Implements(className = "com.linecorp.yuki.live.android.communicator.RTMPReceiver")
    public static class ChannelKeys {
        private static int next;

        @Implementation
        protected int generateChannelKey_native(long handle) {
            return next++;
        }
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
