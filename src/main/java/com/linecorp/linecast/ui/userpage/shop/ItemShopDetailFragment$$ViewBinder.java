/*
 * Wires ItemShopDetailFragment's detail views and click handlers to the views under the source:
 * balance, time, day count, discount, detail image, prices, sold-out marker, list layouts, buy
 * area and badge. Each field is looked up with findRequiredView and cast to the field's type, so a
 * missing id or a wrong type fails the whole bind with the quoted description. Five views get
 * DebouncingOnClickListener wrappers that call the fragment's handlers. unbind clears only the
 * fields.
 */
package com.linecorp.linecast.ui.userpage.shop;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.linecorp.live.R;

public class ItemShopDetailFragment$$ViewBinder<T extends ItemShopDetailFragment> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The swipeLayout id fills a field of a different name; the quoted text names the field,
        // not the id.
        view = (View) finder.findRequiredView(source, R.id.swipeLayout, "field 'swipeRefreshLayout'");
        target.swipeRefreshLayout = finder.castView(view, R.id.swipeLayout, "field 'swipeRefreshLayout'");
        view = (View) finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
        target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
        view = (View) finder.findRequiredView(source, R.id.balanceValueView, "field 'balanceValueView'");
        target.balanceValueView = finder.castView(view, R.id.balanceValueView, "field 'balanceValueView'");
        view = (View) finder.findRequiredView(source, R.id.timeView, "field 'timeView'");
        target.timeView = finder.castView(view, R.id.timeView, "field 'timeView'");
        // timeLayout is stored as a plain View with no castView, so any view type is accepted for
        // this id.
        view = (View) finder.findRequiredView(source, R.id.timeLayout, "field 'timeLayout'");
        target.timeLayout = view;
        view = (View) finder.findRequiredView(source, R.id.dayCountView, "field 'dayCountView'");
        target.dayCountView = finder.castView(view, R.id.dayCountView, "field 'dayCountView'");
        view = (View) finder.findRequiredView(source, R.id.discountView, "field 'discountView'");
        target.discountView = finder.castView(view, R.id.discountView, "field 'discountView'");
        // The description names both the field and onClickDetailImage, because this one lookup
        // serves both the field and the listener below.
        view = (View) finder.findRequiredView(source, R.id.detailImageView, "field 'detailImageView' and method 'onClickDetailImage'");
        target.detailImageView = finder.castView(view, R.id.detailImageView, "field 'detailImageView'");
        // DebouncingOnClickListener drops a click that arrives while an earlier click from any
        // debounced view is still pending, so a quick double tap does not run the handler twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClickDetailImage(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.playIconView, "field 'playIconView'");
        target.playIconView = finder.castView(view, R.id.playIconView, "field 'playIconView'");
        view = (View) finder.findRequiredView(source, R.id.soldOutView, "field 'soldOutView'");
        target.soldOutView = finder.castView(view, R.id.soldOutView, "field 'soldOutView'");
        // The detailTitleView id is bound into the field titleView.
        view = (View) finder.findRequiredView(source, R.id.detailTitleView, "field 'titleView'");
        target.titleView = finder.castView(view, R.id.detailTitleView, "field 'titleView'");
        view = (View) finder.findRequiredView(source, R.id.coinView, "field 'coinView'");
        target.coinView = finder.castView(view, R.id.coinView, "field 'coinView'");
        view = (View) finder.findRequiredView(source, R.id.saleCoinView, "field 'saleCoinView'");
        target.saleCoinView = finder.castView(view, R.id.saleCoinView, "field 'saleCoinView'");
        view = (View) finder.findRequiredView(source, R.id.remainCountView, "field 'remainCountView'");
        target.remainCountView = finder.castView(view, R.id.remainCountView, "field 'remainCountView'");
        // Both commonListLayout ids land in fields named as stubs; castView casts to whatever type
        // those fields declare.
        view = (View) finder.findRequiredView(source, R.id.commonListLayout, "field 'commonListViewStub'");
        target.commonListViewStub = finder.castView(view, R.id.commonListLayout, "field 'commonListViewStub'");
        view = (View) finder.findRequiredView(source, R.id.commonListLayout2, "field 'commonListViewStub2'");
        target.commonListViewStub2 = finder.castView(view, R.id.commonListLayout2, "field 'commonListViewStub2'");
        view = (View) finder.findRequiredView(source, R.id.buyLayout, "field 'buyLayout' and method 'onClickBuy'");
        target.buyLayout = finder.castView(view, R.id.buyLayout, "field 'buyLayout'");
        // The buy handler hangs on the whole buyLayout; buyButton below is bound as a field only,
        // with no listener of its own.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClickBuy(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.buyButton, "field 'buyButton'");
        target.buyButton = finder.castView(view, R.id.buyButton, "field 'buyButton'");
        // Like timeLayout, badgeView takes the found view as a plain View without a cast.
        view = (View) finder.findRequiredView(source, R.id.badgeView, "field 'badgeView'");
        target.badgeView = view;
        view = (View) finder.findRequiredView(source, R.id.buyPriceView, "field 'buyPriceView'");
        target.buyPriceView = finder.castView(view, R.id.buyPriceView, "field 'buyPriceView'");
        view = (View) finder.findRequiredView(source, R.id.buySaleCoinView, "field 'buySaleCoinView'");
        target.buySaleCoinView = finder.castView(view, R.id.buySaleCoinView, "field 'buySaleCoinView'");
        // backIcon, inventoryView and balanceLayout are fetched only for their listeners and kept
        // in no field, so unbind has nothing to clear for them.
        view = (View) finder.findRequiredView(source, R.id.backIcon, "method 'onClickBack'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClickBack(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.inventoryView, "method 'onClickInventory'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClickInventory(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.balanceLayout, "method 'onClickBalanceLayout'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClickBalanceLayout(p0);
            }
        });
    }

    /**
     * Nulls every field set in bind, in the same order; the click listeners set in bind stay on
     * their views.
     */
    @Override public void unbind(T target) {
        target.swipeRefreshLayout = null;
        target.toolbar = null;
        target.balanceValueView = null;
        target.timeView = null;
        target.timeLayout = null;
        target.dayCountView = null;
        target.discountView = null;
        target.detailImageView = null;
        target.playIconView = null;
        target.soldOutView = null;
        target.titleView = null;
        target.coinView = null;
        target.saleCoinView = null;
        target.remainCountView = null;
        target.commonListViewStub = null;
        target.commonListViewStub2 = null;
        target.buyLayout = null;
        target.buyButton = null;
        target.badgeView = null;
        target.buyPriceView = null;
        target.buySaleCoinView = null;
    }
}
