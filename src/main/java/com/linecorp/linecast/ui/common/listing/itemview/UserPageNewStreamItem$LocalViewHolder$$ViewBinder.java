/*
 * Fills the twelve view fields of UserPageNewStreamItem's LocalViewHolder from the row view, in
 * the order the fields are declared. Each id is looked up with findRequiredView, so a layout that
 * lacks any of them fails at binding, with a message naming the field. Most views are cast to the
 * field's declared type. layoutInfo and bookmarkBadge are declared as View, so the found view is
 * assigned directly without a cast. unbind sets all twelve references back to null so the holder
 * no longer holds views after unbinding.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.linecorp.live.R;

public class UserPageNewStreamItem$LocalViewHolder$$ViewBinder<T extends UserPageNewStreamItem.LocalViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_stream_thumbnail, "field 'ivStreamThumbnail'");
    target.ivStreamThumbnail = finder.castView(view, R.id.iv_stream_thumbnail, "field 'ivStreamThumbnail'");
    view = finder.findRequiredView(source, R.id.tv_stream_title, "field 'tvStreamTitle'");
    target.tvStreamTitle = finder.castView(view, R.id.tv_stream_title, "field 'tvStreamTitle'");
    view = finder.findRequiredView(source, R.id.tv_channel_title, "field 'tvChannelTitle'");
    target.tvChannelTitle = finder.castView(view, R.id.tv_channel_title, "field 'tvChannelTitle'");
    view = finder.findRequiredView(source, R.id.tv_stream_vod_playtime_badge, "field 'tvStreamVodPlaytimeBadge'");
    target.tvStreamVodPlaytimeBadge = finder.castView(view, R.id.tv_stream_vod_playtime_badge, "field 'tvStreamVodPlaytimeBadge'");
    view = finder.findRequiredView(source, R.id.layout_stream_info, "field 'layoutInfo'");
    // No castView step is needed here because the field type is View itself.
    target.layoutInfo = view;
    view = finder.findRequiredView(source, R.id.tv_stream_vod_playcount, "field 'tvStreamVodPlayCount'");
    target.tvStreamVodPlayCount = finder.castView(view, R.id.tv_stream_vod_playcount, "field 'tvStreamVodPlayCount'");
    view = finder.findRequiredView(source, R.id.tv_stream_comment_count, "field 'tvStreamChatCount'");
    target.tvStreamChatCount = finder.castView(view, R.id.tv_stream_comment_count, "field 'tvStreamChatCount'");
    view = finder.findRequiredView(source, R.id.tv_stream_heart_count, "field 'tvStreamHeartCount'");
    target.tvStreamHeartCount = finder.castView(view, R.id.tv_stream_heart_count, "field 'tvStreamHeartCount'");
    view = finder.findRequiredView(source, R.id.tv_stream_vod_createtime, "field 'tvStreamVodCreateTime'");
    target.tvStreamVodCreateTime = finder.castView(view, R.id.tv_stream_vod_createtime, "field 'tvStreamVodCreateTime'");
    view = finder.findRequiredView(source, R.id.more_image, "field 'moreImageView'");
    target.moreImageView = finder.castView(view, R.id.more_image, "field 'moreImageView'");
    view = finder.findRequiredView(source, R.id.tv_stream_category, "field 'tvStreamCategory'");
    target.tvStreamCategory = finder.castView(view, R.id.tv_stream_category, "field 'tvStreamCategory'");
    view = finder.findRequiredView(source, R.id.bookmark_badge, "field 'bookmarkBadge'");
    // Assigned without a cast for the same reason as layoutInfo: the badge field is a plain View.
    target.bookmarkBadge = view;
  }

  /**
   * Every field assigned in bind is cleared here; a field added to one method needs the matching
   * change in the other.
   */
  @Override public void unbind(T target) {
    target.ivStreamThumbnail = null;
    target.tvStreamTitle = null;
    target.tvChannelTitle = null;
    target.tvStreamVodPlaytimeBadge = null;
    target.layoutInfo = null;
    target.tvStreamVodPlayCount = null;
    target.tvStreamChatCount = null;
    target.tvStreamHeartCount = null;
    target.tvStreamVodCreateTime = null;
    target.moreImageView = null;
    target.tvStreamCategory = null;
    target.bookmarkBadge = null;
  }
}
