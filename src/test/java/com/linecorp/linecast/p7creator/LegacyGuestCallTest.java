package com.linecorp.linecast.p7creator;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.linecorp.linecast.Screens;
import com.linecorp.linecast.StreamerSession;
import com.linecorp.linecast.TestAccounts;
import com.linecorp.linecast.Taps;
import com.linecorp.live.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Job 36, the legacy recorder: on air, the streamer opens the guest call page from the menu; it lists the viewers
 * watching, and the streamer invites one: the server holds the invitation to that viewer in a guest slot.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.linecorp.yuki", shadows = {StreamerSession.PhoneAudio.class, StreamerSession.AudioEngine.class})
public class LegacyGuestCallTest {

    @Test
    public void streamerInvitesAWatchingViewerAsGuest() {
        String[] me = StreamerSession.signIn("aoi");
        BroadCastingMainActivity recorder = StreamerSession.legacyOnAir();
        String streamId = recorder.getCurrentStreamId();
        String[] viewer = TestAccounts.user("kenji", "JP");
        JsonObject join = new JsonObject();
        join.addProperty("streamId", streamId);
        TestAccounts.call("POST", "player/join", viewer[1], join);

        recorder.findViewById(R.id.btn_guestcall).performClick();
        Screens.settle(recorder);
        BroadCastingCollaboFragment page = Taps.fragment(recorder, BroadCastingCollaboFragment.class);
        Taps.tapRow(page.requireDialog().findViewById(R.id.recycler_view), "Invite");
        Screens.settle(recorder);

        JsonObject invitation = TestAccounts.call("GET", "guestStream/getInfo?streamId=" + streamId, me[1], null)
                .getAsJsonArray("invitationList").get(0).getAsJsonObject();
        assertEquals(viewer[0], invitation.getAsJsonObject("viewer").get("id").getAsString());
        assertEquals("INVITE", invitation.get("status").getAsString());
    }
}
