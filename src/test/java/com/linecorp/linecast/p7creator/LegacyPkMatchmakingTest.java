package com.linecorp.linecast.p7creator;

import com.linecorp.linecast.StreamerSession;
import com.linecorp.linecast.p7creator2.PkMatchmakingTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Job 35, the legacy path: on air in the legacy recorder, the streamer opens the PK page from the menu and asks for
 * a random match: the server finds the other streamer on air and the invitation to that streamer is the streamer's
 * open request.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.linecorp.yuki", shadows = {StreamerSession.PhoneAudio.class, StreamerSession.AudioEngine.class})
public class LegacyPkMatchmakingTest {

    @Test
    public void randomMatchInvitesTheOtherStreamerOnAir() {
        PkMatchmakingTest.randomMatchInvitesTheOtherStreamer(StreamerSession.signIn("riku"),
                StreamerSession::legacyOnAir, BroadCastingPKInviteFragment.class);
    }
}
