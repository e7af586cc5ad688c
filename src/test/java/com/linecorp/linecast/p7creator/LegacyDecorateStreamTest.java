package com.linecorp.linecast.p7creator;

import com.linecorp.linecast.StreamerSession;
import com.linecorp.linecast.p7creator2.DecorateStreamTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Job 33, the legacy path: on air in the legacy recorder, the streamer opens the decorate menu, then its stamps,
 * and picks the "Follow me" text placard: it is registered on the stream (viewers' sync lists it) and shows over
 * the broadcast.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.linecorp.yuki", shadows = {StreamerSession.PhoneAudio.class, StreamerSession.AudioEngine.class})
public class LegacyDecorateStreamTest {

    @Test
    public void textPlacardChosenInStampMenuIsRegisteredOnTheStream() {
        StreamerSession.signIn("mio");
        BroadCastingMainActivity recorder = StreamerSession.legacyOnAir();
        DecorateStreamTest.textPlacardIsRegistered(recorder, recorder.getCurrentStreamId(),
                BroadCastingDecorateMenuFragment.class, BroadCastingStampMenuFragment.class);
    }
}
