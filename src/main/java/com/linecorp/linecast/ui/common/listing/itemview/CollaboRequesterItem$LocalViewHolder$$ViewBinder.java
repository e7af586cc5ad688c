/*
 * Looks up the two views a CollaboRequesterItem.LocalViewHolder needs by id in the source and
 * assigns them to its fields; unbind nulls the same two fields.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import com.linecorp.live.R;

public class CollaboRequesterItem$LocalViewHolder$$ViewBinder<T extends CollaboRequesterItem.LocalViewHolder> implements ViewBinder<T> {
  @Override public void bind(Finder finder, final T target, Object source) {
    View view;
    // The quoted field name only feeds the error ButterKnife reports when the layout lacks this
    // id.
    view = finder.findRequiredView(source, R.id.active_user_icon, "field 'profileImageView'");
    target.profileImageView = finder.castView(view, R.id.active_user_icon, "field 'profileImageView'");
    view = finder.findRequiredView(source, R.id.rank_text, "field 'fanRankingTextView'");
    target.fanRankingTextView = finder.castView(view, R.id.rank_text, "field 'fanRankingTextView'");
  }

  @Override public void unbind(T target) {
    target.profileImageView = null;
    target.fanRankingTextView = null;
  }
}
