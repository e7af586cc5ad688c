/*
 * Copies five views from an inflated stream item into a StreamerPageLargeItem.LocalViewHolder,
 * looking each one up by resource id and casting it to the type of its field. Each lookup is
 * required, so ButterKnife fails at bind time with the quoted field name if the layout lacks an
 * id. unbind clears the same five fields so the holder stops referencing the views.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.linecorp.linecast.widget.TextViewCompat;
import com.linecorp.live.R;

public class StreamerPageLargeItem$LocalViewHolder$$ViewBinder<T extends StreamerPageLargeItem.LocalViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the item view that LocalViewHolder's constructor passes to ButterKnife.bind, and it
   * is searched for each id in turn.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.coverImageView = finder.castView((View) finder.findRequiredView(source, R.id.cover_image, "field 'coverImageView'"), R.id.cover_image, "field 'coverImageView'");
    target.titleView = finder.castView((View) finder.findRequiredView(source, R.id.stream_title, "field 'titleView'"), R.id.stream_title, "field 'titleView'");
    target.nameView = finder.castView((View) finder.findRequiredView(source, R.id.streamer_name, "field 'nameView'"), R.id.streamer_name, "field 'nameView'");
    target.bgAnimation = finder.castView((View) finder.findRequiredView(source, R.id.bg_animation, "field 'bgAnimation'"), R.id.bg_animation, "field 'bgAnimation'");
    target.viewerCountView = finder.castView((View) finder.findRequiredView(source, R.id.viewer_count, "field 'viewerCountView'"), R.id.viewer_count, "field 'viewerCountView'");
  }

  /**
   * Nulls exactly the fields that bind set, so adding a field means updating both methods.
   */
  @Override public void unbind(T target) {
    target.coverImageView = null;
    target.titleView = null;
    target.nameView = null;
    target.bgAnimation = null;
    target.viewerCountView = null;
  }
}
