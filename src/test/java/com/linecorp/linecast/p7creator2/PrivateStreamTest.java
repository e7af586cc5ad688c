package com.linecorp.linecast.p7creator2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.google.gson.JsonObject;
import com.linecorp.linecast.Screens;
import com.linecorp.linecast.StreamerSession;
import com.linecorp.linecast.TestAccounts;
import com.linecorp.linecast.Taps;
import com.linecorp.linecast.ui.p7player.PlayerScreens;
import com.linecorp.live.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 37: in the recorder's stream settings the streamer makes the stream private (invite-only); started, it is
 * registered as private and public search does not find it; on air, the header's invite button opens the
 * invitation window, where the streamer picks a follower and sends: the server holds the invitation; the invited
 * follower, watching, is sent out by its row, tapped again and confirmed: the video stops on the end screen. A
 * viewer the streamer did not invite is refused the stream.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.linecorp.yuki", shadows = {StreamerSession.PhoneAudio.class, StreamerSession.AudioEngine.class})
public class PrivateStreamTest {

    @Test
    public void privateStreamIsHiddenFromSearchAndInvitesAndUninvitesAFollower() {
        String[] me = StreamerSession.signIn("yui");
        String[] fan = StreamerSession.follower(me);
        BroadCastingMainActivity2 recorder = StreamerSession.open();

        Taps.tap(recorder.findViewById(R.id.cast_title_txt));
        EditText title = recorder.findViewById(R.id.cast_title_edit_txt);
        Taps.shown(title);
        title.setText("Secret jam");
        Taps.tap(recorder.findViewById(R.id.access_policy_btn));
        Screens.settle(recorder);
        Taps.tap(ShadowDialog.getLatestDialog().findViewById(R.id.private_stream_layout));
        Screens.settle(recorder);
        StreamerSession.onAir(recorder);

        String streamId = recorder.getStreamIdString();
        JsonObject stream = TestAccounts.call("GET", "player/getPlayInfo?streamId=" + streamId,
                me[1], null).getAsJsonObject("stream");
        assertEquals("PRIVATE", stream.get("accessPolicy").getAsString());
        assertFalse(TestAccounts.call("GET", "search/getStreamList?keyword=Secret", null, null).toString()
                .contains("Secret jam"));

        Taps.tap(recorder.findViewById(R.id.inviteListBtn));
        Screens.settle(recorder);
        BroadCastingInvitationFragment invitations = Taps.fragment(recorder, BroadCastingInvitationFragment.class);
        assertEquals(fan[0], StreamerSession.inviteFollower(invitations, invitations.getChildFragmentManager(), me, streamId));
        // the invited follower's phone watches, its chat in the stream's room; then the streamer's phone again
        Activity viewer = PlayerScreens.watch(fan, "daichi", streamId);
        PlayerScreens.videoStarts(viewer);
        StreamerSession.chatJoined(viewer, PlayerScreens.chat(viewer));
        TestAccounts.signIn(me, "yui");

        // the window again, the invited follower's row: the streamer confirms and the invitation is cancelled
        Taps.tap(recorder.findViewById(R.id.inviteListBtn));
        Screens.settle(recorder);
        Taps.tapRow(invitations.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":1")
                .requireView().findViewById(R.id.recycler_view), "daichi");
        Screens.settle(recorder);
        Taps.tap(ShadowDialog.getLatestDialog().findViewById(R.id.popup_btn_positive));
        Screens.settle(recorder);
        assertEquals(0, TestAccounts.call("GET", "privateStream/getInvitationList?streamId=" + streamId, me[1], null)
                .getAsJsonArray("invitationList").size());
        // the removed follower's video stops: the end screen over it says why
        Screens.settle(viewer);
        assertTrue(Screens.texts(viewer).toString(), Screens.texts(viewer).contains("The invitation was canceled."));
        Taps.shown(PlayerScreens.player(viewer).requireView().findViewById(R.id.ended_container));
    }

    /** The streamer turns the phone after the invitation window has shown: the system makes its lists again. */
    @Test
    public void invitationListsOutliveATurnOfThePhone() {
        String[] me = StreamerSession.signIn("yui");
        String[] fan = StreamerSession.follower(me);
        BroadCastingMainActivity2 recorder = StreamerSession.open();
        Taps.tap(recorder.findViewById(R.id.access_policy_btn));
        Screens.settle(recorder);
        Taps.tap(ShadowDialog.getLatestDialog().findViewById(R.id.private_stream_layout));
        Screens.settle(recorder);
        StreamerSession.onAir(recorder);
        Taps.tap(recorder.findViewById(R.id.inviteListBtn));
        Screens.settle(recorder);

        recorder.recreate();
        Screens.settle(recorder);
        for (Activity shown : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) {
            if (shown != recorder && shown instanceof BroadCastingMainActivity2) {
                BroadCastingInvitationFragment invitations = Taps.fragment(shown, BroadCastingInvitationFragment.class);
                assertEquals(fan[0], StreamerSession.inviteFollower(invitations, invitations.getChildFragmentManager(),
                        me, recorder.getStreamIdString()));
                return;
            }
        }
        throw new AssertionError("the recorder was not made again");
    }

    @Test
    public void uninvitedViewerIsRefusedThePrivateStream() {
        String[] me = StreamerSession.signIn("yui");
        BroadCastingMainActivity2 recorder = StreamerSession.open();
        Taps.tap(recorder.findViewById(R.id.access_policy_btn));
        Screens.settle(recorder);
        Taps.tap(ShadowDialog.getLatestDialog().findViewById(R.id.private_stream_layout));
        Screens.settle(recorder);
        StreamerSession.onAir(recorder);

        Activity viewer = PlayerScreens.watch(TestAccounts.user("kenta", "JP"), "kenta", recorder.getStreamIdString());
        assertTrue(Screens.texts(viewer).toString(), Screens.texts(viewer).contains(
                "This is a private stream: only people the streamer invited can watch it."));
        assertEquals(0, TestAccounts.call("GET", "onair/getPlayInfo?streamId=" + recorder.getStreamIdString(), me[1],
                null).getAsJsonArray("viewers").size());
    }
}
