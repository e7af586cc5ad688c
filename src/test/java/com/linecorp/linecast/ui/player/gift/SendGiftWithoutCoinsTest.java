package com.linecorp.linecast.ui.player.gift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.linecorp.linecast.Screens;
import com.linecorp.linecast.Taps;
import com.linecorp.linecast.TestAccounts;
import com.linecorp.linecast.ui.p7player.PlayerScreens;
import com.linecorp.live.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import localapi.Accounts;

/**
 * Job 20's error path: a gift the viewer can't pay for offers coins and sends nothing. A class of its own, so that it
 * starts in a new process as an app does (the first case's static state stays in SendGiftTest's).
 */
@RunWith(RobolectricTestRunner.class)
public class SendGiftWithoutCoinsTest {

    @Test
    public void giftWithoutEnoughCoinsOffersCoinsAndSendsNothing() {
        String[] streamer = TestAccounts.user("Streamer", "JP");
        String streamId = TestAccounts.goLive(streamer, "Morning talk", null);
        String[] me = TestAccounts.user("Viewer", "JP");
        Accounts.spendAllCoins(me[0]);
        Activity top = PlayerScreens.watch(me, "Viewer", streamId);
        PlayerScreens.videoStarts(top);

        PlayerScreens.tapGiftButton(top);
        Taps.tap(SendGiftTest.giftShowing(top.getWindow().getDecorView(), "10"));
        Screens.settle(top);

        assertEquals(0, Accounts.rubies(streamer[0]));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertNotNull(SendGiftTest.textView(dialog.getWindow().getDecorView(), top.getString(R.string.player_gift_shortage)));
    }
}
