/*
 * Connects GiftContainerFragment to its inflated layout: bind looks up each required view by id,
 * stores it in the matching field and attaches debounced click listeners that forward to the
 * fragment's click methods, while unbind clears the view fields again.
 */
package com.linecorp.linecast.ui.player.gift;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.linecorp.live.R;

public class GiftContainerFragment$$ViewBinder<T extends GiftContainerFragment> implements ButterKnife.ViewBinder<T> {
    /**
     * Every lookup uses findRequiredView, so the layout must contain all of these ids; the
     * description string names the field or method reported when one is missing.
     */
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.gift_list_container, "field 'giftListContainer'");
        target.giftListContainer = view;
        view = finder.findRequiredView(source, R.id.badgeView, "field 'badgeView'");
        target.badgeView = view;
        view = finder.findRequiredView(source, R.id.tabs, "field 'tabLayout'");
        // castView converts the found view to the declared field type, using the same description
        // in its failure message.
        target.tabLayout = finder.castView(view, R.id.tabs, "field 'tabLayout'");
        view = finder.findRequiredView(source, R.id.gift_my_coin_balance, "field 'balanceView'");
        target.balanceView = finder.castView(view, R.id.gift_my_coin_balance, "field 'balanceView'");
        view = finder.findRequiredView(source, R.id.progress, "field 'progressBar'");
        target.progressBar = finder.castView(view, R.id.progress, "field 'progressBar'");
        view = finder.findRequiredView(source, R.id.vip_item_shop_container, "field 'vipAndItemShopContainer'");
        target.vipAndItemShopContainer = finder.castView(view, R.id.vip_item_shop_container, "field 'vipAndItemShopContainer'");
        view = finder.findRequiredView(source, R.id.root, "method 'onClickBackground'");
        // DebouncingOnClickListener ignores further clicks until the first has been handled, so a
        // quick double tap reaches the fragment once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClickBackground();
            }
        });
        view = finder.findRequiredView(source, R.id.gift_btn_get_coin, "method 'onClickGetCoinButton'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClickGetCoinButton();
            }
        });
        view = finder.findRequiredView(source, R.id.item_shop_icon, "method 'onClickItemShop'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClickItemShop();
            }
        });
        view = finder.findRequiredView(source, R.id.vip_states, "method 'onClickVipIcon'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClickVipIcon();
            }
        });
        // The empty handlers are wired like the others, which is what makes these views take the
        // taps.
        view = finder.findRequiredView(source, R.id.guess_area, "method 'onClickGuessArea'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClickGuessArea();
            }
        });
        view = finder.findRequiredView(source, R.id.left_empty, "method 'onClickEmptyArea'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClickEmptyArea();
            }
        });
    }

    /**
     * Only the view fields are nulled, which is why getGiftListContainerRect returns null
     * afterwards; the click listeners set in bind are not removed here.
     */
    @Override public void unbind(T target) {
        target.giftListContainer = null;
        target.badgeView = null;
        target.tabLayout = null;
        target.balanceView = null;
        target.progressBar = null;
        target.vipAndItemShopContainer = null;
    }
}
