package com.linecorp.linecast.ui.dm;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.linecorp.linecast.Screens;
import com.linecorp.linecast.Taps;
import com.linecorp.linecast.TestAccounts;
import com.linecorp.live.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import localapi.Accounts;

/** Job 49: the user opens a conversation with another user and sends a message, which the server delivers. */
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
}
