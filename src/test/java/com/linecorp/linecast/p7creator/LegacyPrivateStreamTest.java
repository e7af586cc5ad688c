package com.linecorp.linecast.p7creator;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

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
 * Job 37, the legacy recorder: the streamer makes the stream private in the stream settings and starts; the stream
 * is registered private; on air, the invitation button opens the invitation window, where the streamer picks a
 * follower and sends: the server holds the invitation to that follower.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.linecorp.yuki", shadows = {StreamerSession.PhoneAudio.class, StreamerSession.AudioEngine.class})
public class LegacyPrivateStreamTest {

    @Test
    public void privateStreamInvitesAPickedFollower() {
        String[] me = StreamerSession.signIn("mio");
        String[] fan = StreamerSession.follower(me);
        FeatureFlags.useNewRecorder.resetValue();
        BroadCastingMainActivity recorder = (BroadCastingMainActivity) Screens.launch(
                new Intent(Intent.ACTION_VIEW, Uri.parse("linecast://recorder")).addCategory(Intent.CATEGORY_BROWSABLE));

        ((EditText) recorder.findViewById(R.id.cast_title_edit_txt)).setText("Friends only");
        Taps.tap(recorder.findViewById(R.id.access_policy_btn));
        Screens.settle(recorder);
        Taps.tap(ShadowDialog.getLatestDialog().findViewById(R.id.private_stream_layout));
        Screens.settle(recorder);
        Taps.tap(recorder.findViewById(R.id.btn_shutter));
        Screens.settle(recorder);
        recorder.broadcastController.onBroadcastSessionStatusChanged(3); // the engine: session connected
        Screens.settle(recorder);
        String streamId = recorder.getCurrentStreamId();
        assertEquals("PRIVATE", TestAccounts.call("GET", "player/getPlayInfo?streamId=" + streamId, me[1], null)
                .getAsJsonObject("stream").get("accessPolicy").getAsString());

        // the invitation window opens by itself; a tap above it closes it, and the header's button opens it again
        Taps.tap(Taps.fragment(recorder, BroadCastingInvitationFragment.class).requireView()
                .findViewById(R.id.main_content));
        Screens.settle(recorder);
        Taps.tap(recorder.findViewById(R.id.invitation_list_btn));
        Screens.settle(recorder);
        BroadCastingInvitationFragment invitations = Taps.fragment(recorder, BroadCastingInvitationFragment.class);
        assertEquals(fan[0], StreamerSession.inviteFollower(invitations, recorder.getSupportFragmentManager(), me, streamId));
    }
}
