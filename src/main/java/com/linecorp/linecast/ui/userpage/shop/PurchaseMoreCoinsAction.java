/*
 * Dialog action for buying more coins. run first records the ShopDetailPage popup purchase click
 * with the launch tracker, then opens the coin list from the fragment's activity. The constructor
 * string is handed to DialogAction.
 */
package com.linecorp.linecast.ui.userpage.shop;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.ui.AppNavigator;
import com.linecorp.linecast.ui.common.DialogAction;

final class PurchaseMoreCoinsAction extends DialogAction {

    final ItemShopDetailFragment fragment;

    @Override
    public final void run()
    {
        LineCastApp.getEventTracker().logActionWithTarget("ShopDetailPage", "Purchase_Click", "PurchaseMore_Popup_Purchase");
        AppNavigator.openCoinList(fragment.getActivity());
    }

    PurchaseMoreCoinsAction(ItemShopDetailFragment fragment, String s)
    {
        super(s);
        this.fragment = fragment;
    }
}
