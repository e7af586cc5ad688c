/*
 * Resolves the two required views of a SearchHistoryItem row into its holder and nulls them in
 * unbind. A missing id makes findRequiredView fail with a message naming the field, and btnDelete
 * is a plain View, so it is stored without a cast.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.view.View;

import butterknife.ButterKnife;

import com.linecorp.live.R;

public class SearchHistoryItem$LocalViewHolder$$ViewBinder<T extends SearchHistoryItem.LocalViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.text_view, "field 'textView'");
    target.textView = finder.castView(view, R.id.text_view, "field 'textView'");
    view = finder.findRequiredView(source, R.id.btn_delete, "field 'btnDelete'");
    target.btnDelete = view;
  }

  @Override public void unbind(T target) {
    target.textView = null;
    target.btnDelete = null;
  }
}
