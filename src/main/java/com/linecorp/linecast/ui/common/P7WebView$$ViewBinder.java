/*
 * Binds P7WebView's views from its inflated layout. It fills the web view, progress and error view
 * fields, and sends taps on the refresh, set, remove and get buttons to the target's single
 * onClick, which tells them apart by view id. findRequiredView throws when an id is absent, so the
 * layout must contain all seven ids. unbind nulls the three fields; the click listeners stay
 * attached to their views.
 */
package com.linecorp.linecast.ui.common;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.linecorp.linecast.widget.ErrorView;
import com.linecorp.live.R;

public class P7WebView$$ViewBinder<T extends P7WebView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // castView checks the found view against the field's type, so a layout with a different view
    // class under this id fails here, during binding.
    view = finder.findRequiredView(source, R.id.webview, "field 'webView'");
    target.webView = finder.castView(view, R.id.webview, "field 'webView'");
    view = finder.findRequiredView(source, R.id.progress, "field 'progress'");
    target.progress = view;
    view = finder.findRequiredView(source, R.id.error_view, "field 'errorView'");
    target.errorView = finder.castView(view, R.id.error_view, "field 'errorView'");
    view = finder.findRequiredView(source, R.id.btn_refresh, "method 'onClick'");
    // The debouncing listener ignores a click that arrives while an earlier click is still being
    // dispatched.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_set, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_remove, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_get, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Nulling these fields is why P7WebView's client callbacks check progress and errorView for null
   * before use.
   */
  @Override public void unbind(T target) {
    target.webView = null;
    target.progress = null;
    target.errorView = null;
  }
}
