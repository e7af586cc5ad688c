/*
 * Binds EulaActivity's WebView, toolbar, progress bar and button container to its fields, and
 * connects the agree and cancel buttons to onAgreeEula and onDisagreeEula through debounced click
 * listeners. unbind clears the view fields again.
 */
package com.linecorp.linecast.ui.auth;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.linecorp.live.R;

public class EulaActivity$$ViewBinder<T extends EulaActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.webview, "field 'webView'");
    // castView converts the found view to the field's type; the description string names the field
    // in the failure message.
    target.webView = finder.castView(view, R.id.webview, "field 'webView'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.progress, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.progress, "field 'progressBar'");
    view = finder.findRequiredView(source, R.id.buttons, "field 'buttonContainer'");
    // No cast is needed because the field is a plain View.
    target.buttonContainer = view;
    // Both buttons are required, so a layout without either one fails to bind.
    view = finder.findRequiredView(source, R.id.agree, "method 'onAgreeEula'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAgreeEula();
      }
    });
    view = finder.findRequiredView(source, R.id.cancel, "method 'onDisagreeEula'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDisagreeEula();
      }
    });
  }

  /**
   * Nulling the fields here is why EulaActivity's WebViewClient checks progressBar and
   * buttonContainer for null before using them.
   */
  @Override public void unbind(T target) {
    target.webView = null;
    target.toolbar = null;
    target.progressBar = null;
    target.buttonContainer = null;
  }
}
