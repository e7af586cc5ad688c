/*
 * Drives the message board as a signed-in user; openBoard signs in a separate account and opens
 * the given user's board from the main screen. The first test types and sends a comment, then
 * checks both the server's comment list and the screen. The second test seeds a comment and a
 * reply through the API and finds the reply's bubble. It then follows a long press, the Report
 * menu item and the first reason through to the reported toast. The Arabic test reruns the report
 * flow with a right-to-left default locale.
 */
package com.linecorp.linecast.messageboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.linecorp.linecast.Screens;
import com.linecorp.linecast.Taps;
import com.linecorp.linecast.TestAccounts;
import com.linecorp.linecast.messageboard.view.MessageInputView;
import com.linecorp.linecast.ui.MessageBoardActivity;
import com.linecorp.live.R;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 14: a signed-in fan writes on a streamer's message board; the board lists the comment; a reply is reported. */
@RunWith(RobolectricTestRunner.class)
public class MessageBoardTest {

    @Test
    @Config(qualifiers = "w360dp-h1600dp")
    public void fanPostsCommentOnStreamerBoard() {
        // user returns an array whose first entry serves as the room id and whose second is passed
        // as the caller's token.
        String[] mika = TestAccounts.user("Mika", "JP");
        Activity board = openBoard(mika);
        EditText input = ((MessageInputView) board.findViewById(R.id.message_input_view)).getEditText();
        input.setText("Great show yesterday!");
        Taps.tap(board.findViewById(R.id.btn_send));
        Screens.settle(board);

        JsonObject page = TestAccounts.call("GET", "board/comment/list?roomId=" + mika[0], null, null);
        // A total of 1 shows that the one comment typed on screen reached the server's board for
        // this room.
        assertEquals(1, page.get("total").getAsInt());
        assertTrue(Screens.texts(board).contains("Great show yesterday!"));
    }

    @Test
    @Config(qualifiers = "w360dp-h1600dp")
    public void viewerReportsAReply() {
        String[] mika = TestAccounts.user("Mika", "JP");
        String[] ken = TestAccounts.user("Ken", "JP");
        JsonObject comment = new JsonObject();
        comment.addProperty("roomId", mika[0]);
        comment.addProperty("text", "Nice board");
        // The last entry of the returned list is taken as the comment to reply to.
        JsonArray comments = TestAccounts.call("POST", "board/comment/create", ken[1], comment).getAsJsonArray("commentList");
        JsonObject reply = new JsonObject();
        reply.addProperty("roomId", mika[0]);
        reply.addProperty("commentId", comments.get(comments.size() - 1).getAsJsonObject().getAsJsonObject("comment")
                .get("commentId").getAsString());
        reply.addProperty("text", "Cheap coins at my site");
        TestAccounts.call("POST", "board/reply/create", ken[1], reply);
        Activity board = openBoard(mika);

        // the reply's bubble, held down, offers Report; the report screen lists the reasons
        Taps.layout(board);
        View bubble = textView(board.getWindow().getDecorView(), "Cheap coins at my site");
        // Walks up from the text to the enclosing message_content view, the one whose long press
        // opens the menu.
        while (bubble.getId() != R.id.message_content) {
            bubble = (View) bubble.getParent();
        }
        assertTrue(Taps.longPress(bubble));
        Screens.settle(board);
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View report = textView(menu.getContentView(), board.getString(R.string.liveglobal_chat_tapandholdoption_report));
        // The menu item's text sits inside a row, so this climbs to the first ancestor that takes
        // clicks.
        while (!report.hasOnClickListeners()) {
            report = (View) report.getParent();
        }
        Taps.tap(report);
        Activity reasons = Screens.launch(Screens.settle(board));
        // The reasons sit in the latest AlertDialog's list; clicking the first item files the
        // report.
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        Taps.shown(list.getChildAt(0));
        list.performItemClick(list.getChildAt(0), 0, 0);
        Screens.settle(reasons);

        assertEquals(board.getString(R.string.liveglobal_chat_toast_messagereported), ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(qualifiers = "w360dp-h1600dp")
    public void reportToastShowsWithAnArabicDeviceLanguage() {
        Locale deviceLocale = Locale.getDefault();
        Locale.setDefault(new Locale("ar"));
        try {
            viewerReportsAReply();
        } finally {
            // The default locale is restored even if the flow fails, so later tests run with the
            // device's language.
            Locale.setDefault(deviceLocale);
        }
    }

    /** Sora signs in and opens the board of the user's page, as the app opens it. */
    private static Activity openBoard(String[] user) {
        // The viewer is always Sora, an account distinct from the board's owner passed in.
        TestAccounts.signIn(TestAccounts.user("Sora", "JP"), "Sora");
        Activity main = Screens.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        MessageBoardFragment.Room room = new MessageBoardFragment.Room();
        room.roomId = user[0];
        MessageBoardActivity.start(main, room);
        return Screens.launch(Screens.settle(main));
    }

    private static TextView textView(View view, String text) {
        // Depth-first search for a view whose whole text equals text; the first match in child
        // order wins, and null means no match.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = textView(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
