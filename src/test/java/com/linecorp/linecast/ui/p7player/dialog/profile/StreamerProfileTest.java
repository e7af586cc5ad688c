package com.linecorp.linecast.ui.p7player.dialog.profile;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.linecorp.linecast.Screens;
import com.linecorp.linecast.TestLineCastApp;
import com.linecorp.linecast.ui.p7player.PlayerFragment;
import com.linecorp.linecast.ui.p7player.PlayerScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import localapi.LiveFixture;
import localapi.LocalApiServer;

/** Job 27: the streamer's profile pop-up in a stream follows the streamer. */
@RunWith(RobolectricTestRunner.class)
public class StreamerProfileTest {

    @Test
    public void followFromTheProfilePopUp() {
        LocalApiServer srv = TestLineCastApp.server();
        String[] streamer = LiveFixture.user(srv, "Streamer");
        String streamId = LiveFixture.goLive(srv, streamer[2], "Morning talk");
        String[] me = LiveFixture.user(srv, "Viewer");
        Activity top = PlayerScreens.watch(me, "Viewer", streamId);
        PlayerFragment player = PlayerScreens.player(top);

        player.showStreamerProfile(streamer[2]);
        Screens.settle(top);
        StreamerProfileDialogFragment profile = (StreamerProfileDialogFragment)
                player.getChildFragmentManager().findFragmentByTag("dialog_tag_channel_profile");
        profile.followButton.performClick();
        Screens.settle(top);

        assertEquals(Collections.singletonList(streamer[2]), LiveFixture.following(srv, me[2]));
    }
}
