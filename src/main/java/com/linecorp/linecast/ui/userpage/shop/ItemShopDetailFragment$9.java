/*
 * Dismiss listener that calls ItemShopDetailFragment.access$3800 on the stored fragment whenever
 * its dialog closes, by any path.
 */
package com.linecorp.linecast.ui.userpage.shop;

import android.content.DialogInterface;

final class ItemShopDetailFragment$9 implements android.content.DialogInterface.OnDismissListener {

    final ItemShopDetailFragment fragment;

    @Override
    public final void onDismiss(DialogInterface dialoginterface)
    {
        ItemShopDetailFragment.access$3800(fragment);
    }

    ItemShopDetailFragment$9(ItemShopDetailFragment fragment)
    {
        this.fragment = fragment;
    }
}
