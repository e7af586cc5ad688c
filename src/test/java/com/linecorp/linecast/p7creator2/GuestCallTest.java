package com.linecorp.linecast.p7creator2;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;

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
 * Job 36: on air, the streamer opens the guest call page from the menu; it lists the viewers watching, and the
 * streamer invites one: the server holds the invitation to that viewer in a guest slot.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.linecorp.yuki", shadows = {StreamerSession.PhoneAudio.class, StreamerSession.AudioEngine.class})
public class GuestCallTest {

    @Test
    public void streamerInvitesAWatchingViewerAsGuest() {
        String[] me = StreamerSession.signIn("emi");
        BroadCastingMainActivity2 recorder = StreamerSession.onAir();
        String streamId = recorder.getStreamIdString();
        String[] viewer = TestAccounts.user("taro", "JP");
        JsonObject join = new JsonObject();
        join.addProperty("streamId", streamId);
        TestAccounts.call("POST", "player/join", viewer[1], join);

        recorder.findViewById(R.id.btn_guestcall).performClick();
        Screens.settle(recorder);
        BroadCastingCollaboFragment2 page = Taps.fragment(recorder, BroadCastingCollaboFragment2.class);
        Taps.tapRow(page.requireDialog().findViewById(R.id.recycler_view), "Invite");
        Screens.settle(recorder);

        JsonObject invitation = TestAccounts.call("GET", "guestStream/getInfo?streamId=" + streamId, me[1], null)
                .getAsJsonArray("invitationList").get(0).getAsJsonObject();
        assertEquals(viewer[0], invitation.getAsJsonObject("viewer").get("id").getAsString());
        assertEquals("INVITE", invitation.get("status").getAsString());
        assertEquals(1, invitation.get("slotId").getAsInt());
    }
}
