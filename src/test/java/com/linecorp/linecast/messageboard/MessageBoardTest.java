package com.linecorp.linecast.messageboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.linecorp.linecast.Screens;
import com.linecorp.linecast.TestAccounts;
import com.linecorp.linecast.messageboard.view.MessageInputView;
import com.linecorp.linecast.ui.MessageBoardActivity;
import com.linecorp.live.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 14: a signed-in fan writes on a streamer's message board; the board lists the comment. */
@RunWith(RobolectricTestRunner.class)
public class MessageBoardTest {

    @Test
    @Config(qualifiers = "w360dp-h1600dp")
    public void fanPostsCommentOnStreamerBoard() {
        String[] mika = TestAccounts.user("Mika", "JP");
        TestAccounts.signIn(TestAccounts.user("Sora", "JP"), "Sora");
        Activity main = Screens.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));

        // the board of a user's page, opened as the app opens it
        MessageBoardFragment.Room room = new MessageBoardFragment.Room();
        room.roomId = mika[0];
        MessageBoardActivity.start(main, room);
        Activity board = Screens.launch(Screens.settle(main));
        EditText input = ((MessageInputView) board.findViewById(R.id.message_input_view)).getEditText();
        input.setText("Great show yesterday!");
        board.findViewById(R.id.btn_send).performClick();
        Screens.settle(board);

        JsonObject page = TestAccounts.call("GET", "board/comment/list?roomId=" + mika[0], null, null);
        assertEquals(1, page.get("total").getAsInt());
        assertTrue(Screens.texts(board).contains("Great show yesterday!"));
    }
}
