package com.linecorp.linecast.ui.setting;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.Screens;
import com.linecorp.linecast.TestAccounts;
import com.linecorp.linecast.ui.SingleFragmentActivity;
import com.linecorp.linecast.ui.setting.PushNotifications.PushNotificationFragment;
import com.linecorp.live.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 50: settings; turning all push notifications off is stored on the server. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void turningPushOffIsSentToTheServer() {
        TestAccounts.signIn("settings");
        SingleFragmentActivity settings = (SingleFragmentActivity) Screens.launch(
                new Intent(Intent.ACTION_VIEW, Uri.parse("linecast://settings")));
        PreferenceFragmentCompat main = (PreferenceFragmentCompat) settings.currentFragment;
        main.findPreference(LineCastApp.getInstance().getString(R.string.pref_key_notification)).performClick();
        SingleFragmentActivity push = (SingleFragmentActivity) Screens.launch(Screens.settle(settings));
        Fragment pushScreen = push.currentFragment;
        assertTrue(pushScreen instanceof PushNotificationFragment);

        SwitchPreferenceCompat all = ((PreferenceFragmentCompat) pushScreen)
                .findPreference(PushNotificationFragment.getNotificationKey());
        assertTrue(all.isChecked());
        all.performClick();
        Screens.settle(push);

        String token = LineCastApp.getSession().getApiToken();
        assertFalse(TestAccounts.call("GET", "user/getPushSetting", token, null)
                .getAsJsonObject("push").get("allMessages").getAsBoolean());
    }
}
