/*
 * Fills the ten view fields of ItemShopSpecialItem.LocalViewHolder from its row layout by resource
 * id, and unbind clears them all again. ButterKnife.bind on the holder runs bind with the holder's
 * root view as the source.
 */
package com.linecorp.linecast.ui.userpage.shop;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.linecorp.live.R;

public class ItemShopSpecialItem$LocalViewHolder$$ViewBinder<T extends ItemShopSpecialItem.LocalViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // findRequiredView fails with the quoted field description when the id is absent from the
    // layout. castView then casts the result to the field's declared type, so a layout change that
    // swaps a widget type shows up here at bind time.
    target.titleView = finder.castView((View) finder.findRequiredView(source, R.id.titleView, "field 'titleView'"), R.id.titleView, "field 'titleView'");
    target.iconView = finder.castView((View) finder.findRequiredView(source, R.id.iconView, "field 'iconView'"), R.id.iconView, "field 'iconView'");
    target.timeView = finder.castView((View) finder.findRequiredView(source, R.id.timeView, "field 'timeView'"), R.id.timeView, "field 'timeView'");
    // timeLayout and coverView are plain View fields, so no cast is needed.
    target.timeLayout = (View) finder.findRequiredView(source, R.id.timeLayout, "field 'timeLayout'");
    target.limitedView = finder.castView((View) finder.findRequiredView(source, R.id.limitedView, "field 'limitedView'"), R.id.limitedView, "field 'limitedView'");
    target.discountView = finder.castView((View) finder.findRequiredView(source, R.id.discountView, "field 'discountView'"), R.id.discountView, "field 'discountView'");
    target.salePriceView = finder.castView((View) finder.findRequiredView(source, R.id.salePriceView, "field 'salePriceView'"), R.id.salePriceView, "field 'salePriceView'");
    target.priceView = finder.castView((View) finder.findRequiredView(source, R.id.priceView, "field 'priceView'"), R.id.priceView, "field 'priceView'");
    target.soldOutView = finder.castView((View) finder.findRequiredView(source, R.id.soldOutView, "field 'soldOutView'"), R.id.soldOutView, "field 'soldOutView'");
    target.coverView = (View) finder.findRequiredView(source, R.id.coverView, "field 'coverView'");
  }

  @Override
  public void unbind(T target) {
    // Clearing every field lets the holder drop its references to the view tree.
    target.titleView = null;
    target.iconView = null;
    target.timeView = null;
    target.timeLayout = null;
    target.limitedView = null;
    target.discountView = null;
    target.salePriceView = null;
    target.priceView = null;
    target.soldOutView = null;
    target.coverView = null;
  }
}
