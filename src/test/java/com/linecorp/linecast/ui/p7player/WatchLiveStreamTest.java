/*
 * Checks that a stream's link opens the player and joins the stream on the server. A streamer goes
 * live, a viewer opens the stream through PlayerScreens.watch, and the test checks the activity
 * class, the player and the server's viewer list.
 */
package com.linecorp.linecast.ui.p7player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.linecorp.linecast.TestAccounts;
import com.linecorp.linecast.ui.SingleFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import localapi.Accounts;

/** Job 15: a stream's link opens the player, which enters the stream on the server. */
@RunWith(RobolectricTestRunner.class)
public class WatchLiveStreamTest {

    @Test
    public void streamLinkOpensThePlayerAndJoinsTheStream() {
        String[] streamer = TestAccounts.user("Streamer", "JP");
        String streamId = TestAccounts.goLive(streamer, "Morning talk", null);
        String[] me = TestAccounts.user("Viewer", "JP");

        Activity top = PlayerScreens.watch(me, "Viewer", streamId);

        // The player must open inside SingleFragmentActivity.
        assertEquals(SingleFragmentActivity.class, top.getClass());
        assertNotNull(PlayerScreens.player(top));
        // The list must hold exactly the viewer's id, once, so the stream was joined a single
        // time.
        assertEquals(Collections.singletonList(me[0]), Accounts.viewers(streamId));
    }
}
