/*
 * Runs the player end to end against the local server under Robolectric. Each test puts a streamer
 * live, opens that stream as a viewer through PlayerScreens.watch and waits for the video with
 * videoStarts before touching any control. One test taps the heart button and polls until the
 * stream's heart count turns nonzero. The other opens the comment input, switches it with the
 * message-type toggle and sends a text, then checks the viewer's coin balance and the chat rows.
 */
package com.linecorp.linecast.ui.p7player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.linecorp.linecast.Screens;
import com.linecorp.linecast.Taps;
import com.linecorp.linecast.TestAccounts;
import com.linecorp.linecast.util.KeyboardDetector;
import com.linecorp.live.R;

import org.greenrobot.eventbus.EventBus;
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

        Taps.tap(PlayerScreens.player(top).heartButton);

        // the player sends the hearts it collected once per period (10 s)
        long end = System.currentTimeMillis() + 25_000;
        // Polls for up to 25 s, which covers two 10 s sending periods, and settles the activity on
        // each pass. It stops as soon as any heart arrives, so the assert below sees 0 only on
        // timeout.
        while (Accounts.hearts(streamId) == 0 && System.currentTimeMillis() < end) {
            Screens.settle(top);
        }
        assertEquals(1, Accounts.hearts(streamId));
    }

    @Test
    public void flyingMessageIsSentFromTheInputsToggle() {
        String streamId = TestAccounts.goLive(TestAccounts.user("Streamer", "JP"), "Morning talk", null);
        String[] me = TestAccounts.user("Viewer", "JP");
        Activity top = PlayerScreens.watch(me, "Viewer", streamId);
        PlayerScreens.videoStarts(top);
        // This is the balance before sending; the final asserts expect exactly 10 coins fewer
        // after one flying message.
        int coins = Accounts.coins(me[0]);

        PlayerFragment player = PlayerScreens.player(top);
        // the comment button comes on once the chat has connected
        long end = System.currentTimeMillis() + 10_000;
        // This waits up to 10 s; the assertTrue below fails the test if the button is still off
        // when time runs out.
        while (!player.commentButton.isEnabled() && System.currentTimeMillis() < end) {
            Screens.settle(top);
        }
        assertTrue(player.commentButton.isEnabled());
        Taps.tap(player.commentButton);
        // the phone's keyboard comes up, as its detector reports
        KeyboardDetector.SoftKeyboardState keyboard = new KeyboardDetector.SoftKeyboardState();
        // Posted on the default EventBus, this state reports the keyboard as showing with a height
        // of 600.
        keyboard.showing = true;
        keyboard.height = 600;
        EventBus.getDefault().post(keyboard);
        Screens.settle(top);
        PlayerScreens.tapGuidesAway(top);
        // The toggle is tapped before the text is set and sent, so the message goes out as the
        // toggled type rather than as a plain comment.
        Taps.tap(player.commentInputView.findViewById(R.id.btn_message_type_toggle));
        Screens.settle(top);
        player.commentInputView.getEditText().setText("Look up here");
        Taps.tap(player.commentInputView.findViewById(R.id.btn_send));
        Screens.settle(top);

        assertEquals(coins - 10, Accounts.coins(me[0]));
        // A row counts only if it ends with the sent text, so a row prefixed with the sender still
        // matches.
        assertEquals(true, PlayerScreens.chatRows(top).stream().anyMatch(row -> row.endsWith("Look up here")));
    }
}
