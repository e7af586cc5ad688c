/*
 * Assigns the six view fields of a VodStreamItem.LocalViewHolder from views found by id in the
 * source, casting each to its field's type, and unbind nulls all six. The video texture view is
 * looked up as optional, so layouts without that id can still be bound, while the other five ids
 * are required.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import com.linecorp.live.R;

public class VodStreamItem$LocalViewHolder$$ViewBinder<T extends VodStreamItem.LocalViewHolder> implements ViewBinder<T> {
  @Override public void bind(Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.cast_thumbnail, "field 'thumbnailView'");
    target.thumbnailView = finder.castView(view, R.id.cast_thumbnail, "field 'thumbnailView'");
    // No description is passed, since a missing optional view raises no error.
    view = finder.findOptionalView(source, R.id.cast_thumbnail_video, null);
    target.thumbnailVideoView = finder.castView(view, R.id.cast_thumbnail_video, "field 'thumbnailVideoView'");
    view = finder.findRequiredView(source, R.id.title, "field 'titleView'");
    target.titleView = finder.castView(view, R.id.title, "field 'titleView'");
    view = finder.findRequiredView(source, R.id.streamer_name, "field 'streamerNameView'");
    target.streamerNameView = finder.castView(view, R.id.streamer_name, "field 'streamerNameView'");
    view = finder.findRequiredView(source, R.id.streamer_level, "field 'streamerLevelView'");
    target.streamerLevelView = finder.castView(view, R.id.streamer_level, "field 'streamerLevelView'");
    view = finder.findRequiredView(source, R.id.archive_text_icon_view, "field 'playCountView'");
    target.playCountView = finder.castView(view, R.id.archive_text_icon_view, "field 'playCountView'");
  }

  @Override public void unbind(T target) {
    target.thumbnailView = null;
    target.thumbnailVideoView = null;
    target.titleView = null;
    target.streamerNameView = null;
    target.streamerLevelView = null;
    target.playCountView = null;
  }
}
