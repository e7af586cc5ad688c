/*
 * Fills the four view fields of EquippedItem's row holder from the inflated row and clears them
 * again. bind looks up each id with findRequiredView, which fails with the quoted field name when
 * the id is absent, then casts the view to the field's type; unbind nulls the same fields.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.view.View;

import butterknife.ButterKnife;

import com.linecorp.live.R;

public class EquippedItem$LocalViewHolder$$ViewBinder<T extends EquippedItem.LocalViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.item_icon, "field 'icon'");
    target.icon = finder.castView(view, R.id.item_icon, "field 'icon'");
    view = finder.findRequiredView(source, R.id.close_Btn, "field 'closeButton'");
    target.closeButton = finder.castView(view, R.id.close_Btn, "field 'closeButton'");
    view = finder.findRequiredView(source, R.id.item_title, "field 'itemTitle'");
    target.itemTitle = finder.castView(view, R.id.item_title, "field 'itemTitle'");
    view = finder.findRequiredView(source, R.id.item_content, "field 'itemContent'");
    target.itemContent = finder.castView(view, R.id.item_content, "field 'itemContent'");
  }

  @Override
  public void unbind(T target) {
    // Nulling every field that bind set drops the holder's references to the row's views once it
    // is unbound.
    target.icon = null;
    target.closeButton = null;
    target.itemTitle = null;
    target.itemContent = null;
  }
}
