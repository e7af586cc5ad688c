package com.linecorp.linecast.ui.p7player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.linecorp.linecast.Screens;
import com.linecorp.linecast.TestLineCastApp;
import com.linecorp.linecast.ui.SingleFragmentActivity;
import com.linecorp.linecast.util.LoginHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import localapi.LiveFixture;
import localapi.LocalApiServer;

/** Job 15: a stream's link opens the player, which joins the stream on the server. */
@RunWith(RobolectricTestRunner.class)
public class WatchLiveStreamTest {

    @Test
    public void streamLinkOpensThePlayerAndJoinsTheStream() {
        LocalApiServer srv = TestLineCastApp.server();
        String[] streamer = LiveFixture.user(srv, "Streamer");
        String streamId = LiveFixture.goLive(srv, streamer[2], "Morning talk");
        String[] me = LiveFixture.user(srv, "Viewer");
        LoginHelper.saveLoginSession(me[0], me[1], me[2], "", "Viewer", "");

        Activity top = Screens.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("linecast://stream/" + streamId))
                .addCategory(Intent.CATEGORY_BROWSABLE));

        assertEquals(SingleFragmentActivity.class, top.getClass());
        boolean playing = false;
        for (Fragment fragment : ((FragmentActivity) top).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PlayerContainerFragment) {
                for (Fragment child : fragment.getChildFragmentManager().getFragments()) {
                    playing |= child instanceof PlayerFragment;
                }
            }
        }
        assertTrue(playing);
        assertEquals(Collections.singletonList(me[2]), LiveFixture.viewers(srv, streamId));
    }
}
