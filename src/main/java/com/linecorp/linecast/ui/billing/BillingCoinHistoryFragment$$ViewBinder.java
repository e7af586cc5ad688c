/*
 * Connects BillingCoinHistoryFragment to its inflated layout. bind looks up each required view by
 * id in source, casts it to the field's type and stores it on the target, then routes clicks on
 * the menu view to onOptionMenuClick. unbind sets the stored view fields to null so the fragment
 * drops its references after its view is torn down.
 */
package com.linecorp.linecast.ui.billing;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.booking.rtlviewpager.RtlViewPager;
import com.google.android.material.tabs.TabLayout;
import com.linecorp.live.R;

public class BillingCoinHistoryFragment$$ViewBinder<T extends BillingCoinHistoryFragment> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails if the id is missing from the layout, and the quoted text names
        // the field in that failure message.
        view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
        target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
        view = finder.findRequiredView(source, R.id.coin_balance, "field 'balanceTextView'");
        target.balanceTextView = finder.castView(view, R.id.coin_balance, "field 'balanceTextView'");
        view = finder.findRequiredView(source, R.id.coin_description, "field 'coinDescription1View'");
        target.coinDescription1View = finder.castView(view, R.id.coin_description, "field 'coinDescription1View'");
        view = finder.findRequiredView(source, R.id.viewpager, "field 'viewPager'");
        target.viewPager = finder.castView(view, R.id.viewpager, "field 'viewPager'");
        view = finder.findRequiredView(source, R.id.tabs, "field 'tabLayout'");
        target.tabLayout = finder.castView(view, R.id.tabs, "field 'tabLayout'");
        view = finder.findRequiredView(source, R.id.menu_view, "method 'onOptionMenuClick'");
        // The debouncing listener swallows rapid repeat clicks, so a quick double tap opens the
        // coin list only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onOptionMenuClick();
            }
        });
    }

    @Override public void unbind(T target) {
        // Only the five view fields are cleared here. The click listener stays attached to the
        // menu view.
        target.toolbar = null;
        target.balanceTextView = null;
        target.coinDescription1View = null;
        target.viewPager = null;
        target.tabLayout = null;
    }
}
