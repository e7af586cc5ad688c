/*
 * Binds the view fields of a HomeVodStreamItem.LocalViewHolder: bind looks up each view id in the
 * source view, casts it to the field's type and stores it, and unbind sets every field back to
 * null. Every lookup except the thumbnail video is required, so a missing view makes bind fail
 * with the quoted field name in the message.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.view.View;

import butterknife.ButterKnife;

import com.linecorp.live.R;

public class HomeVodStreamItem$LocalViewHolder$$ViewBinder<T extends HomeVodStreamItem.LocalViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.cast_thumbnail, "field 'thumbnailView'");
    target.thumbnailView = finder.castView(view, R.id.cast_thumbnail, "field 'thumbnailView'");
    // The video surface is looked up as optional, so a layout without it does not make bind fail.
    view = finder.findOptionalView(source, R.id.cast_thumbnail_video, null);
    target.thumbnailVideoView = finder.castView(view, R.id.cast_thumbnail_video, "field 'thumbnailVideoView'");
    view = finder.findRequiredView(source, androidx.media.R.id.title, "field 'titleView'");
    target.titleView = finder.castView(view, androidx.media.R.id.title, "field 'titleView'");
    view = finder.findRequiredView(source, R.id.streamer_name, "field 'streamerNameView'");
    target.streamerNameView = finder.castView(view, R.id.streamer_name, "field 'streamerNameView'");
    view = finder.findRequiredView(source, R.id.archive_text_icon_view, "field 'playCountView'");
    target.playCountView = finder.castView(view, R.id.archive_text_icon_view, "field 'playCountView'");
    view = finder.findRequiredView(source, R.id.bookmark_badge, "field 'bookmarkBadge'");
    // No cast is done here because the field is declared as a plain View.
    target.bookmarkBadge = view;
    view = finder.findRequiredView(source, R.id.streamer_level_bg_group, "field 'streamerLevelGroup'");
    target.streamerLevelGroup = finder.castView(view, R.id.streamer_level_bg_group, "field 'streamerLevelGroup'");
  }

  @Override public void unbind(T target) {
    target.thumbnailView = null;
    target.thumbnailVideoView = null;
    target.titleView = null;
    target.streamerNameView = null;
    target.playCountView = null;
    target.bookmarkBadge = null;
    target.streamerLevelGroup = null;
  }
}
