/*
 * Fills an EquipItem holder's five views (icon, state checkbox, type text, intro text and play
 * icon) by looking each id up in the item view and casting it to the field's type; unbind nulls
 * all five.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.view.View;

import butterknife.ButterKnife;

import com.linecorp.live.R;

public class EquipItem$LocalViewHolder$$ViewBinder<T extends EquipItem.LocalViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A missing id or a view of the wrong type fails at this point, with the quoted field name in
    // the error, so the layout must contain all five ids.
    view = finder.findRequiredView(source, R.id.item_icon, "field 'icon'");
    target.icon = finder.castView(view, R.id.item_icon, "field 'icon'");
    view = finder.findRequiredView(source, R.id.item_state, "field 'itemState'");
    target.itemState = finder.castView(view, R.id.item_state, "field 'itemState'");
    view = finder.findRequiredView(source, R.id.item_type, "field 'itemType'");
    target.itemType = finder.castView(view, R.id.item_type, "field 'itemType'");
    view = finder.findRequiredView(source, R.id.item_intro, "field 'itemContent'");
    target.itemContent = finder.castView(view, R.id.item_intro, "field 'itemContent'");
    view = finder.findRequiredView(source, R.id.item_play, "field 'itemPlayIcon'");
    target.itemPlayIcon = finder.castView(view, R.id.item_play, "field 'itemPlayIcon'");
  }

  @Override public void unbind(T target) {
    target.icon = null;
    target.itemState = null;
    target.itemType = null;
    target.itemContent = null;
    target.itemPlayIcon = null;
  }
}
