/*
 * Binds FeaturedHighlightItem's row holder, covering the video, thumbnail, information and profile
 * areas, the text fields and the play-full button. bind resolves each id with findRequiredView,
 * which fails naming the quoted field when the id is absent. Fields declared as plain View take
 * the found view directly, and the others go through castView to their own type. unbind nulls all
 * ten fields.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.view.View;

import butterknife.ButterKnife;

import com.linecorp.live.R;

public class FeaturedHighlightItem$LocalViewHolder$$ViewBinder<T extends FeaturedHighlightItem.LocalViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.videoContainer, "field 'videoContainer'");
    // The field type is View, so no cast is needed.
    target.videoContainer = view;
    view = finder.findRequiredView(source, R.id.cast_thumbnail, "field 'castThumbnail'");
    target.castThumbnail = finder.castView(view, R.id.cast_thumbnail, "field 'castThumbnail'");
    view = finder.findRequiredView(source, R.id.informationContainer, "field 'informationContainer'");
    target.informationContainer = view;
    view = finder.findRequiredView(source, R.id.profileContainer, "field 'profileContainer'");
    target.profileContainer = view;
    view = finder.findRequiredView(source, R.id.profile_thumbnail, "field 'profileThumbnail'");
    target.profileThumbnail = finder.castView(view, R.id.profile_thumbnail, "field 'profileThumbnail'");
    // The title id comes from the androidx media library's R class rather than the app's, so the
    // row layout must carry that id for the lookup to succeed.
    view = finder.findRequiredView(source, androidx.media.R.id.title, "field 'title'");
    target.title = finder.castView(view, androidx.media.R.id.title, "field 'title'");
    view = finder.findRequiredView(source, R.id.userName, "field 'userName'");
    target.userName = finder.castView(view, R.id.userName, "field 'userName'");
    view = finder.findRequiredView(source, R.id.player_ruby_count, "field 'rubyCount'");
    target.rubyCount = finder.castView(view, R.id.player_ruby_count, "field 'rubyCount'");
    view = finder.findRequiredView(source, R.id.player_viewer_count, "field 'viewerCount'");
    target.viewerCount = finder.castView(view, R.id.player_viewer_count, "field 'viewerCount'");
    view = finder.findRequiredView(source, R.id.playFullBtn, "field 'fullBtn'");
    target.fullBtn = finder.castView(view, R.id.playFullBtn, "field 'fullBtn'");
  }

  @Override
  public void unbind(T target) {
    target.videoContainer = null;
    target.castThumbnail = null;
    target.informationContainer = null;
    target.profileContainer = null;
    target.profileThumbnail = null;
    target.title = null;
    target.userName = null;
    target.rubyCount = null;
    target.viewerCount = null;
    target.fullBtn = null;
  }
}
