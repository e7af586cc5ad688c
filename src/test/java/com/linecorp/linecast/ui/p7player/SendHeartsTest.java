package com.linecorp.linecast.ui.p7player;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;

import com.linecorp.linecast.Screens;
import com.linecorp.linecast.TestAccounts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import localapi.Accounts;

/** Job 19: a viewer's hearts reach the stream, and a flying message is paid for and carried by the chat. */
@RunWith(RobolectricTestRunner.class)
public class SendHeartsTest {

    @Test
    public void tappedHeartReachesTheStream() {
        String streamId = TestAccounts.goLive(TestAccounts.user("Streamer", "JP"), "Morning talk", null);
        Activity top = PlayerScreens.watch(TestAccounts.user("Viewer", "JP"), "Viewer", streamId);
        PlayerScreens.videoStarts(top);

        PlayerScreens.player(top).heartButton.performClick();

        // the player sends the hearts it collected once per period (10 s)
        long end = System.currentTimeMillis() + 25_000;
        while (Accounts.hearts(streamId) == 0 && System.currentTimeMillis() < end) {
            Screens.settle(top);
        }
        assertEquals(1, Accounts.hearts(streamId));
    }

    @Test
    public void flyingMessageIsPaidForAndShownInTheChat() {
        String streamId = TestAccounts.goLive(TestAccounts.user("Streamer", "JP"), "Morning talk", null);
        String[] me = TestAccounts.user("Viewer", "JP");
        Activity top = PlayerScreens.watch(me, "Viewer", streamId);
        PlayerScreens.videoStarts(top);
        int coins = Accounts.coins(me[0]);

        PlayerFragment player = PlayerScreens.player(top);
        player.onMessageTypeChanged(CommentInputView.MessageMode.FLYINGMESSAGE);
        Screens.settle(top);
        EditText input = player.commentInputView.getEditText();
        input.setText("Look up here");
        player.onClickSendButton(input, CommentInputView.MessageMode.FLYINGMESSAGE);
        Screens.settle(top);

        assertEquals(coins - 10, Accounts.coins(me[0]));
        assertEquals(true, PlayerScreens.chatRows(top).stream().anyMatch(row -> row.endsWith("Look up here")));
    }
}
