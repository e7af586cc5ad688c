/*
 * Fills and clears the view fields of UserPageStreamItem.LocalViewHolder for ButterKnife, which
 * the holder's constructor invokes through ButterKnife.bind. bind looks up each @Bind id in the
 * source view and assigns it to the matching field. unbind sets every one of those fields back to
 * null. The two methods must cover the same fields, and each id and field name here must match the
 * holder's @Bind annotations.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.view.View;

import butterknife.ButterKnife;

import com.linecorp.live.R;

public class UserPageStreamItem$LocalViewHolder$$ViewBinder<T extends UserPageStreamItem.LocalViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // Every view here is required. If an id is missing from the inflated layout,
        // findRequiredView fails with a message naming the field given as the last argument, so a
        // layout change that drops one of these ids breaks binding.
        view = finder.findRequiredView(source, R.id.iv_stream_thumbnail, "field 'ivStreamThumbnail'");
        // castView converts the found View to the field's declared type, here ImageView; a view of
        // another type fails with the same field name in its message.
        target.ivStreamThumbnail = finder.castView(view, R.id.iv_stream_thumbnail, "field 'ivStreamThumbnail'");
        view = finder.findRequiredView(source, R.id.tv_stream_title, "field 'tvStreamTitle'");
        target.tvStreamTitle = finder.castView(view, R.id.tv_stream_title, "field 'tvStreamTitle'");
        view = finder.findRequiredView(source, R.id.tv_channel_title, "field 'tvChannelTitle'");
        target.tvChannelTitle = finder.castView(view, R.id.tv_channel_title, "field 'tvChannelTitle'");
        view = finder.findRequiredView(source, R.id.tv_stream_vod_playtime_badge, "field 'tvStreamVodPlaytimeBadge'");
        target.tvStreamVodPlaytimeBadge = finder.castView(view, R.id.tv_stream_vod_playtime_badge, "field 'tvStreamVodPlaytimeBadge'");
        view = finder.findRequiredView(source, R.id.layout_stream_info, "field 'layoutInfo'");
        // layoutInfo and bookmarkBadge are plain View fields, so they need no cast.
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
        target.bookmarkBadge = view;
    }

    /**
     * Dropping the references stops the holder from pointing at its views; after this, any use of
     * these fields in bindView would hit null.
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
