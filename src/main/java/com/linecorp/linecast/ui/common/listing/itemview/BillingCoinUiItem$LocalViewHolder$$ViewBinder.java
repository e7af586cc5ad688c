/*
 * Attaches the nine views of a coin store row holder by id from the source, and detaches them on
 * unbind. Every lookup is required, so a missing id throws during bind with the quoted field name.
 * castView then converts the found View to the field's declared type, so an id that points to a
 * view of another type also fails at that point.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.view.View;

import butterknife.ButterKnife;

import com.linecorp.live.R;

public class BillingCoinUiItem$LocalViewHolder$$ViewBinder<T extends BillingCoinUiItem.LocalViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.coin_item_name, "field 'coinNameView'");
    target.coinNameView = finder.castView(view, R.id.coin_item_name, "field 'coinNameView'");
    view = finder.findRequiredView(source, R.id.extra_coin, "field 'extraCoinView'");
    target.extraCoinView = finder.castView(view, R.id.extra_coin, "field 'extraCoinView'");
    view = finder.findRequiredView(source, R.id.event_bonus_coin, "field 'bonusCoinView'");
    target.bonusCoinView = finder.castView(view, R.id.event_bonus_coin, "field 'bonusCoinView'");
    // This id is cast into a Button field, so the layout must place a Button, or a subclass of it,
    // under coin_item_price_btn.
    view = finder.findRequiredView(source, R.id.coin_item_price_btn, "field 'coinPriceButton'");
    target.coinPriceButton = finder.castView(view, R.id.coin_item_price_btn, "field 'coinPriceButton'");
    view = finder.findRequiredView(source, R.id.firstPurchaseView, "field 'firstPurchaseView'");
    target.firstPurchaseView = finder.castView(view, R.id.firstPurchaseView, "field 'firstPurchaseView'");
    view = finder.findRequiredView(source, R.id.onlyVipItem, "field 'onlyVipItemView'");
    target.onlyVipItemView = finder.castView(view, R.id.onlyVipItem, "field 'onlyVipItemView'");
    view = finder.findRequiredView(source, R.id.best_badge, "field 'bestCoinBadge'");
    target.bestCoinBadge = finder.castView(view, R.id.best_badge, "field 'bestCoinBadge'");
    // The container is cast to a ViewGroup; the row item later sets its background and click
    // listener on this view.
    view = finder.findRequiredView(source, R.id.coin_item_container, "field 'coinItemContainer'");
    target.coinItemContainer = finder.castView(view, R.id.coin_item_container, "field 'coinItemContainer'");
    view = finder.findRequiredView(source, R.id.coin_image, "field 'coinImage'");
    target.coinImage = finder.castView(view, R.id.coin_image, "field 'coinImage'");
  }

  /**
   * Clears the same nine fields that bind filled, so the holder no longer keeps references to its
   * views.
   */
  @Override public void unbind(T target) {
    target.coinNameView = null;
    target.extraCoinView = null;
    target.bonusCoinView = null;
    target.coinPriceButton = null;
    target.firstPurchaseView = null;
    target.onlyVipItemView = null;
    target.bestCoinBadge = null;
    target.coinItemContainer = null;
    target.coinImage = null;
  }
}
