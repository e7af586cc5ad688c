package com.linecorp.linecast.p7creator;

import com.linecorp.linecast.StreamerSession;
import com.linecorp.linecast.p7creator2.GuestCallTest;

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
}
