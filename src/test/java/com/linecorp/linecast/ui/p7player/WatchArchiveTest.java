/*
 * Checks that a finished stream opens in the player as a recording. The streamer's archived stream
 * first gets one highlight posted through player/bookmark. A viewer then opens the stream, and the
 * test reads the chat fragment's type, the server's viewer list and the bookmarks in the player's
 * playInfo.
 */
package com.linecorp.linecast.ui.p7player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.linecorp.linecast.TestAccounts;
import com.linecorp.linecast.p7chat.ArchiveChatFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import localapi.Accounts;

/**
 * Job 16: an ended stream's link opens its recording in the player, with the archive chat, no viewer count and the
 * highlights its streamer saved.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchArchiveTest {

    @Test
    public void archivedStreamOpensAsRecording() {
        String[] streamer = TestAccounts.user("Streamer", "JP");
        String streamId = TestAccounts.archive(streamer, "Morning talk");
        // The posted body is {streamId, bookmarkRequestList: [{startPosition: 5000, endPosition:
        // 20000}]}, sent with the streamer's token in streamer[1].
        JsonObject highlight = new JsonObject();
        highlight.addProperty("startPosition", 5000);
        highlight.addProperty("endPosition", 20000);
        JsonObject bookmarks = new JsonObject();
        bookmarks.addProperty("streamId", streamId);
        bookmarks.add("bookmarkRequestList", new JsonArray());
        bookmarks.getAsJsonArray("bookmarkRequestList").add(highlight);
        TestAccounts.call("POST", "player/bookmark", streamer[1], bookmarks);

        Activity top = PlayerScreens.watch(TestAccounts.user("Viewer", "JP"), "Viewer", streamId);

        PlayerFragment player = PlayerScreens.player(top);
        // The chat is looked up by its "chat_fragment" tag; a recording must get
        // ArchiveChatFragment.
        assertTrue(player.getChildFragmentManager().findFragmentByTag("chat_fragment") instanceof ArchiveChatFragment);
        // An empty viewer list shows that opening a recording does not join the stream on the
        // server.
        assertEquals(Collections.emptyList(), Accounts.viewers(streamId));
        // the streamer's saved highlight is read back with the recording
        assertEquals(5000, player.playInfo.getBookmarks().get(0).getStartPosition());
    }
}
