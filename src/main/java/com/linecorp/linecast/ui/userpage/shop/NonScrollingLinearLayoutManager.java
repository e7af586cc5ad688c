/*
 * Lays out the fragment's list as a single vertical column: vertical orientation, not reversed. Both
 * canScroll methods return false, so the RecyclerView never scrolls its rows by itself.
 */
package com.linecorp.linecast.ui.userpage.shop;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

final class NonScrollingLinearLayoutManager extends LinearLayoutManager {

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

    NonScrollingLinearLayoutManager(ItemShopDetailFragment fragment, Context context)
    {
        super(context, LinearLayoutManager.VERTICAL, false);
        this.fragment = fragment;
    }
}
