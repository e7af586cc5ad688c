/*
 * ButterKnife binder for BillingCoinHeaderItem.LocalViewHolder. bind finds the balance text,
 * description text, spacer, banner image and banner container by id and stores them in the holder,
 * casting all but the spacer. unbind clears the five fields.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.linecorp.live.R;

public class BillingCoinHeaderItem$LocalViewHolder$$ViewBinder<T extends BillingCoinHeaderItem.LocalViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each view is required; a layout missing any of these ids fails at bind time, with the quoted
    // field name in the message.
    view = finder.findRequiredView(source, R.id.coin_balance, "field 'balanceView'");
    target.balanceView = (TextView) finder.castView(view, R.id.coin_balance, "field 'balanceView'");
    view = finder.findRequiredView(source, R.id.coin_description, "field 'coinDescription1View'");
    target.coinDescription1View = (TextView) finder.castView(view, R.id.coin_description, "field 'coinDescription1View'");
    view = finder.findRequiredView(source, R.id.space_view, "field 'spaceView'");
    target.spaceView = view;
    view = finder.findRequiredView(source, R.id.event_banner_image, "field 'eventBannerView'");
    target.eventBannerView = (ImageView) finder.castView(view, R.id.event_banner_image, "field 'eventBannerView'");
    view = finder.findRequiredView(source, R.id.event_banner_container, "field 'eventBannerContainer'");
    target.eventBannerContainer = (ViewGroup) finder.castView(view, R.id.event_banner_container, "field 'eventBannerContainer'");
  }

  /**
   * Clearing the fields drops the holder's references to the unbound views.
   */
  @Override public void unbind(T target) {
    target.balanceView = null;
    target.coinDescription1View = null;
    target.spaceView = null;
    target.eventBannerView = null;
    target.eventBannerContainer = null;
  }
}
