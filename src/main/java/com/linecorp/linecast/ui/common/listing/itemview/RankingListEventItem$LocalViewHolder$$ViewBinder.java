/*
 * Wires a RankingListEventItem.LocalViewHolder's image, title and time fields to the row views
 * with those IDs. Each view is required and cast to the field's type. unbind sets all three fields
 * back to null.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.view.View;

import butterknife.ButterKnife;

import com.linecorp.live.R;

public class RankingListEventItem$LocalViewHolder$$ViewBinder<T extends RankingListEventItem.LocalViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.event_image, "field 'eventImageView'");
    target.eventImageView = finder.castView(view, R.id.event_image, "field 'eventImageView'");
    view = finder.findRequiredView(source, R.id.event_title, "field 'titleView'");
    target.titleView = finder.castView(view, R.id.event_title, "field 'titleView'");
    view = finder.findRequiredView(source, R.id.event_time, "field 'timeView'");
    target.timeView = finder.castView(view, R.id.event_time, "field 'timeView'");
  }

  @Override
  public void unbind(T target) {
    target.eventImageView = null;
    target.titleView = null;
    target.timeView = null;
  }
}
