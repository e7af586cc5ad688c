/*
 * Connects the four child views of a search streamer row to the matching fields of a
 * SearchStreamerItem.LocalViewHolder, and disconnects them again. For each field, bind looks up
 * the view by id as a required view and then casts it to the field's type, passing a label that
 * names the field for any lookup error. unbind nulls every field so the holder stops referencing
 * those views.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.linecorp.linecast.ui.common.component.LevelTextView;
import com.linecorp.live.R;

public class SearchStreamerItem$LocalViewHolder$$ViewBinder<T extends SearchStreamerItem.LocalViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    // One reused local holds each found view between its required lookup and its cast.
    View view;
    view = finder.findRequiredView(source, R.id.image_view, "field 'imageView'");
    target.imageView = finder.castView(view, R.id.image_view, "field 'imageView'");
    view = finder.findRequiredView(source, R.id.live_indicator, "field 'ivLiveIndicator'");
    target.ivLiveIndicator = finder.castView(view, R.id.live_indicator, "field 'ivLiveIndicator'");
    view = finder.findRequiredView(source, R.id.badge_container, "field 'badgeContainer'");
    target.badgeContainer = finder.castView(view, R.id.badge_container, "field 'badgeContainer'");
    view = finder.findRequiredView(source, R.id.tv_streamer_name, "field 'tvStreamerName'");
    target.tvStreamerName = finder.castView(view, R.id.tv_streamer_name, "field 'tvStreamerName'");
  }

  @Override
  public void unbind(T target) {
    target.imageView = null;
    target.ivLiveIndicator = null;
    target.badgeContainer = null;
    target.tvStreamerName = null;
  }
}
