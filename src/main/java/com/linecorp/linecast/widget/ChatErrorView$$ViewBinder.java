/*
 * Binds ChatErrorView's image and text fields: bind finds each required view by id in source,
 * casts it to the field's type and assigns it, failing with the quoted description if a view is
 * absent; unbind sets both fields back to null.
 */
package com.linecorp.linecast.widget;

import android.view.View;

import butterknife.ButterKnife;

import com.linecorp.live.R;

public class ChatErrorView$$ViewBinder<T extends com.linecorp.linecast.widget.ChatErrorView> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.chat_error_image, "field 'imageView'");
    target.imageView = finder.castView(view, R.id.chat_error_image, "field 'imageView'");
    view = finder.findRequiredView(source, R.id.chat_error_text, "field 'textView'");
    target.textView = finder.castView(view, R.id.chat_error_text, "field 'textView'");
  }

  @Override public void unbind(T target) {
    target.imageView = null;
    target.textView = null;
  }

}
