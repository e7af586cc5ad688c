/*
 * Drives the player's gift panel against the test server's accounts and checks the balances
 * afterwards. A viewer's coins fall by a gift's price, and the streamer's rubies rise by the same
 * amount: 10 for the rose, 300 for the message card. With too few coins nothing reaches the
 * streamer, and a shortage dialog opens. Gifts are found on screen by a text they show, through
 * giftShowing and textView, and then tapped; other tests check the premium card's preview and that
 * a gift from another account shows in the viewer's chat.
 */
package com.linecorp.linecast.ui.player.gift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.linecorp.linecast.Screens;
import com.linecorp.linecast.StreamerSession;
import com.linecorp.linecast.Taps;
import com.linecorp.linecast.TestAccounts;
import com.linecorp.linecast.ui.p7player.PlayerScreens;
import com.linecorp.live.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import localapi.Accounts;

/** Job 20: the gift panel lists the server's gifts, and a tapped gift is paid for and reaches the streamer. */
@RunWith(RobolectricTestRunner.class)
public class SendGiftTest {

    @Test
    public void tappedGiftIsPaidForAndReachesTheStreamer() {
        String[] streamer = TestAccounts.user("Streamer", "JP");
        String streamId = TestAccounts.goLive(streamer, "Morning talk", null);
        String[] me = TestAccounts.user("Viewer", "JP");
        Activity top = PlayerScreens.watch(me, "Viewer", streamId);
        PlayerScreens.videoStarts(top);
        // The balance is read before the panel opens, so the later check is relative: whatever the
        // account starts with, the rose must leave it exactly 10 lower.
        int coins = Accounts.coins(me[0]);

        PlayerScreens.tapGiftButton(top);
        // The search starts at the window's decor view, so any view in the activity's window is
        // found.
        View rose = giftShowing(top.getWindow().getDecorView(), "10"); // the Rose costs 10 coins
        // The screen's texts are the failure message, so a missing rose reports what was on
        // screen.
        assertNotNull(Screens.texts(top).toString(), rose);
        Taps.tap(rose);
        Screens.settle(top);

        assertEquals(coins - 10, Accounts.coins(me[0]));
        // The shortage test shows a new streamer at 0 rubies, so here the rose's 10 coins must
        // turn into exactly 10 rubies.
        assertEquals(10, Accounts.rubies(streamer[0]));
    }

    @Test
    public void giftWithoutEnoughCoinsOffersCoinsAndSendsNothing() {
        String[] streamer = TestAccounts.user("Streamer", "JP");
        String streamId = TestAccounts.goLive(streamer, "Morning talk", null);
        String[] me = TestAccounts.user("Viewer", "JP");
        // With the balance emptied, even the 10-coin rose can't be paid.
        Accounts.spendAllCoins(me[0]);
        Activity top = PlayerScreens.watch(me, "Viewer", streamId);
        PlayerScreens.videoStarts(top);

        PlayerScreens.tapGiftButton(top);
        Taps.tap(giftShowing(top.getWindow().getDecorView(), "10"));
        Screens.settle(top);

        // Still 0: the gift never reached the streamer.
        assertEquals(0, Accounts.rubies(streamer[0]));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // The dialog's own decor view is searched, since the dialog has its own window apart from
        // the activity's views.
        assertNotNull(textView(dialog.getWindow().getDecorView(), top.getString(R.string.player_gift_shortage)));
    }

    @Test
    public void premiumGiftIsSentFromItsTabWithItsMessage() {
        String[] streamer = TestAccounts.user("Streamer", "JP");
        String streamId = TestAccounts.goLive(streamer, "Morning talk", null);
        String[] me = TestAccounts.user("Viewer", "JP");
        // Buying 300 coins makes sure the message card can be paid for.
        Accounts.buyCoins(me[0], 300);
        Activity top = PlayerScreens.watch(me, "Viewer", streamId);
        PlayerScreens.videoStarts(top);
        int coins = Accounts.coins(me[0]);

        PlayerScreens.tapGiftButton(top);
        GiftContainerFragment panel = Taps.fragment(top, GiftContainerFragment.class);
        // getTabAt counts from 0, so the PREMIUM constant less one is the premium tab's position.
        Taps.tap(panel.tabLayout.getTabAt(GiftContainerFragment.GiftTab.PREMIUM - 1).view);
        Screens.settle(top);
        Taps.tap(giftShowing(top.getWindow().getDecorView(), "Message card")); // 300 coins
        Screens.settle(top);
        PremiumGiftInputFragment card = Taps.fragment(top, PremiumGiftInputFragment.class);
        // Sending from the card's input page is the step that charges the 300 coins.
        Taps.tap(card.requireView().findViewById(R.id.popup_btn_send));
        Screens.settle(top);

        assertEquals(coins - 300, Accounts.coins(me[0]));
        assertEquals(300, Accounts.rubies(streamer[0]));
    }

    @Test
    public void premiumCardPreviewStaysOnScreenOnceItsEnvelopePlays() throws Exception {
        // The envelope has to be in the app's external downloads, under Gift/premium_card/1.0,
        // before the player opens.
        File envelope = new File(RuntimeEnvironment.getApplication()
                .getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "Gift/premium_card/1.0");
        // FileOutputStream creates no folders, so the parent path is made first.
        envelope.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(envelope)) { // the downloaded envelope
            // A small 8 by 8 PNG is enough, since the test checks only that the card is visible.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String streamId = TestAccounts.goLive(TestAccounts.user("Streamer", "JP"), "Morning talk", null);
        String[] me = TestAccounts.user("Viewer", "JP");
        Accounts.buyCoins(me[0], 300);
        Activity top = PlayerScreens.watch(me, "Viewer", streamId);
        PlayerScreens.videoStarts(top);

        PlayerScreens.tapGiftButton(top);
        GiftContainerFragment panel = Taps.fragment(top, GiftContainerFragment.class);
        Taps.tap(panel.tabLayout.getTabAt(GiftContainerFragment.GiftTab.PREMIUM - 1).view);
        Screens.settle(top);
        Taps.tap(giftShowing(top.getWindow().getDecorView(), "Message card"));
        Screens.settle(top);
        Taps.tap(Taps.fragment(top, PremiumGiftInputFragment.class).requireView().findViewById(R.id.gift_preview_button));
        Screens.settle(top);

        // The preview fragment lives in the p7player gift package, so its full name is spelled
        // out.
        View card = Taps.fragment(top, com.linecorp.linecast.ui.p7player.gift.PremiumGiftPreviewFragment.class)
                .requireView().findViewById(R.id.gift_message_item_card);
        assertEquals(View.VISIBLE, card.getVisibility());
    }

    @Test
    public void giftFromOneViewerShowsInAnotherViewersChat() {
        String[] streamer = TestAccounts.user("Streamer", "JP");
        String streamId = TestAccounts.goLive(streamer, "Morning talk", null);
        String[] other = TestAccounts.user("Kofi", "JP");
        String[] me = TestAccounts.user("Viewer", "JP");
        Activity top = PlayerScreens.watch(me, "Viewer", streamId);
        PlayerScreens.videoStarts(top);
        // The chat is joined before Kofi's gift is sent, so the gift's chat message can reach this
        // player.
        StreamerSession.chatJoined(top, PlayerScreens.chat(top));

        JsonObject gift = new JsonObject();
        gift.addProperty("streamId", streamId);
        gift.addProperty("itemId", "gift_rose");
        // Kofi's gift goes straight to the server rather than through this screen, so only the
        // chat can bring it to this viewer.
        TestAccounts.call("POST", "reaction/sendGift", other[1], gift);
        Screens.settle(top);

        List<String> rows = PlayerScreens.chatRows(top);
        assertTrue(rows.toString(), rows.stream().anyMatch(row -> row.contains("Kofi") && row.contains("sent Rose")));
        // No row may show "Update the app" in place of the gift.
        assertTrue(rows.toString(), rows.stream().noneMatch(row -> row.contains("Update the app")));
    }

    /** The clickable gift item that shows the given text (its name or price). */
    private static View giftShowing(View view, String name) {
        View item = textView(view, name);
        // Climbs from the matching text to its parents until one has a click listener, the gift
        // item itself; for example, the rose's price label "10" leads up to the rose's clickable
        // item. The result is null if no text matches or no parent is clickable.
        while (item != null && !item.hasOnClickListeners()) {
            item = item.getParent() instanceof View ? (View) item.getParent() : null;
        }
        return item;
    }

    /** The text view that shows the given text. */
    private static View textView(View view, String name) {
        // contentEquals compares the characters of any CharSequence, so styled text matches too.
        if (view instanceof TextView && name.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            // The search is depth first in child order, so if two views show the same text, the
            // first one in that order is returned.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = textView(((ViewGroup) view).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null when nothing under this view shows the text.
        return null;
    }
}
