package com.linecorp.linecast.p7creator;

import static org.junit.Assert.assertNotNull;

import com.linecorp.linecast.Screens;
import com.linecorp.linecast.StreamerSession;
import com.linecorp.linecast.Taps;
import com.linecorp.linecast.p7creator2.GuestCallTest;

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
        GuestCallTest.invitesAWatchingViewer(me, recorder, recorder.getCurrentStreamId(),
                BroadCastingCollaboFragment.class);
    }

    /** The streamer turns the phone while the guest call page shows: the system makes the page again. */
    @Test
    public void guestCallPageOutlivesATurnOfThePhone() {
        StreamerSession.signIn("aoi");
        BroadCastingMainActivity recorder = StreamerSession.legacyOnAir();
        Taps.tap(recorder.findViewById(R.id.btn_guestcall));
        Screens.settle(recorder);
        assertNotNull(Taps.fragment(recorder, BroadCastingCollaboFragment.class));

        recorder.recreate();
        Screens.settle(recorder);
    }
}
