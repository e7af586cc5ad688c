/*
 * Generated binder that connects LaunchActivity.onClickRetry to the retry_button view through a
 * debouncing click listener. findOptionalView returns null when the current layout has no such
 * view, so binding is skipped rather than failing; LaunchActivity binds again each time it shows
 * its error layout.
 */
package com.linecorp.linecast.ui;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.linecorp.live.R;

// Generated code from Butter Knife. Do not modify!
public class LaunchActivity$$ViewBinder<T extends com.linecorp.linecast.ui.LaunchActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findOptionalView(source, R.id.retry_button, null);
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View v) {
          target.onClickRetry();
        }
      });
    }
  }

  @Override public void unbind(T target) {
  }
}
