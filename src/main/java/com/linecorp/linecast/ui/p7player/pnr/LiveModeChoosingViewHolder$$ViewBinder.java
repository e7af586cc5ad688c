/*
 * Looks up the view with id mode_value and stores it in LiveModeChoosingViewHolder.modeBtn,
 * failing if the layout lacks that id. On unbind it sets the field back to null so the holder
 * stops holding the view.
 */
package com.linecorp.linecast.ui.p7player.pnr;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.linecorp.live.R;

public class LiveModeChoosingViewHolder$$ViewBinder<T extends LiveModeChoosingViewHolder> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.modeBtn = finder.castView((View) finder.findRequiredView(source, R.id.mode_value, "field 'modeBtn'"), R.id.mode_value, "field 'modeBtn'");
  }

  @Override
  public void unbind(T target) {
    target.modeBtn = null;
  }
}
