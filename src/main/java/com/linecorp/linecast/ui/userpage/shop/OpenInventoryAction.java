/*
 * Dialog action whose run opens the user's inventory, navigating from the fragment's current
 * activity to a new MyInventoryFragment; the constructor string goes to DialogAction.
 */
package com.linecorp.linecast.ui.userpage.shop;

import com.linecorp.linecast.ui.AppNavigator;
import com.linecorp.linecast.ui.common.DialogAction;
import com.linecorp.linecast.ui.userpage.MyInventoryFragment;

final class OpenInventoryAction extends DialogAction {

    final ItemShopDetailFragment fragment;

    @Override
    public final void run()
    {
        AppNavigator.navigateTo(fragment.getActivity(), MyInventoryFragment.newInstance());
    }

    OpenInventoryAction(ItemShopDetailFragment fragment, String s)
    {
        super(s);
        this.fragment = fragment;
    }
}
