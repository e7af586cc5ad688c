/*
 * Wires VipSubscriptionActivity's annotated fields to its layout for ButterKnife. bind looks up
 * each required view by id, casts it and assigns it to the matching field, then routes clicks on
 * the buy container to requestSubscribe. unbind clears the same fields so they no longer refer to
 * views after the activity lets go of them.
 */
package com.linecorp.linecast.ui.userpage.vip;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.linecorp.live.R;

public class VipSubscriptionActivity$$ViewBinder<T extends VipSubscriptionActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // findRequiredView fails with an exception naming the field when the id is absent from the
        // layout, so every listed id must exist in fragment_vip_page.
        target.toolbar = finder.castView(finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'"), R.id.toolbar, "field 'toolbar'");
        target.recyclerView = finder.castView(finder.findRequiredView(source, R.id.recycler_view, "field 'recyclerView'"), R.id.recycler_view, "field 'recyclerView'");
        target.bottomContainer = finder.castView(finder.findRequiredView(source, R.id.vip_bottom_item_group, "field 'bottomContainer'"), R.id.vip_bottom_item_group, "field 'bottomContainer'");
        target.mainContainer = finder.castView(finder.findRequiredView(source, R.id.main_content, "field 'mainContainer'"), R.id.main_content, "field 'mainContainer'");
        target.recyclerViewContainer = finder.castView(finder.findRequiredView(source, R.id.recycler_view_container, "field 'recyclerViewContainer'"), R.id.recycler_view_container, "field 'recyclerViewContainer'");
        target.vipSubscribeView = finder.castView(finder.findRequiredView(source, R.id.item_buy_button, "field 'vipSubscribeView'"), R.id.item_buy_button, "field 'vipSubscribeView'");
        target.vipSubscribePrice = finder.castView(finder.findRequiredView(source, R.id.item_buy_price, "field 'vipSubscribePrice'"), R.id.item_buy_price, "field 'vipSubscribePrice'");
        // topLine is a plain View, so no cast is needed.
        target.topLine = finder.findRequiredView(source, R.id.view_line, "field 'topLine'");
        ((View) finder.findRequiredView(source, R.id.buyContainer, "method 'requestSubscribe'")).setOnClickListener(
                new DebouncingOnClickListener() {
                    // The debouncing listener drops repeat clicks that come in quick succession,
                    // which keeps a double tap from starting two purchase requests.
                    @Override
                    public void doClick(
                            View view
                    ) {
                        target.requestSubscribe();
                    }
                });
    }

    @Override
    public void unbind(T target) {
        // Only the fields are cleared here. The click listener stays on the buy container view.
        target.toolbar = null;
        target.recyclerView = null;
        target.bottomContainer = null;
        target.mainContainer = null;
        target.recyclerViewContainer = null;
        target.vipSubscribeView = null;
        target.vipSubscribePrice = null;
        target.topLine = null;
    }
}
