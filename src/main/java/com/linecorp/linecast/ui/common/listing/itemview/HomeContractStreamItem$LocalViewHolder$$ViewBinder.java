/*
 * Connects the stream card holder to its layout. bind looks up each view by id, casts it and
 * stores it in the holder's matching field. Every lookup is required except the video surface.
 * unbind clears all nine fields so the holder no longer references the views.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.linecorp.linecast.widget.CastImageView;
import com.linecorp.live.R;

public class HomeContractStreamItem$LocalViewHolder$$ViewBinder<T extends HomeContractStreamItem.LocalViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.cast_thumbnail, "field 'thumbnailView'");
    target.thumbnailView = (CastImageView) finder.castView(view, R.id.cast_thumbnail, "field 'thumbnailView'");
    // The video surface is looked up as optional, with no failure text. This matches the holder's
    // @Nullable field for layouts that lack that id.
    view = finder.findOptionalView(source, R.id.cast_thumbnail_video, null);
    target.thumbnailVideoView = (TextureView) finder.castView(view, R.id.cast_thumbnail_video, "field 'thumbnailVideoView'");
    // The title id comes from androidx.media's R class rather than the app's own R, matching the
    // holder's @Bind for the title.
    view = finder.findRequiredView(source, androidx.media.R.id.title, "field 'titleView'");
    target.titleView = (TextView) finder.castView(view, androidx.media.R.id.title, "field 'titleView'");
    view = finder.findRequiredView(source, R.id.streamer_name, "field 'streamerNameView'");
    target.streamerNameView = (TextView) finder.castView(view, R.id.streamer_name, "field 'streamerNameView'");
    view = finder.findRequiredView(source, R.id.live_badge, "field 'liveBadge'");
    target.liveBadge = (ImageView) finder.castView(view, R.id.live_badge, "field 'liveBadge'");
    view = finder.findRequiredView(source, R.id.stream_view_count, "field 'watchCountView'");
    target.watchCountView = (TextView) finder.castView(view, R.id.stream_view_count, "field 'watchCountView'");
    view = finder.findRequiredView(source, R.id.pledge_container, "field 'pledgeContainer'");
    target.pledgeContainer = (ViewGroup) finder.castView(view, R.id.pledge_container, "field 'pledgeContainer'");
    view = finder.findRequiredView(source, R.id.streamer_level_bg_group, "field 'streamerLevelGroup'");
    target.streamerLevelGroup = (ViewGroup) finder.castView(view, R.id.streamer_level_bg_group, "field 'streamerLevelGroup'");
    view = finder.findRequiredView(source, R.id.private_live_icon, "field 'privateLiveIcon'");
    target.privateLiveIcon = (ImageView) finder.castView(view, R.id.private_live_icon, "field 'privateLiveIcon'");
  }

  /**
   * Every field set in bind is cleared here, including the optional video surface.
   */
  @Override public void unbind(T target) {
    target.thumbnailView = null;
    target.thumbnailVideoView = null;
    target.titleView = null;
    target.streamerNameView = null;
    target.liveBadge = null;
    target.watchCountView = null;
    target.pledgeContainer = null;
    target.streamerLevelGroup = null;
    target.privateLiveIcon = null;
  }
}
