/*
 * Lays out the fragment's list as a two-column grid: span count 2, vertical orientation, not
 * reversed. The grid never scrolls in either direction, so the RecyclerView does not scroll its
 * rows by itself.
 */
package com.linecorp.linecast.ui.userpage.shop;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

final class NonScrollingGridLayoutManager extends GridLayoutManager {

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

    NonScrollingGridLayoutManager(ItemShopDetailFragment fragment, Context context)
    {
        super(context, 2, GridLayoutManager.VERTICAL, false);
        this.fragment = fragment;
    }
}
