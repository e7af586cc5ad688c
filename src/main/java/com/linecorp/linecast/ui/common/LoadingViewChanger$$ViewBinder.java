/*
 * Binds LoadingViewChanger.progressBar to the required R.id.progress view, kept as a plain View.
 * It binds errorView to the optional R.id.error, cast to ErrorView and null when absent. unbind
 * clears both.
 */
package com.linecorp.linecast.ui.common;

import android.view.View;

import butterknife.ButterKnife;

import com.linecorp.live.R;

public class LoadingViewChanger$$ViewBinder<T extends LoadingViewChanger> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.progress, "field 'progressBar'");
    target.progressBar = view;
    view = finder.findOptionalView(source, R.id.error, null);
    target.errorView = finder.castView(view, R.id.error, "field 'errorView'");
  }

  @Override
  public void unbind(T target) {
    target.progressBar = null;
    target.errorView = null;
  }
}
