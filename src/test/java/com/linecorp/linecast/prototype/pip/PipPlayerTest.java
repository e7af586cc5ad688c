/*
 * Drives a viewer from a stream link on the main screen into the player and back out, then checks
 * that the stream carries on in a mini player. Each test builds the main activity with the link,
 * takes the player intent it starts from Screens.settle, and builds the player from that intent by
 * hand. Results and lifecycle moves between the two screens are therefore passed by hand as well.
 * The first test sets a developer-setting flag and looks for a popup window; the second keeps an
 * ActivityController to pause and later resume the main screen, then looks for its mini player
 * frame.
 */
package com.linecorp.linecast.prototype.pip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.PopupWindow;

import com.linecorp.linecast.Screens;
import com.linecorp.linecast.Taps;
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
import org.robolectric.android.controller.ActivityController;


/**
 * Job 26: leaving the player hands the stream to a mini player on the main screen (the app's own, and the prototype
 * one of a developer setting).
 */
@RunWith(RobolectricTestRunner.class)
public class PipPlayerTest {

    @Test
    public void leavingThePlayerShowsTheStreamInAMiniPlayer() {
        String streamId = TestAccounts.goLive(TestAccounts.user("Streamer", "JP"), "Morning talk", null);
        String[] me = TestAccounts.user("Viewer", "JP");
        LoginHelper.saveLoginSession(me[0], me[1], me[0], "", "Viewer", "");
        // commit() writes synchronously, so the flag is stored before the main activity below is
        // built.
        RuntimeEnvironment.getApplication().getSharedPreferences("DevSetting", 0).edit()
                .putInt("Enable prototype pip ", 1).commit();

        MainActivityNew main = Robolectric.buildActivity(MainActivityNew.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("linecast://stream/" + streamId))).setup().get();
        Intent toPlayer = Screens.settle(main);
        SingleFragmentActivity player = Robolectric.buildActivity(SingleFragmentActivity.class, toPlayer).setup().get();
        Screens.settle(player);
        // Leaving the player by back press must end it with result code 2, which is checked once
        // the player settles.
        player.onBackPressed();
        Screens.settle(player);
        assertEquals(2, shadowOf(player).getResultCode());
        // The player was built by hand, so Robolectric does not route its result to the main
        // screen; its code and intent are delivered here with request code 1.
        main.onActivityResult(1, shadowOf(player).getResultCode(), shadowOf(player).getResultIntent());
        Screens.settle(main);

        // The mini player of this path is a PopupWindow, found as the latest one the shadow
        // application recorded.
        PopupWindow mini = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(mini);
        assertTrue(mini.isShowing());
        assertNotNull(mini.getContentView().findViewById(R.id.player));
    }

    /** Job 26: closing the player of a playing stream keeps the stream in the mini player over the main screen. */
    @Test
    public void closingAPlayingStreamKeepsItInTheMiniPlayer() {
        String streamId = TestAccounts.goLive(TestAccounts.user("Streamer", "JP"), "Morning talk", null);
        TestAccounts.signIn(TestAccounts.user("Viewer", "JP"), "Viewer");
        ActivityController<MainActivityNew> main = Robolectric.buildActivity(MainActivityNew.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("linecast://stream/" + streamId)));
        Intent toPlayer = Screens.settle(main.setup().get());
        SingleFragmentActivity player = Robolectric.buildActivity(SingleFragmentActivity.class, toPlayer).setup().get();
        // Pausing and stopping the main screen puts it in the background while the player is in
        // front; restart and resume below bring it back once the player finishes.
        main.pause().stop();
        Screens.settle(player);
        PlayerScreens.videoStarts(player);

        Taps.tap(player.findViewById(R.id.button_prev));
        Screens.settle(player);
        assertTrue(player.isFinishing());
        main.restart().resume();
        Screens.settle(main.get());

        Taps.shown(main.get().findViewById(R.id.miniPlayerFrame));
    }
}
