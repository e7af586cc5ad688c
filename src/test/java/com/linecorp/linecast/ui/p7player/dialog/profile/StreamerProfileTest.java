package com.linecorp.linecast.ui.p7player.dialog.profile;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.linecorp.linecast.Screens;
import com.linecorp.linecast.Taps;
import com.linecorp.linecast.TestAccounts;
import com.linecorp.linecast.ui.p7player.PlayerFragment;
import com.linecorp.linecast.ui.p7player.PlayerScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import localapi.Accounts;

/** Job 27: the streamer's profile pop-up in a stream follows the streamer. */
@RunWith(RobolectricTestRunner.class)
public class StreamerProfileTest {

    @Test
    public void followFromTheProfilePopUp() {
        String[] streamer = TestAccounts.user("Streamer", "JP");
        String streamId = TestAccounts.goLive(streamer, "Morning talk", null);
        String[] me = TestAccounts.user("Viewer", "JP");
        Activity top = PlayerScreens.watch(me, "Viewer", streamId);
        PlayerFragment player = PlayerScreens.player(top);

        player.showStreamerProfile(streamer[0]);
        Screens.settle(top);
        StreamerProfileDialogFragment profile = (StreamerProfileDialogFragment)
                player.getChildFragmentManager().findFragmentByTag("dialog_tag_channel_profile");
        Taps.tap(profile.followButton);
        Screens.settle(top);

        assertEquals(Collections.singletonList(streamer[0]), Accounts.following(me[0]));
    }
}
