package com.linecorp.linecast.ui.p7player;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;

import com.linecorp.linecast.Screens;
import com.linecorp.linecast.TestLineCastApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import localapi.LiveFixture;
import localapi.LocalApiServer;

/** Job 19: a viewer's hearts reach the stream, and a flying message is paid for and carried by the chat. */
@RunWith(RobolectricTestRunner.class)
public class SendHeartsTest {

    @Test
    public void tappedHeartReachesTheStream() {
        LocalApiServer srv = TestLineCastApp.server();
        String streamId = LiveFixture.goLive(srv, LiveFixture.user(srv, "Streamer")[2], "Morning talk");
        Activity top = PlayerScreens.watch(LiveFixture.user(srv, "Viewer"), "Viewer", streamId);
        PlayerScreens.videoStarts(top);

        PlayerScreens.player(top).heartButton.performClick();

        // the player sends the hearts it collected once per period (10 s)
        long end = System.currentTimeMillis() + 25_000;
        while (LiveFixture.hearts(srv, streamId) == 0 && System.currentTimeMillis() < end) {
            Screens.settle(top);
        }
        assertEquals(1, LiveFixture.hearts(srv, streamId));
    }

    @Test
    public void flyingMessageIsPaidForAndShownInTheChat() {
        LocalApiServer srv = TestLineCastApp.server();
        String streamId = LiveFixture.goLive(srv, LiveFixture.user(srv, "Streamer")[2], "Morning talk");
        String[] me = LiveFixture.user(srv, "Viewer");
        Activity top = PlayerScreens.watch(me, "Viewer", streamId);
        PlayerScreens.videoStarts(top);
        int coins = LiveFixture.coins(srv, me[2]);

        PlayerFragment player = PlayerScreens.player(top);
        player.onMessageTypeChanged(CommentInputView.MessageMode.FLYINGMESSAGE);
        Screens.settle(top);
        EditText input = player.commentInputView.getEditText();
        input.setText("Look up here");
        player.onClickSendButton(input, CommentInputView.MessageMode.FLYINGMESSAGE);
        Screens.settle(top);

        assertEquals(coins - 10, LiveFixture.coins(srv, me[2]));
        assertEquals(true, PlayerScreens.chatRows(top).stream().anyMatch(row -> row.endsWith("Look up here")));
    }
}
