/*
 * Cancel side of the coin-purchase popup. run only records the PurchaseMore_Popup_Cancel event
 * with the launch tracker and navigates nowhere. The string is handed to DialogAction.
 */
package com.linecorp.linecast.ui.userpage.shop;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.ui.common.DialogAction;

final class PurchaseMoreCancelAction extends DialogAction {

    final ItemShopDetailFragment fragment;

    @Override
    public final void run()
    {
        LineCastApp.getEventTracker().logActionWithTarget("ShopDetailPage", "Purchase_Click", "PurchaseMore_Popup_Cancel");
    }

    PurchaseMoreCancelAction(ItemShopDetailFragment fragment, String s)
    {
        super(s);
        this.fragment = fragment;
    }
}
