/*
 * Binds the single required message view of a NoFoundItem.LocalViewHolder and clears it again in
 * unbind.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.view.View;

import butterknife.ButterKnife;

import com.linecorp.live.R;

public class NoFoundItem$LocalViewHolder$$ViewBinder<T extends NoFoundItem.LocalViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_stream_title, "field 'tvStreamTitle'");
    target.tvStreamTitle = finder.castView(view, R.id.tv_stream_title, "field 'tvStreamTitle'");
  }

  @Override public void unbind(T target) {
    target.tvStreamTitle = null;
  }
}
