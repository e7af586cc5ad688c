/*
 * Lays out the fragment's list as a two-column grid: span count 2, orientation 1 (vertical), not
 * reversed. The grid never scrolls in either direction, so the RecyclerView does not scroll its
 * rows by itself.
 */
package com.linecorp.linecast.ui.userpage.shop;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

final class ItemShopDetailFragment$11 extends GridLayoutManager {

    final ItemShopDetailFragment fragment;

    @Override
    public final boolean canScrollHorizontally()
    {
        return false;
    }

    @Override
    public final boolean canScrollVertically()
    {
        return false;
    }

    ItemShopDetailFragment$11(ItemShopDetailFragment fragment, Context context)
    {
        super(context, 2, 1, false);
        this.fragment = fragment;
    }
}
