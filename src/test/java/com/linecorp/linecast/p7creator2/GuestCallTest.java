package com.linecorp.linecast.p7creator2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import androidx.fragment.app.DialogFragment;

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
        JsonObject invitation = invitesAWatchingViewer(me, recorder, recorder.getStreamIdString(),
                BroadCastingCollaboFragment2.class);
        assertEquals(1, invitation.get("slotId").getAsInt());
    }

    /** The streamer turns the phone while the guest call page shows: the system makes the page again. */
    @Test
    public void guestCallPageOutlivesATurnOfThePhone() {
        StreamerSession.signIn("emi");
        BroadCastingMainActivity2 recorder = StreamerSession.onAir();
        Taps.tap(recorder.findViewById(R.id.btn_guestcall));
        Screens.settle(recorder);
        assertNotNull(Taps.fragment(recorder, BroadCastingCollaboFragment2.class));

        recorder.recreate();
        Screens.settle(recorder);
    }

    /**
     * The job's steps in a recorder on air with the given stream, whose guest call page is of the given class; returns
     * the server's invitation.
     */
    public static JsonObject invitesAWatchingViewer(String[] me, Activity recorder, String streamId,
            Class<? extends DialogFragment> guestCallPage) {
        String[] viewer = TestAccounts.user("taro", "JP");
        TestAccounts.join(viewer, streamId);

        Taps.tap(recorder.findViewById(R.id.btn_guestcall));
        Screens.settle(recorder);
        Taps.tapRow(Taps.fragment(recorder, guestCallPage).requireDialog().findViewById(R.id.recycler_view), "Invite");
        Screens.settle(recorder);

        JsonObject invitation = TestAccounts.call("GET", "guestStream/getInfo?streamId=" + streamId, me[1], null)
                .getAsJsonArray("invitationList").get(0).getAsJsonObject();
        assertEquals(viewer[0], invitation.getAsJsonObject("viewer").get("id").getAsString());
        assertEquals("INVITE", invitation.get("status").getAsString());
        return invitation;
    }
}
