/*
 * Copies five views from an inflated upcoming-stream row into an
 * UpcomingStreamItem.LocalViewHolder, finding each by resource id and casting it to its field's
 * type. A missing id fails during binding, and the message names the field. unbind clears the same
 * five fields so the holder drops its view references.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.linecorp.linecast.ui.common.component.FollowCheckBox;
import com.linecorp.live.R;

public class UpcomingStreamItem$LocalViewHolder$$ViewBinder<T extends UpcomingStreamItem.LocalViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the row view handed to ButterKnife.bind by the holder's constructor; the
   * follow_image view must be a FollowCheckBox for the cast to succeed.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.ivStreamThumbnail = finder.castView((View) finder.findRequiredView(source, R.id.iv_stream_thumbnail, "field 'ivStreamThumbnail'"), R.id.iv_stream_thumbnail, "field 'ivStreamThumbnail'");
    target.streamerName = finder.castView((View) finder.findRequiredView(source, R.id.streamer_name, "field 'streamerName'"), R.id.streamer_name, "field 'streamerName'");
    target.streamerTitle = finder.castView((View) finder.findRequiredView(source, R.id.streamer_title, "field 'streamerTitle'"), R.id.streamer_title, "field 'streamerTitle'");
    target.followButton = finder.castView((View) finder.findRequiredView(source, R.id.follow_image, "field 'followButton'"), R.id.follow_image, "field 'followButton'");
    target.time = finder.castView((View) finder.findRequiredView(source, R.id.time_text, "field 'time'"), R.id.time_text, "field 'time'");
  }

  /**
   * Clears the same fields bind set; the two methods must stay in step.
   */
  @Override public void unbind(T target) {
    target.ivStreamThumbnail = null;
    target.streamerName = null;
    target.streamerTitle = null;
    target.followButton = null;
    target.time = null;
  }
}
