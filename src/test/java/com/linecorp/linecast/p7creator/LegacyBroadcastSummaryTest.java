package com.linecorp.linecast.p7creator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.linecorp.linecast.Screens;
import com.linecorp.linecast.StreamerSession;
import com.linecorp.linecast.TestAccounts;
import com.linecorp.linecast.Taps;
import com.linecorp.linecast.config.FeatureFlags;
import com.linecorp.live.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 38, the legacy recorder: the streamer stops and confirms; the recorder waits for the server to see the stream
 * gone (the local server never hears of the publishing, so after five status checks ten seconds apart, some 50 s,
 * the recorder ends it itself) and sums the broadcast up from the server's answer: the viewers who came and the
 * hearts they sent; OK closes the recorder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.linecorp.yuki", shadows = {StreamerSession.PhoneAudio.class, StreamerSession.AudioEngine.class})
public class LegacyBroadcastSummaryTest {

    @Test
    public void endViewShowsViewersAndHeartsOfTheBroadcast() {
        StreamerSession.signIn("rin");
        FeatureFlags.useNewRecorder.resetValue();
        BroadCastingMainActivity recorder = (BroadCastingMainActivity) Screens.launch(
                new Intent(Intent.ACTION_VIEW, Uri.parse("linecast://recorder")).addCategory(Intent.CATEGORY_BROWSABLE));
        Taps.tap(recorder.findViewById(R.id.btn_shutter));
        Screens.settle(recorder);
        // the session connected, as the engine reports it (its encoder, not had here, is left unstarted)
        recorder.broadcastController.onBroadcastSessionStatusChanged(3);
        Screens.settle(recorder);
        String streamId = recorder.getCurrentStreamId();
        String[] viewer = TestAccounts.user("sota", "JP");
        TestAccounts.join(viewer, streamId);
        TestAccounts.sendHearts(viewer, streamId, 7);

        Taps.tap(recorder.findViewById(R.id.btn_shutter));
        Screens.settle(recorder);
        Taps.tap(ShadowDialog.getLatestDialog().findViewById(R.id.popup_btn_positive));
        for (long end = System.currentTimeMillis() + 90_000; System.currentTimeMillis() < end
                && recorder.broadcastController.state != BroadcastStreamController.StreamState.Ended; ) {
            Screens.settle(recorder);
        }
        // the camera's renderer (no frames here) fails the still capture the end view's background waits for
        recorder.cameraFragment.onFailToTakePicture(new IllegalStateException("no preview frames"));
        Screens.settle(recorder);

        assertEquals("1", ((TextView) recorder.findViewById(R.id.title_people_count)).getText().toString());
        assertEquals("7", ((TextView) recorder.findViewById(R.id.title_like_count)).getText().toString());

        Taps.tap(recorder.findViewById(R.id.ok_btn));
        Screens.settle(recorder);
        assertTrue(recorder.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(recorder).getResultCode());
        assertEquals("finished", shadowOf(recorder).getResultIntent().getStringExtra("request"));
    }
}
