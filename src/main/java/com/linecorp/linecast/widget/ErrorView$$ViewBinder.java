/*
 * Binds ErrorView's four fields and its reload click. bind finds each required view by id in
 * source, casts and assigns it, failing with the quoted description if one is absent, then gives
 * the button a listener that calls onClickReloadButton. unbind only sets the fields to null.
 */
package com.linecorp.linecast.widget;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.linecorp.live.R;

public class ErrorView$$ViewBinder<T extends com.linecorp.linecast.widget.ErrorView> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.error_image, "field 'imageView'");
    target.imageView = finder.castView(view, R.id.error_image, "field 'imageView'");
    view = finder.findRequiredView(source, R.id.error_text, "field 'textView'");
    target.textView = finder.castView(view, R.id.error_text, "field 'textView'");
    view = finder.findRequiredView(source, R.id.error_subtext, "field 'subTextView'");
    target.subTextView = finder.castView(view, R.id.error_subtext, "field 'subTextView'");
    view = finder.findRequiredView(source, R.id.error_button, "field 'errorButton' and method 'onClickReloadButton'");
    target.errorButton = finder.castView(view, R.id.error_button, "field 'errorButton'");
    // The debouncing listener ignores clicks that follow one it has just handled, so a quick
    // double tap asks for one reload.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClickReloadButton();
      }
    });
  }

  @Override public void unbind(T target) {
    target.imageView = null;
    target.textView = null;
    target.subTextView = null;
    target.errorButton = null;
  }

}
