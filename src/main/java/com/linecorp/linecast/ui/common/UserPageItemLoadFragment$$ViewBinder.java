/*
 * Binds UserPageItemLoadFragment's text, list, progress bar and error text fields from its
 * inflated view; unbind sets all four back to null. findRequiredView throws when an id is absent,
 * so every layout from getLayoutId must contain simple_text, recycler_view, progress and
 * error_text.
 */
package com.linecorp.linecast.ui.common;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.linecorp.linecast.widget.TextViewCompat;
import com.linecorp.live.R;

public class UserPageItemLoadFragment$$ViewBinder<T extends UserPageItemLoadFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // castView checks each view against the field's declared type, so a layout that uses another
    // view class under one of these ids fails during binding.
    view = finder.findRequiredView(source, R.id.simple_text, "field 'simpleTextWithErrorView'");
    target.simpleTextWithErrorView = finder.castView(view, R.id.simple_text, "field 'simpleTextWithErrorView'");
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.recycler_view, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.progress, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.progress, "field 'progressBar'");
    view = finder.findRequiredView(source, R.id.error_text, "field 'errorTextView'");
    target.errorTextView = finder.castView(view, R.id.error_text, "field 'errorTextView'");
  }

  /**
   * Runs through ButterKnife.unbind in the fragment's onDestroyView. After it, the null checks in
   * showContentView, showErrorView, showProgress and hideProgress let late calls return quietly.
   */
  @Override public void unbind(T target) {
    target.simpleTextWithErrorView = null;
    target.recyclerView = null;
    target.progressBar = null;
    target.errorTextView = null;
  }
}
