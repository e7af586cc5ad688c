/*
 * Binds the title and count text views of a single row holder from a source view, and unbind
 * clears both fields.
 */
package com.linecorp.linecast.ui.setting.account;

import android.view.View;

import androidx.media.R;

import butterknife.ButterKnife;

public class RemainingItemViewHolder$$ViewBinder<T extends RemainingItemViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The title ID is resolved from androidx.media.R, while the count ID comes from the app's own
    // R class.
    view = finder.findRequiredView(source, R.id.title, "field 'titleView'");
    target.titleView = finder.castView(view, R.id.title, "field 'titleView'");
    view = finder.findRequiredView(source, com.linecorp.live.R.id.count, "field 'countView'");
    target.countView = finder.castView(view, com.linecorp.live.R.id.count, "field 'countView'");
  }

  /**
   * Only the two field references are cleared; the row's root view itself is not touched.
   */
  @Override public void unbind(T target) {
    target.titleView = null;
    target.countView = null;
  }
}
