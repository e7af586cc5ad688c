package com.linecorp.linecast.prototype.pip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.PopupWindow;

import com.linecorp.linecast.Screens;
import com.linecorp.linecast.TestAccounts;
import com.linecorp.linecast.ui.MainActivityNew;
import com.linecorp.linecast.ui.SingleFragmentActivity;
import com.linecorp.linecast.ui.p7player.PlayerScreens;
import com.linecorp.linecast.util.LoginHelper;
import com.linecorp.live.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/** Job 26 (the prototype mini player, a developer setting): leaving the player hands the stream to a mini player on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class PipPlayerTest {

    @Test
    public void leavingThePlayerShowsTheStreamInAMiniPlayer() {
        String streamId = TestAccounts.goLive(TestAccounts.user("Streamer", "JP"), "Morning talk", null);
        String[] me = TestAccounts.user("Viewer", "JP");
        LoginHelper.saveLoginSession(me[0], me[1], me[0], "", "Viewer", "");
        RuntimeEnvironment.getApplication().getSharedPreferences("DevSetting", 0).edit()
                .putInt("Enable prototype pip ", 1).commit();

        MainActivityNew main = Robolectric.buildActivity(MainActivityNew.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("linecast://stream/" + streamId))).setup().get();
        Intent toPlayer = Screens.settle(main);
        SingleFragmentActivity player = Robolectric.buildActivity(SingleFragmentActivity.class, toPlayer).setup().get();
        Screens.settle(player);
        PlayerScreens.subscribersReachable();
        player.onBackPressed();
        Screens.settle(player);
        assertEquals(2, shadowOf(player).getResultCode());
        main.onActivityResult(1, shadowOf(player).getResultCode(), shadowOf(player).getResultIntent());
        Screens.settle(main);

        PopupWindow mini = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(mini);
        assertTrue(mini.isShowing());
        assertNotNull(mini.getContentView().findViewById(R.id.player));
    }
}
