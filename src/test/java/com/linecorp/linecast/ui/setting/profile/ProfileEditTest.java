package com.linecorp.linecast.ui.setting.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.linecorp.linecast.Screens;
import com.linecorp.linecast.Taps;
import com.linecorp.live.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import localapi.Accounts;

/** Job 40: the user edits the introduction on the profile screen; the server stores it and the screen shows it. */
@RunWith(RobolectricTestRunner.class)
public class ProfileEditTest {

    @Test
    public void editedIntroductionIsSavedAndShown() {
        String me = Accounts.login("Mina");
        Activity profile = Screens.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("linecast://mypage/profile"))
                .addCategory(Intent.CATEGORY_BROWSABLE));
        // no birthday is set: the birthday row shows none (not today's date)
        assertEquals("", ((TextView) profile.findViewById(R.id.birthday)).getText().toString());

        Taps.tap(profile.findViewById(R.id.instroduction_container));
        Activity editor = Screens.launch(Screens.settle(profile));
        ((EditText) editor.findViewById(R.id.text)).setText("Hello from Seoul");
        Taps.tap(editor.findViewById(R.id.menu_view));
        Screens.settle(editor);

        assertEquals("Hello from Seoul", Accounts.user(me).get("description").getAsString());
        assertTrue(editor.isFinishing());
        assertTrue(Screens.texts(profile).contains("Hello from Seoul"));
    }
}
