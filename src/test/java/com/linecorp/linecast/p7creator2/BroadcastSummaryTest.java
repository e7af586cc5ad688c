/*
 * Puts the new recorder on air, has one test viewer join the stream and send 7 hearts through the
 * server, then taps stop and reads the end view's counts before tapping OK.
 */
package com.linecorp.linecast.p7creator2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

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
 * Job 38: when the streamer stops, the end view sums the broadcast up from the server's answer: the viewers who
 * came and the hearts they sent; OK closes the recorder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.linecorp.yuki", shadows = {StreamerSession.PhoneAudio.class, StreamerSession.AudioEngine.class})
public class BroadcastSummaryTest {

    @Test
    public void endViewShowsViewersAndHeartsOfTheBroadcast() {
        StreamerSession.signIn("hana");
        BroadCastingMainActivity2 recorder = StreamerSession.onAir();
        String streamId = recorder.getStreamIdString();

        // One viewer joining is what makes the people count "1"; the 7 hearts give the like count
        // "7".
        String[] viewer = TestAccounts.user("ren", "JP");
        TestAccounts.join(viewer, streamId);
        TestAccounts.sendHearts(viewer, streamId, 7);

        Taps.tap(recorder.findViewById(R.id.actionbarStop));
        Screens.settle(recorder);

        // The counts are compared as plain text, so any number formatting on the end view would
        // break these checks.
        assertEquals("1", ((TextView) recorder.findViewById(R.id.title_people_count)).getText().toString());
        assertEquals("7", ((TextView) recorder.findViewById(R.id.title_like_count)).getText().toString());

        // OK finishes the recorder with RESULT_OK and a "request" extra of "finished" for whoever
        // started it.
        Taps.tap(recorder.findViewById(R.id.ok_btn));
        Screens.settle(recorder);
        assertTrue(recorder.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(recorder).getResultCode());
        assertEquals("finished", shadowOf(recorder).getResultIntent().getStringExtra("request"));
    }
}
