/*
 * Connects the label and switch of a SimpleSwitchItem row to its holder's fields by id, casting
 * each found view to the field's type. unbind then nulls both fields so the holder releases the
 * views.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.ButterKnife;

import com.linecorp.live.R;

public class SimpleSwitchItem$LocalViewHolder$$ViewBinder<T extends SimpleSwitchItem.LocalViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.simple_text, "field 'textView'");
    target.textView = finder.castView(view, R.id.simple_text, "field 'textView'");
    view = finder.findRequiredView(source, R.id.simple_switch, "field 'switchView'");
    target.switchView = finder.castView(view, R.id.simple_switch, "field 'switchView'");
  }

  @Override
  public void unbind(T target) {
    target.textView = null;
    target.switchView = null;
  }
}
