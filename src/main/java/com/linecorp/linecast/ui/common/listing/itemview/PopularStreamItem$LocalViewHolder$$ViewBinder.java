/*
 * Fills the seven view fields of a PopularStreamItem.LocalViewHolder from the views found by id in
 * the source, casting each to its field's type; unbind sets the same seven fields back to null.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import com.linecorp.live.R;

public class PopularStreamItem$LocalViewHolder$$ViewBinder<T extends PopularStreamItem.LocalViewHolder> implements ViewBinder<T> {
  @Override public void bind(Finder finder, final T target, Object source) {
    View view;
    // Each required lookup fails with the quoted field name when the layout lacks that id, so the
    // layout must keep all seven ids.
    view = finder.findRequiredView(source, R.id.cast_thumbnail, "field 'coverImage'");
    target.coverImage = finder.castView(view, R.id.cast_thumbnail, "field 'coverImage'");
    view = finder.findRequiredView(source, R.id.cast_live_icon, "field 'liveIconView'");
    // The live icon field is a plain View, so it is assigned without a cast.
    target.liveIconView = view;
    view = finder.findRequiredView(source, R.id.cast_title, "field 'titleView'");
    target.titleView = finder.castView(view, R.id.cast_title, "field 'titleView'");
    view = finder.findRequiredView(source, R.id.cast_viewer_count, "field 'viewerCountView'");
    target.viewerCountView = finder.castView(view, R.id.cast_viewer_count, "field 'viewerCountView'");
    view = finder.findRequiredView(source, R.id.cast_chat_count, "field 'chatCountView'");
    target.chatCountView = finder.castView(view, R.id.cast_chat_count, "field 'chatCountView'");
    view = finder.findRequiredView(source, R.id.profile_image, "field 'profileImageView'");
    target.profileImageView = finder.castView(view, R.id.profile_image, "field 'profileImageView'");
    view = finder.findRequiredView(source, R.id.profile_name, "field 'profileNameView'");
    target.profileNameView = finder.castView(view, R.id.profile_name, "field 'profileNameView'");
  }

  @Override public void unbind(T target) {
    target.coverImage = null;
    target.liveIconView = null;
    target.titleView = null;
    target.viewerCountView = null;
    target.chatCountView = null;
    target.profileImageView = null;
    target.profileNameView = null;
  }
}
