package com.linecorp.linecast.p7chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.linecorp.linecast.Screens;
import com.linecorp.linecast.StreamerSession;
import com.linecorp.linecast.TestAccounts;
import com.linecorp.linecast.ui.p7player.PlayerScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import localapi.Accounts;

/** Job 18: once the video plays, the live chat connects to the stream's room, shows what others say and sends. */
@RunWith(RobolectricTestRunner.class)
public class LiveChatTest {

    @Test
    public void chatShowsOthersMessagesAndSendsMine() {
        String[] streamer = TestAccounts.user("Streamer", "JP");
        String streamId = TestAccounts.goLive(streamer, "Morning talk", null);
        String[] fan = TestAccounts.user("Fan", "JP");
        Activity top = PlayerScreens.watch(TestAccounts.user("Viewer", "JP"), "Viewer", streamId);
        PlayerScreens.videoStarts(top);
        StreamerSession.chatJoined(top, PlayerScreens.chat(top));

        Accounts.say(streamId, fan[0], "Hello from the fan");
        Screens.settle(top);
        assertTrue(shows(top, "Fan", "Hello from the fan"));

        PlayerScreens.chat(top).sendChatMessage("Hi all", null, Collections.emptyList());
        Screens.settle(top);
        assertEquals(2, Accounts.chatCount(streamId));
        assertTrue(shows(top, "Viewer", "Hi all"));
    }

    /** A chat row shows the sender's name and the message (after the badge's image). */
    private static boolean shows(Activity top, String name, String message) {
        return PlayerScreens.chatRows(top).stream().anyMatch(row -> row.contains(name) && row.endsWith(message));
    }
}
