package com.linecorp.linecast.config2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.linecorp.linecast.Screens;
import com.linecorp.linecast.TestAccounts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 2: at start the main screen syncs the global config (misc, on-air, user data) by the server's revisions. */
@RunWith(RobolectricTestRunner.class)
public class GlobalConfigTest {

    @Test
    public void startFetchesTheConfigsTheServerRevisionsName() {
        JsonObject account = TestAccounts.signIn("config");

        Screens.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));

        GlobalRevisionUpdator revisions = GlobalConfigManager.getInstance().getRevisionUpdator();
        assertEquals(1, GlobalConfigManager.getInstance().getMinDisplayLevel());
        assertEquals(30000, GlobalConfigManager.getInstance().getPingInterval(0));
        assertNotNull(revisions.resourceRevisionUpdator.getData());
        assertEquals(account.getAsJsonObject("authTokenInfo").get("userId").getAsString(),
                revisions.userDataRevisionUpdater.getData().getUserId());
    }
}
