/*
 * Wires a RankingListFinishedEventItem.LocalViewHolder's six fields to the row's views by ID: the
 * banner, title, time, winner name, winner thumbnail and winner frame. Each lookup is required and
 * cast to the field's type. unbind nulls all six fields.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.view.View;

import butterknife.ButterKnife;

import com.linecorp.live.R;

public class RankingListFinishedEventItem$LocalViewHolder$$ViewBinder<T extends RankingListFinishedEventItem.LocalViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.imageview, "field 'eventImageView'");
    target.eventImageView = finder.castView(view, R.id.imageview, "field 'eventImageView'");
    // The title and time IDs come from androidx.media.R rather than the app's own R. The layout
    // must use those IDs for these lookups to succeed.
    view = finder.findRequiredView(source, androidx.media.R.id.title, "field 'titleView'");
    target.titleView = finder.castView(view, androidx.media.R.id.title, "field 'titleView'");
    view = finder.findRequiredView(source, androidx.media.R.id.time, "field 'timeView'");
    target.timeView = finder.castView(view, androidx.media.R.id.time, "field 'timeView'");
    view = finder.findRequiredView(source, R.id.winner_name, "field 'userView'");
    target.userView = finder.castView(view, R.id.winner_name, "field 'userView'");
    view = finder.findRequiredView(source, R.id.winner_thumbnail, "field 'winnerThumbnail'");
    target.winnerThumbnail = finder.castView(view, R.id.winner_thumbnail, "field 'winnerThumbnail'");
    view = finder.findRequiredView(source, R.id.winner_frame, "field 'winnerFrame'");
    target.winnerFrame = finder.castView(view, R.id.winner_frame, "field 'winnerFrame'");
  }

  @Override
  public void unbind(T target) {
    // Releases every view reference taken in bind.
    target.eventImageView = null;
    target.titleView = null;
    target.timeView = null;
    target.userView = null;
    target.winnerThumbnail = null;
    target.winnerFrame = null;
  }
}
