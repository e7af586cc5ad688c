package com.linecorp.linecast.ui.dm;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.linecorp.linecast.Screens;
import com.linecorp.linecast.Taps;
import com.linecorp.linecast.TestAccounts;
import com.linecorp.live.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import localapi.Accounts;

/**
 * Job 49: the user opens a conversation with another user and sends a message, which the server delivers; the
 * message list shows a conversation another user started and opens it from its row.
 */
@RunWith(RobolectricTestRunner.class)
public class DirectMessageTest {

    @Test
    public void aSentMessageReachesTheOtherUser() {
        String me = Accounts.login("Mina");
        String joon = TestAccounts.user("Joon", "JP")[0];
        Activity chat = Screens.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("linecast://mypage/message/" + joon))
                .addCategory(Intent.CATEGORY_BROWSABLE));
        EditText input = chat.findViewById(R.id.dm_input_text);
        input.setText("Hi Joon!");
        Screens.settle(chat);
        Taps.tap(chat.findViewById(R.id.dm_input_send));
        Screens.settle(chat);

        assertEquals(Collections.singletonList(me + ": Hi Joon!"), Accounts.messages(me, joon));
        assertEquals("", input.getText().toString());
    }

    @Test
    public void theMessageListOpensAConversationFromItsRow() {
        String me = Accounts.login("Mina");
        String[] joon = TestAccounts.user("Joon", "JP");
        JsonObject text = new JsonObject();
        text.addProperty("messageType", "TEXT");
        text.addProperty("message", "Hello Mina");
        JsonObject body = new JsonObject();
        body.addProperty("receiverId", me);
        body.add("messageBody", text);
        TestAccounts.call("POST", "directMessage/sendMessage", joon[1], body);

        Activity list = Screens.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("linecast://mypage/message"))
                .addCategory(Intent.CATEGORY_BROWSABLE));
        Taps.tapRow(Taps.fragment(list, DMFilteredMessageListFragment.class).dMFilteredMessageListRepository.recyclerView, "Joon");
        Activity chat = Screens.launch(Screens.settle(list));

        assertEquals(DMMessagePageActivity.class, chat.getClass());
        assertEquals(joon[0], chat.getIntent().getStringExtra("user_id"));
    }
}
