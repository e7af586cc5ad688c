package com.linecorp.linecast.ui.userpage.shop;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.linecorp.live.R;

/**
 * DO NOT EDIT! Automatically generated!
 */
public class ItemShopItem$LocalViewHolder$$ViewBinder<T extends ItemShopItem.LocalViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.titleView = finder.castView(finder.findRequiredView(source, R.id.titleView, "field 'titleView'"), R.id.titleView, "field 'titleView'");
    target.iconView = finder.castView(finder.findRequiredView(source, R.id.iconView, "field 'iconView'"), R.id.iconView, "field 'iconView'");
    target.timeView = finder.castView(finder.findRequiredView(source, R.id.timeView, "field 'timeView'"), R.id.timeView, "field 'timeView'");
    target.limitedView = finder.castView(finder.findRequiredView(source, R.id.limitedView, "field 'limitedView'"), R.id.limitedView, "field 'limitedView'");
    target.discountView = finder.castView(finder.findRequiredView(source, R.id.discountView, "field 'discountView'"), R.id.discountView, "field 'discountView'");
    target.salePriceView = finder.castView(finder.findRequiredView(source, R.id.salePriceView, "field 'salePriceView'"), R.id.salePriceView, "field 'salePriceView'");
    target.priceView = finder.castView(finder.findRequiredView(source, R.id.priceView, "field 'priceView'"), R.id.priceView, "field 'priceView'");
    target.soldOutView = finder.castView(finder.findRequiredView(source, R.id.soldOutView, "field 'soldOutView'"), R.id.soldOutView, "field 'soldOutView'");
    target.timeLayout = finder.findRequiredView(source, R.id.timeLayout, "field 'timeLayout'");
    target.coverView = finder.findRequiredView(source, R.id.coverView, "field 'coverView'");
    target.dayCountView = finder.castView(finder.findRequiredView(source, R.id.dayCountView, "field 'dayCountView'"), R.id.dayCountView, "field 'dayCountView'");
  }

  @Override public void unbind(T target) {
    target.titleView = null;
    target.iconView = null;
    target.timeView = null;
    target.limitedView = null;
    target.discountView = null;
    target.salePriceView = null;
    target.priceView = null;
    target.soldOutView = null;
    target.timeLayout = null;
    target.coverView = null;
    target.dayCountView = null;
  }
}
