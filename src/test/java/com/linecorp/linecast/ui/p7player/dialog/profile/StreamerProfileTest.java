/*
 * Checks that the profile pop-ups inside the player follow their user. One test opens the
 * streamer's profile through the player's showStreamerProfile and taps follow. The other posts a
 * chat line as another user and taps that row to open the viewer profile, then taps follow there.
 * In each test, the server's following list for the watching user must hold exactly the followed
 * id.
 */
package com.linecorp.linecast.ui.p7player.dialog.profile;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.linecorp.linecast.Screens;
import com.linecorp.linecast.Taps;
import com.linecorp.linecast.TestAccounts;
import com.linecorp.linecast.ui.p7player.PlayerFragment;
import com.linecorp.linecast.ui.p7player.PlayerScreens;
import com.linecorp.live.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import localapi.Accounts;

/** Job 27: the profile pop-ups in a stream (the streamer's, a viewer's) follow their user. */
@RunWith(RobolectricTestRunner.class)
public class StreamerProfileTest {

    @Test
    public void followFromTheProfilePopUp() {
        String[] streamer = TestAccounts.user("Streamer", "JP");
        String streamId = TestAccounts.goLive(streamer, "Morning talk", null);
        String[] me = TestAccounts.user("Viewer", "JP");
        Activity top = PlayerScreens.watch(me, "Viewer", streamId);
        PlayerFragment player = PlayerScreens.player(top);

        // The pop-up is opened by calling the player directly with the streamer's id instead of
        // tapping the screen.
        player.showStreamerProfile(streamer[0]);
        Screens.settle(top);
        // The dialog is found by its tag in the player's child fragment manager.
        StreamerProfileDialogFragment profile = (StreamerProfileDialogFragment)
                player.getChildFragmentManager().findFragmentByTag("dialog_tag_channel_profile");
        Taps.tap(profile.followButton);
        Screens.settle(top);

        assertEquals(Collections.singletonList(streamer[0]), Accounts.following(me[0]));
    }

    /** Job 27: a viewer's pop-up, opened from what the viewer said in the chat, follows that viewer. */
    @Test
    public void followFromAViewersPopUp() {
        String streamId = TestAccounts.goLive(TestAccounts.user("Streamer", "JP"), "Morning talk", null);
        String[] ren = TestAccounts.user("Ren", "JP");
        String[] me = TestAccounts.user("Viewer", "JP");
        Activity top = PlayerScreens.watch(me, "Viewer", streamId);
        PlayerScreens.videoStarts(top);
        // The line is put into the stream's chat as Ren, so the row holds Ren's text.
        Accounts.say(streamId, ren[0], "Hello from Ren");
        Screens.settle(top);

        // The row is picked by its text in the chat's recycler view.
        Taps.tapRow(PlayerScreens.chat(top).requireView().findViewById(R.id.chat_recycler_view), "Hello from Ren");
        Screens.settle(top);
        ViewerProfileDialogFragment profile = Taps.fragment(top, ViewerProfileDialogFragment.class);
        Taps.tap(profile.followButton);
        Screens.settle(top);

        // The list must hold only Ren's id, so following Ren did not also follow the streamer.
        assertEquals(Collections.singletonList(ren[0]), Accounts.following(me[0]));
    }
}
