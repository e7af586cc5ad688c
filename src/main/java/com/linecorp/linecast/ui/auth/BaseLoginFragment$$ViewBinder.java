/*
 * Binds BaseLoginFragment's three login buttons to onLoginStart and the optional close button to
 * close, each through a DebouncingOnClickListener that filters rapid repeat clicks.
 */
package com.linecorp.linecast.ui.auth;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.linecorp.live.R;

public class BaseLoginFragment$$ViewBinder<T extends BaseLoginFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A required view must be in the layout; the description string names the bound method in the
    // failure message.
    view = finder.findRequiredView(source, R.id.facebook_login_btn, "method 'onLoginStart'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLoginStart(v);
      }
    });
    view = finder.findRequiredView(source, R.id.google_login_btn, "method 'onLoginStart'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLoginStart(v);
      }
    });
    view = finder.findRequiredView(source, R.id.twitter_login_btn, "method 'onLoginStart'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLoginStart(v);
      }
    });
    // The close button is optional, so layouts without it still bind and simply get no close
    // handler.
    view = finder.findOptionalView(source, R.id.btn_pop_close, null);
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.close();
        }
      });
    }
  }

  /**
   * Nothing is cleared because this binder stores no fields on the target.
   */
  @Override public void unbind(T target) {
  }
}
