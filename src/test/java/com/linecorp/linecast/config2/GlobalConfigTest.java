/*
 * Signs in a test account, launches the app as the launcher does, and reads the
 * GlobalConfigManager singleton to see that the configs named by the server's revisions were
 * fetched. The second test changes the profile on the server behind the app's back. It then checks
 * that the revision in the next answer makes the app refetch the profile.
 */
package com.linecorp.linecast.config2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.Screens;
import com.linecorp.linecast.TestAccounts;
import com.linecorp.linecast.ui.PageNavigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 2: the main screen syncs the global config (misc, on-air, user data, items) by the server's revisions. */
@RunWith(RobolectricTestRunner.class)
public class GlobalConfigTest {

    @Test
    public void startFetchesTheConfigsTheServerRevisionsName() {
        JsonObject account = TestAccounts.signIn("config");

        Screens.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));

        // revisions is the updater the main screen used; its per-kind updaters hold the fetched
        // data.
        GlobalRevisionUpdator revisions = GlobalConfigManager.getInstance().getRevisionUpdator();
        assertEquals(1, GlobalConfigManager.getInstance().getMinDisplayLevel());
        assertEquals(30000, GlobalConfigManager.getInstance().getPingInterval(0));
        assertNotNull(revisions.resourceRevisionUpdator.getData());
        assertEquals(account.getAsJsonObject("authTokenInfo").get("userId").getAsString(),
                revisions.userDataRevisionUpdater.getData().getUserId());
    }

    @Test
    public void aChangeOnTheServerIsPickedUpByItsRevisionOnTheNextAnswer() {
        TestAccounts.signIn("moving");
        Activity main = Screens.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        assertEquals("JP", GlobalConfigManager.getInstance().getCountry2());

        // the profile changes elsewhere (another device); the app learns of it from the revision of any answer
        JsonObject profile = new JsonObject();
        profile.addProperty("country", "TW");
        // The profile is changed straight on the server with the session's token, so nothing in
        // the app's own state changes.
        TestAccounts.call("POST", "user/updateProfile", LineCastApp.getSession().getApiToken(), profile);
        PageNavigator.handleUri((FragmentActivity) main, Uri.parse("linecast://notifications"));
        // Opening the notifications page makes an API call; settle runs the pending work, and
        // launch brings up the screen it started.
        Screens.launch(Screens.settle(main));

        assertEquals("TW", GlobalConfigManager.getInstance().getCountry2());
    }
}
