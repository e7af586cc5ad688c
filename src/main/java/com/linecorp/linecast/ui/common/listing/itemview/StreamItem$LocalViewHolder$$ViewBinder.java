/*
 * Attaches each view field of StreamItem.LocalViewHolder to the view with the matching id under
 * the source view, and detaches them again. bind looks up one id at a time with findRequiredView
 * and then, for fields narrower than View, converts the result with castView; unbind clears the
 * same fields. The ids and field names in each pair do not always read alike, so the quoted field
 * name travels with every lookup to identify the field in any failure.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.view.View;

import butterknife.ButterKnife;

import com.linecorp.live.R;

/**
 * The bound T extends LocalViewHolder, so the same binder also fills the fields for a subclass of
 * that holder.
 */
public class StreamItem$LocalViewHolder$$ViewBinder<T extends StreamItem.LocalViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the root view that is searched and finder performs the lookup; findRequiredView
   * throws when an id is absent, so a layout missing any of these twenty ids fails here rather
   * than leaving a null field for StreamItem.bind to hit later.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The local view is reused for every lookup; each pair of lines finds one id and stores it
    // into exactly one field.
    view = finder.findRequiredView(source, R.id.iv_stream_thumbnail, "field 'ivStreamThumbnail'");
    target.ivStreamThumbnail = finder.castView(view, R.id.iv_stream_thumbnail, "field 'ivStreamThumbnail'");
    view = finder.findRequiredView(source, R.id.tv_stream_title, "field 'tvStreamTitle'");
    target.tvStreamTitle = finder.castView(view, R.id.tv_stream_title, "field 'tvStreamTitle'");
    view = finder.findRequiredView(source, R.id.tv_channel_title, "field 'tvChannelTitle'");
    target.tvChannelTitle = finder.castView(view, R.id.tv_channel_title, "field 'tvChannelTitle'");
    view = finder.findRequiredView(source, R.id.layout_streamer, "field 'layoutStreamer'");
    // layoutStreamer is declared as plain View, so no castView step is needed; the same holds for
    // layoutVodInfo and bookmarkBadge.
    target.layoutStreamer = view;
    view = finder.findRequiredView(source, R.id.iv_streamer_profile, "field 'ivStreamerProfile'");
    target.ivStreamerProfile = finder.castView(view, R.id.iv_streamer_profile, "field 'ivStreamerProfile'");
    view = finder.findRequiredView(source, R.id.tv_streamer_name, "field 'tvStreamerName'");
    target.tvStreamerName = finder.castView(view, R.id.tv_streamer_name, "field 'tvStreamerName'");
    view = finder.findRequiredView(source, R.id.tv_streamer_level, "field 'tvStreamerLevel'");
    target.tvStreamerLevel = finder.castView(view, R.id.tv_streamer_level, "field 'tvStreamerLevel'");
    view = finder.findRequiredView(source, R.id.tv_stream_vod_playtime_badge, "field 'tvStreamVodPlaytimeBadge'");
    target.tvStreamVodPlaytimeBadge = finder.castView(view, R.id.tv_stream_vod_playtime_badge, "field 'tvStreamVodPlaytimeBadge'");
    view = finder.findRequiredView(source, R.id.layout_stream_vod_info, "field 'layoutVodInfo'");
    target.layoutVodInfo = view;
    view = finder.findRequiredView(source, R.id.tv_stream_vod_playcount, "field 'tvStreamVodPlayCount'");
    target.tvStreamVodPlayCount = finder.castView(view, R.id.tv_stream_vod_playcount, "field 'tvStreamVodPlayCount'");
    view = finder.findRequiredView(source, R.id.tv_stream_vod_createtime, "field 'tvStreamVodCreateTime'");
    target.tvStreamVodCreateTime = finder.castView(view, R.id.tv_stream_vod_createtime, "field 'tvStreamVodCreateTime'");
    // The id live_badge and the field ivStreamLiveBadge differ in name, which is why the
    // description string, not the id, names the field.
    view = finder.findRequiredView(source, R.id.live_badge, "field 'ivStreamLiveBadge'");
    target.ivStreamLiveBadge = finder.castView(view, R.id.live_badge, "field 'ivStreamLiveBadge'");
    view = finder.findRequiredView(source, R.id.layout_stream_live_info, "field 'layoutLiveInfo'");
    target.layoutLiveInfo = view;
    view = finder.findRequiredView(source, R.id.tv_stream_view_count, "field 'tvStreamViewCount'");
    target.tvStreamViewCount = finder.castView(view, R.id.tv_stream_view_count, "field 'tvStreamViewCount'");
    view = finder.findRequiredView(source, R.id.tv_stream_comment_count, "field 'tvStreamChatCount'");
    target.tvStreamChatCount = finder.castView(view, R.id.tv_stream_comment_count, "field 'tvStreamChatCount'");
    view = finder.findRequiredView(source, R.id.tv_stream_heart_count, "field 'tvStreamHeartCount'");
    target.tvStreamHeartCount = finder.castView(view, R.id.tv_stream_heart_count, "field 'tvStreamHeartCount'");
    view = finder.findRequiredView(source, R.id.bookmark_badge, "field 'bookmarkBadge'");
    target.bookmarkBadge = view;
    // stream_view_count is a separate id from tv_stream_view_count; both end up showing the viewer
    // count in StreamItem.bind's live branch.
    view = finder.findRequiredView(source, R.id.stream_view_count, "field 'tvLiveStreamViewCount'");
    target.tvLiveStreamViewCount = finder.castView(view, R.id.stream_view_count, "field 'tvLiveStreamViewCount'");
    view = finder.findRequiredView(source, R.id.view_count_group, "field 'viewCountGroup'");
    // viewCountGroup is a ViewGroup, so castView checks the found view can be converted to it.
    target.viewCountGroup = finder.castView(view, R.id.view_count_group, "field 'viewCountGroup'");
    view = finder.findRequiredView(source, R.id.private_live_icon, "field 'ptvStreamPrivateLiveIcon'");
    target.ptvStreamPrivateLiveIcon = finder.castView(view, R.id.private_live_icon, "field 'ptvStreamPrivateLiveIcon'");
  }

  /**
   * Sets to null the same twenty fields that bind assigned, so the holder stops referencing the
   * views; timeFormatter is not one of them and is left as is.
   */
  @Override public void unbind(T target) {
    target.ivStreamThumbnail = null;
    target.tvStreamTitle = null;
    target.tvChannelTitle = null;
    target.layoutStreamer = null;
    target.ivStreamerProfile = null;
    target.tvStreamerName = null;
    target.tvStreamerLevel = null;
    target.tvStreamVodPlaytimeBadge = null;
    target.layoutVodInfo = null;
    target.tvStreamVodPlayCount = null;
    target.tvStreamVodCreateTime = null;
    target.ivStreamLiveBadge = null;
    target.layoutLiveInfo = null;
    target.tvStreamViewCount = null;
    target.tvStreamChatCount = null;
    target.tvStreamHeartCount = null;
    target.bookmarkBadge = null;
    target.tvLiveStreamViewCount = null;
    target.viewCountGroup = null;
    target.ptvStreamPrivateLiveIcon = null;
  }
}
