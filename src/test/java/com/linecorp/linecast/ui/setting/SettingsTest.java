package com.linecorp.linecast.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;
import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.Screens;
import com.linecorp.linecast.Taps;
import com.linecorp.linecast.TestAccounts;
import com.linecorp.linecast.settings.DownloadMode;
import com.google.gson.JsonObject;
import com.linecorp.linecast.ui.SingleFragmentActivity;
import com.linecorp.linecast.ui.setting.block.BlockedUserListFragment;
import com.linecorp.linecast.ui.setting.PushNotifications.PushNotificationFragment;
import com.linecorp.live.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 50: settings: push notifications and blocked users, as stored on the server, and autoplay.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void turningPushOffIsSentToTheServer() {
        // The user signs in first so that the session has an API token for the server check at the
        // end.
        TestAccounts.signIn("settings");
        SingleFragmentActivity settings = (SingleFragmentActivity) Screens.launch(
                new Intent(Intent.ACTION_VIEW, Uri.parse("linecast://settings")));
        PreferenceFragmentCompat main = (PreferenceFragmentCompat) settings.currentFragment;
        Taps.tapText(settings, main.findPreference(LineCastApp.getInstance().getString(R.string.pref_key_notification)).getTitle().toString());
        SingleFragmentActivity push = (SingleFragmentActivity) Screens.launch(Screens.settle(settings));
        Fragment pushScreen = push.currentFragment;
        assertTrue(pushScreen instanceof PushNotificationFragment);

        SwitchPreferenceCompat all = ((PreferenceFragmentCompat) pushScreen)
                .findPreference(PushNotificationFragment.getNotificationKey());
        // The switch must start on, so the single tap below turns it off.
        assertTrue(all.isChecked());
        Taps.tapText(push, all.getTitle().toString());
        // Settling after the tap comes before the server is queried, so the change is made before
        // it is read back.
        Screens.settle(push);

        String token = LineCastApp.getSession().getApiToken();
        // allMessages being false in the server's push object shows the switch change was sent.
        assertFalse(TestAccounts.call("GET", "user/getPushSetting", token, null)
                .getAsJsonObject("push").get("allMessages").getAsBoolean());
    }

    @Test
    public void blockedUserIsListed() {
        TestAccounts.signIn("dave");
        JsonObject eve = TestAccounts.signUp("token-eve", "eve");
        JsonObject block = new JsonObject();
        // eve's user id comes from her sign-up response and is the id blocked below.
        block.addProperty("userId", eve.getAsJsonObject("authTokenInfo").get("userId").getAsString());
        String token = LineCastApp.getSession().getApiToken();
        // The block is made on the server before the settings screen opens, so the list has to
        // load it from there.
        TestAccounts.call("POST", "user/block", token, block);

        SingleFragmentActivity settings = (SingleFragmentActivity) Screens.launch(
                new Intent(Intent.ACTION_VIEW, Uri.parse("linecast://settings")));
        Taps.tapText(settings, ((PreferenceFragmentCompat) settings.currentFragment)
                .findPreference(LineCastApp.getInstance().getString(R.string.pref_key_block)).getTitle().toString());
        SingleFragmentActivity blocked = (SingleFragmentActivity) Screens.launch(Screens.settle(settings));
        assertTrue(blocked.currentFragment instanceof BlockedUserListFragment);
        assertTrue(Screens.texts(blocked).contains("eve"));

        Taps.layout(blocked);
        // The row's block button asks for confirmation, and the positive button of the latest
        // dialog confirms the unblock.
        Taps.tap(blocked.findViewById(R.id.block_button));
        Screens.settle(blocked);
        Taps.tap(ShadowDialog.getLatestDialog().findViewById(R.id.popup_btn_positive));
        Screens.settle(blocked);
        // An empty data array in the server's block list shows that the unblock reached the
        // server.
        assertEquals(0, TestAccounts.call("GET", "user/getBlockList", token, null).getAsJsonArray("data").size());
    }

    @Test
    public void autoplayChoiceIsKeptAndExclusive() {
        // No one signs in here; the autoplay choice is read back from the session, not from the
        // server.
        SingleFragmentActivity settings = (SingleFragmentActivity) Screens.launch(
                new Intent(Intent.ACTION_VIEW, Uri.parse("linecast://settings")));
        Taps.tapText(settings, ((PreferenceFragmentCompat) settings.currentFragment)
                .findPreference(LineCastApp.getInstance().getString(R.string.pref_key_auto_play)).getTitle().toString());
        SingleFragmentActivity autoplay = (SingleFragmentActivity) Screens.launch(Screens.settle(settings));
        PreferenceFragmentCompat choices = (PreferenceFragmentCompat) autoplay.currentFragment;
        CheckBoxPreference never = choices.findPreference(autoplay.getString(R.string.pref_key_auto_play_disable));
        // No settle call follows this tap, so the choice must already be applied when the
        // assertions run.
        Taps.tapText(autoplay, never.getTitle().toString());

        // The disable key's check box maps to DownloadMode.DISABLE in the session.
        assertEquals(DownloadMode.DISABLE, LineCastApp.getSession().getAutoPlayMode());
        assertTrue(never.isChecked());
        // The three check boxes act as one choice: checking "never" must leave "always" and "Wi-Fi
        // only" unchecked.
        assertFalse(((CheckBoxPreference) choices.findPreference(autoplay.getString(R.string.pref_key_auto_play_enable_always))).isChecked());
        assertFalse(((CheckBoxPreference) choices.findPreference(autoplay.getString(R.string.pref_key_auto_play_enable_only_wifi))).isChecked());
    }
}
