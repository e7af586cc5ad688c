package com.linecorp.linecast.ui.p7player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.linecorp.linecast.TestLineCastApp;
import com.linecorp.linecast.ui.SingleFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import localapi.LiveFixture;
import localapi.LocalApiServer;

/** Job 15: a stream's link opens the player, which enters the stream on the server. */
@RunWith(RobolectricTestRunner.class)
public class WatchLiveStreamTest {

    @Test
    public void streamLinkOpensThePlayerAndJoinsTheStream() {
        LocalApiServer srv = TestLineCastApp.server();
        String[] streamer = LiveFixture.user(srv, "Streamer");
        String streamId = LiveFixture.goLive(srv, streamer[2], "Morning talk");
        String[] me = LiveFixture.user(srv, "Viewer");

        Activity top = PlayerScreens.watch(me, "Viewer", streamId);

        assertEquals(SingleFragmentActivity.class, top.getClass());
        assertNotNull(PlayerScreens.player(top));
        assertEquals(Collections.singletonList(me[2]), LiveFixture.viewers(srv, streamId));
    }
}
