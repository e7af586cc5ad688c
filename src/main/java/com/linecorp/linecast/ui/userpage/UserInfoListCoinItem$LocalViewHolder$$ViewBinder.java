/*
 * Fills the four view fields of UserInfoListCoinItem.LocalViewHolder from a view tree and clears
 * them again. bind finds item_name, user_item_icon, ruby_coin_view and first_purchase_view through
 * the finder and casts each into its field. unbind sets all four back to null, so the holder keeps
 * no views after unbinding.
 */
package com.linecorp.linecast.ui.userpage;

import android.view.View;

import butterknife.ButterKnife;

import com.linecorp.live.R;

public class UserInfoListCoinItem$LocalViewHolder$$ViewBinder<T extends UserInfoListCoinItem.LocalViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.item_name, "field 'itemName'");
    target.itemName = finder.castView(view, R.id.item_name, "field 'itemName'");
    view = finder.findRequiredView(source, R.id.user_item_icon, "field 'itemIcon'");
    target.itemIcon = finder.castView(view, R.id.user_item_icon, "field 'itemIcon'");
    view = finder.findRequiredView(source, R.id.ruby_coin_view, "field 'rubyCoinView'");
    target.rubyCoinView = finder.castView(view, R.id.ruby_coin_view, "field 'rubyCoinView'");
    // first_purchase_view is required, so the coin layout must define it even when no badge is
    // shown.
    view = finder.findRequiredView(source, R.id.first_purchase_view, "field 'firstPurchaseView'");
    target.firstPurchaseView = finder.castView(view, R.id.first_purchase_view, "field 'firstPurchaseView'");
  }

  @Override
  public void unbind(T target) {
    target.itemName = null;
    target.itemIcon = null;
    target.rubyCoinView = null;
    target.firstPurchaseView = null;
  }
}
