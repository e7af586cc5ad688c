/*
 * Exercises the item shop and the inventory through links. It covers a purchase that passes
 * through the detail screen and its confirm dialog, the inventory's tab pager after the activity
 * is recreated, and the shop's OK notice helper. Each step that starts work or a new activity is
 * followed by Screens.settle, which runs that work and returns any intent started, so the next
 * screen can be launched from it.
 */
package com.linecorp.linecast.ui.userpage.shop;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.linecorp.linecast.Screens;
import com.linecorp.linecast.Taps;
import com.linecorp.linecast.ui.common.UiUtil;
import com.linecorp.live.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import localapi.Accounts;

/** Job 45: the user buys an item package in the shop with coins; the item lands in the inventory. */
@RunWith(RobolectricTestRunner.class)
public class ItemShopTest {

    @Test
    public void buyingAPackagePutsItsItemInTheInventory() {
        // login returns the user id used by the coin and inventory checks below.
        String me = Accounts.login("Mina");
        Activity shop = Screens.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("linecast://mypage/shop"))
                .addCategory(Intent.CATEGORY_BROWSABLE));
        RecyclerView packages = Taps.fragment(shop, ItemShopListFragment.class).getView().findViewById(R.id.recyclerView);

        // The package row is picked by its shown name; tapping it starts the detail activity.
        Taps.tapRow(packages, "Gold frame");
        Activity detail = Screens.launch(Screens.settle(shop));
        Taps.tap(detail.findViewById(R.id.buyLayout));
        Screens.settle(detail);
        // Buying asks first: the latest dialog is the confirmation, and only its positive button
        // makes the purchase.
        Dialog confirm = ShadowDialog.getLatestDialog();
        Taps.tap(confirm.findViewById(R.id.popup_btn_positive));
        Screens.settle(detail);

        // Both checks read the server through Accounts: the coins left, and a single inventory
        // entry holding the item id and its unequipped state.
        assertEquals(70, Accounts.coins(me));
        assertEquals(Collections.singletonList("301 UNEQUIPPED"), Accounts.inventory(me));
    }

    @Test
    public void theInventoryTabsStillTurnAfterThePhoneIsTurned() {
        Accounts.login("Mina");
        Activity items = Screens.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("linecast://mypage/items"))
                .addCategory(Intent.CATEGORY_BROWSABLE));
        items.recreate(); // the phone turned: the screen is built again from its saved state
        Screens.settle(items);
        // recreate makes a new activity instance, so items no longer refers to what is on screen.
        // The loop takes the resumed activity of the same class that is not the old one.
        Activity turned = null;
        for (Activity shown : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) {
            if (shown.getClass() == items.getClass() && shown != items) {
                turned = shown;
            }
        }
        Screens.settle(turned);

        // Views are looked up on the new instance; those reached through items belong to the one
        // that was torn down.
        TabLayout tabs = turned.findViewById(R.id.filterTabLayout);
        for (int tab = 1; tab <= 3; tab++) { // the user goes through the tabs one by one, up to Chat colors
            Taps.tap(tabs.getTabAt(tab).view);
            Screens.settle(turned);
        }

        // The pager on the recreated screen has to follow the tab taps: after tab 3 it shows page
        // 3.
        assertEquals(3, ((ViewPager) turned.findViewById(R.id.unequippedPaper)).getCurrentItem());
    }

    /** The shop's notices, such as an item that is gone: OK runs the notice's action once. */
    @Test
    public void okOnANoticeRunsItsActionOnce() {
        Accounts.login("Mina");
        Activity shop = Screens.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("linecast://mypage/shop"))
                .addCategory(Intent.CATEGORY_BROWSABLE));
        // A one-element array lets the lambda count its runs, since a lambda cannot assign a local
        // variable.
        int[] runs = {0};
        // askOk returns the dialog it shows, so its button can be found on it directly.
        Dialog notice = UiUtil.askOk(shop, "Gold frame", "This item is no longer available.", () -> runs[0]++);
        Screens.settle(shop);

        Taps.tap(notice.findViewById(R.id.popup_btn_positive));
        Screens.settle(shop);

        // One tap on OK, exactly one run of the action.
        assertEquals(1, runs[0]);
    }
}
