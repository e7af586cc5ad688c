package com.linecorp.linecast.p7chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.linecorp.linecast.Screens;
import com.linecorp.linecast.TestLineCastApp;
import com.linecorp.linecast.ui.p7player.PlayerScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import localapi.LiveFixture;
import localapi.LocalApiServer;

/** Job 18: once the video plays, the live chat connects to the stream's room, shows what others say and sends. */
@RunWith(RobolectricTestRunner.class)
public class LiveChatTest {

    @Test
    public void chatShowsOthersMessagesAndSendsMine() {
        LocalApiServer srv = TestLineCastApp.server();
        String[] streamer = LiveFixture.user(srv, "Streamer");
        String streamId = LiveFixture.goLive(srv, streamer[2], "Morning talk");
        String[] fan = LiveFixture.user(srv, "Fan");
        Activity top = PlayerScreens.watch(LiveFixture.user(srv, "Viewer"), "Viewer", streamId);
        PlayerScreens.videoStarts(top);

        LiveFixture.say(srv, streamId, fan[2], "Hello from the fan");
        Screens.settle(top);
        assertTrue(shows(top, "Fan", "Hello from the fan"));

        PlayerScreens.chat(top).sendChatMessage("Hi all", null, Collections.emptyList());
        Screens.settle(top);
        assertEquals(2, LiveFixture.chatCount(srv, streamId));
        assertTrue(shows(top, "Viewer", "Hi all"));
    }

    /** A chat row shows the sender's name and the message (after the badge's image). */
    private static boolean shows(Activity top, String name, String message) {
        return PlayerScreens.chatRows(top).stream().anyMatch(row -> row.contains(name) && row.endsWith(message));
    }
}
