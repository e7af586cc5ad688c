package com.linecorp.linecast.ui.dm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.Screens;
import com.linecorp.linecast.Taps;
import com.linecorp.linecast.TestAccounts;
import com.linecorp.linecast.databinding.DmListBinding;
import com.linecorp.linecast.databinding.RankingItemBinding;
import com.linecorp.live.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import localapi.Accounts;

/**
 * Job 49: the user opens a conversation with another user and sends a message, which the server delivers; the
 * message list shows the user's conversations apart from the requests, and a conversation opened from its row
 * shows both sides' messages; a photo picked from the gallery is sent; "+" lists the users the user follows (off air
 * too) and starts a conversation; a private gift is paid with the user's coins and shown to the other user.
 */
@RunWith(RobolectricTestRunner.class)
public class DirectMessageTest {

    @Test
    public void aSentMessageReachesTheOtherUser() {
        // Accounts.login yields the user's id, which the server's message record uses as the
        // "sender: text" prefix checked at the end.
        String me = Accounts.login("Mina");
        // TestAccounts.user returns an array whose first element is the user id, used in links and
        // as receiver, and whose second is the access token.
        String joon = TestAccounts.user("Joon", "JP")[0];
        Activity chat = open("linecast://mypage/message/" + joon);
        EditText input = chat.findViewById(R.id.dm_input_text);
        input.setText("Hi Joon!");
        // The screen gets a turn to react to the typed text before the send button is tapped.
        Screens.settle(chat);
        Taps.tap(chat.findViewById(R.id.dm_input_send));
        Screens.settle(chat);

        assertEquals(Collections.singletonList(me + ": Hi Joon!"), Accounts.messages(me, joon));
        // The cleared input shows that the client also treated the send as done.
        assertEquals("", input.getText().toString());
    }

    @Test
    public void aConversationTheUserAnsweredIsListedApartFromRequestsAndShowsBothSides() {
        String me = Accounts.login("Mina");
        String[] joon = TestAccounts.user("Joon", "JP");
        String[] sora = TestAccounts.user("Sora", "JP");
        // Joon writes first and Mina answers with the app session's token, so that conversation is
        // answered. Sora's message gets no reply and is expected only under requests.
        send(joon[1], me, "Hello Mina");
        send(LineCastApp.getSession().getApiToken(), joon[0], "Hi Joon");
        send(sora[1], me, "I am Sora");

        Activity list = open("linecast://mypage/message");
        DMMessageListFragment conversations = Taps.fragment(list, DMMessageListFragment.class);
        // Rows are read from the recycler view held by the fragment's repository field, not looked
        // up by view id.
        List<String> rows = Taps.rowTexts(conversations.dMFilteredMessageListRepository.recyclerView);
        assertTrue(rows.toString(), rows.contains("Joon") && rows.contains("Hi Joon"));
        assertFalse(rows.toString(), rows.contains("Sora"));

        Taps.tapText(list, "Message requests");
        Screens.settle(list);
        DMFilteredMessageListFragment requests = Taps.fragment(list, DMFilteredMessageListFragment.class);
        assertTrue(Taps.rowTexts(requests.dMFilteredMessageListRepository.recyclerView).contains("Sora"));
        Taps.tap(list.findViewById(R.id.dm_list_title_back));
        Screens.settle(list);

        // The fragment is looked up again after going back rather than reusing the reference taken
        // before the requests screen opened.
        conversations = Taps.fragment(list, DMMessageListFragment.class);
        Taps.tapRow(conversations.dMFilteredMessageListRepository.recyclerView, "Joon");
        Activity chat = Screens.launch(Screens.settle(list));
        Taps.layout(chat);
        List<String> shown = Screens.texts(chat.findViewById(R.id.recycler_view_container));
        shown.removeIf(text -> text.matches("\\d\\d:\\d\\d")); // the times
        // The expected order matches the order in which the two messages were sent: Joon's, then
        // Mina's reply.
        assertEquals(Arrays.asList("Hello Mina", "Hi Joon"), shown);
    }

    @Test
    public void aPickedPhotoIsSentAndTheServerHoldsIt() throws Exception {
        String me = Accounts.login("Mina");
        String joon = TestAccounts.user("Joon", "JP")[0];
        Activity chat = open("linecast://mypage/message/" + joon);
        Taps.tap(chat.findViewById(R.id.dm_input_photo));
        ShadowActivity shadow = shadowOf(chat);
        // The photo button must start an ACTION_GET_CONTENT pick, and the test plays the gallery's
        // part itself.
        Intent gallery = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());

        // An 80x60 JPEG is written to the app's cache directory and its file URI is returned as
        // the gallery result. Those dimensions are what the server's "image 80x60" record reports.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadow.receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The gallery result opens a preview screen. The test launches it, then hands the
        // preview's result code and intent back to the chat itself.
        Intent previewIntent = shadow.getNextStartedActivity();
        Activity preview = Screens.launch(new Intent(previewIntent));
        Taps.tapText(preview, "Send");
        shadow.receiveResult(previewIntent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        Screens.settle(chat);

        assertEquals(Collections.singletonList(me + ": image 80x60"), Accounts.messages(me, joon));
    }

    @Test
    public void theNewMessageScreenListsAFollowerOffAirAndStartsAConversationWithHim() {
        String me = Accounts.login("Mina");
        String joon = TestAccounts.user("Joon", "JP")[0];
        JsonObject follow = new JsonObject();
        follow.addProperty("streamerId", joon);
        // Mina follows Joon through the API with the session's token before the list opens. Joon
        // never goes live, which gives the off-air case.
        TestAccounts.call("POST", "user/follow", LineCastApp.getSession().getApiToken(), follow);

        Activity list = open("linecast://mypage/message");
        Taps.tap(list.findViewById(R.id.dm_list_title_menu1));
        Activity newMessage = Screens.launch(Screens.settle(list));
        Taps.layout(newMessage);
        // Rows are reached through data binding: the fragment's binding holds the list, and each
        // row's binding holds its chat button.
        DmListBinding following = DataBindingUtil.getBinding(Taps.fragment(newMessage, DMNewMessageFollowingFragment.class).getView());
        RankingItemBinding joonRow = DataBindingUtil.getBinding(row(following.recyclerView, "Joon"));
        Taps.tap(joonRow.chatButton);
        Activity chat = Screens.launch(Screens.settle(newMessage));
        ((EditText) chat.findViewById(R.id.dm_input_text)).setText("Hi Joon!");
        Screens.settle(chat);
        Taps.tap(chat.findViewById(R.id.dm_input_send));
        Screens.settle(chat);

        assertEquals(Collections.singletonList(me + ": Hi Joon!"), Accounts.messages(me, joon));
    }

    @Test
    public void aPrivateGiftIsPaidWithTheUsersCoinsAndTheOtherUserSeesIt() {
        String me = Accounts.login("Mina");
        String[] joon = TestAccounts.user("Joon", "JP");
        // The balance is read before the gift so that the later check is relative to it.
        int coins = Accounts.coins(me);
        Activity chat = open("linecast://mypage/message/" + joon[0]);
        Taps.tap(chat.findViewById(R.id.dm_input_gift));
        Screens.settle(chat);
        Taps.tapText(chat, "Rose");
        Screens.settle(chat);

        // The Rose costs the sender 10 coins and credits the receiver with 10 rubies.
        assertEquals(coins - 10, Accounts.coins(me));
        assertEquals(10, Accounts.rubies(joon[0]));
        // Signing in as Joon switches the app session, so the same kind of link opens the
        // conversation from his side.
        TestAccounts.signIn(joon, "Joon");
        Activity joonsChat = open("linecast://mypage/message/" + me);
        Taps.layout(joonsChat);
        List<String> shown = Screens.texts(joonsChat.findViewById(R.id.recycler_view_container));
        shown.removeIf(text -> text.matches("\\d\\d:\\d\\d")); // the times
        // Once the times are dropped, Joon's side shows only the gift's name and the amount.
        assertEquals(Arrays.asList("Rose", "10"), shown);
    }

    /** The shown row of a list that shows the given text. */
    private static View row(RecyclerView list, String text) {
        // Only the children currently attached to the RecyclerView are searched, so an off-screen
        // row is not found and the helper fails.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Screens.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows '" + text + "'");
    }

    private static Activity open(String link) {
        // A VIEW intent with the BROWSABLE category is launched the way a link from outside the
        // app would be.
        return Screens.launch(new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE));
    }

    /** A text message sent by another client of the server. */
    private static void send(String accessToken, String to, String message) {
        // The body is a receiverId plus a messageBody holding the TEXT type and the text. The
        // token passed in decides the sender.
        JsonObject text = new JsonObject();
        text.addProperty("messageType", "TEXT");
        text.addProperty("message", message);
        JsonObject body = new JsonObject();
        body.addProperty("receiverId", to);
        body.add("messageBody", text);
        TestAccounts.call("POST", "directMessage/sendMessage", accessToken, body);
    }
}
