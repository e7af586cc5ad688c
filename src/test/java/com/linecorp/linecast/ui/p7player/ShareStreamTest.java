package com.linecorp.linecast.ui.p7player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.linecorp.linecast.Screens;
import com.linecorp.linecast.Taps;
import com.linecorp.linecast.TestAccounts;
import com.linecorp.linecast.TestLineCastApp;
import com.linecorp.linecast.util.LoginHelper;
import com.linecorp.live.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import localapi.LocalApiServer;

/** Job 28: the player's share button offers the stream's share link from the server to other apps. */
@RunWith(RobolectricTestRunner.class)
public class ShareStreamTest {

    @Test
    public void shareButtonSharesTheStreamsLink() {
        LocalApiServer srv = TestLineCastApp.server();
        String[] streamer = TestAccounts.user("Streamer", "JP");
        String streamId = TestAccounts.goLive(streamer, "Rooftop jazz", null);
        String[] me = TestAccounts.user("Viewer", "JP");
        // Stores the viewer's session directly from the user array (id in me[0], token in me[1]),
        // so the deep link opens signed in without a login screen.
        LoginHelper.saveLoginSession(me[0], me[1], me[0], "", "Viewer", "");

        // a device's share sheet
        ComponentName sheet = new ComponentName("android", "com.android.internal.app.ChooserActivity");
        // Robolectric's package manager resolves no chooser by default, so the activity and a
        // DEFAULT-category ACTION_CHOOSER filter are registered to make the share intent
        // resolvable.
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(sheet);
        IntentFilter chooser = new IntentFilter(Intent.ACTION_CHOOSER);
        chooser.addCategory(Intent.CATEGORY_DEFAULT);
        packages.addIntentFilterForActivity(sheet, chooser);

        Activity top = Screens.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("linecast://stream/" + streamId))
                .addCategory(Intent.CATEGORY_BROWSABLE));
        PlayerFragment player = PlayerScreens.loadedPlayer(top);
        PlayerScreens.tapGuidesAway(top);
        Taps.tap(player.getView().findViewById(R.id.btn_share));
        // The intent Screens.settle returns is treated as the one the activity started; a null
        // result fails with "nothing was shared".
        Intent shown = Screens.settle(top);

        assertNotNull("nothing was shared", shown);
        assertEquals(Intent.ACTION_CHOOSER, shown.getAction());
        Intent share = shown.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        // For example, the URL srv.url() plus "stream/" plus the stream's id. Each assert uses the
        // shared text as its message, so a failure prints it.
        assertTrue(text, text.contains(srv.url() + "stream/" + streamId));
        assertTrue(text, text.contains("Rooftop jazz"));
    }
}
