/*
 * Renders one StreamView as a RecyclerView list row and turns taps on that row into ClickEvent
 * posts on an EventBus. create stores the stream, the APNG manager and the bus; bind then fills a
 * LocalViewHolder, choosing a live layout or a recorded (VOD) layout from isOnAir and toggling the
 * views of the other layout. An animated live badge is handed to the shared
 * RecyclerItemViewApngManager. The optional listener cursor is never set by create; it is copied
 * into each ClickEvent when a tap happens.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.apng.core.ApngDrawable;
import com.linecorp.linecast.apiclient.p7model.ChannelSnapshotView;
import com.linecorp.linecast.apiclient.p7model.P7Stream;
import com.linecorp.linecast.apiclient.p7model.StreamView;
import com.linecorp.linecast.apiclient.p7model.StreamerTinyView;
import com.linecorp.linecast.apiclient.p7model.enums.AccessPolicy;
import com.linecorp.linecast.apiclient.p7model.extension.P7StreamExtensionKt;
import com.linecorp.linecast.level.StreamerLevelViews;
import com.linecorp.linecast.network.obs.ImageSize;
import com.linecorp.linecast.ui.common.UiUtil;
import com.linecorp.linecast.ui.common.component.LevelTextView;
import com.linecorp.linecast.ui.common.listing.ItemView;
import com.linecorp.linecast.ui.common.listing.PageCursor;
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewApngManager;
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewMarker;
import com.linecorp.linecast.ui.common.listing.StreamProvider;
import com.linecorp.linecast.util.CountFormatter;
import com.linecorp.linecast.util.TimeFormatUtils;
import com.linecorp.linecast.util.apnghelper.IApngPlayer;
import com.linecorp.linecast.util.date.TimeAgoFormatter;
import com.linecorp.live.R;

import org.greenrobot.eventbus.EventBus;

/**
 * Pairs this item with the item_stream layout and the LocalViewHolder class.
 */
@RecyclerItemViewMarker(layoutId = R.layout.item_stream, holderClass = StreamItem.LocalViewHolder.class)
public final class StreamItem implements StreamProvider, ItemView {
    /**
     * Public and mutable; bind and both click listeners read it when they run, so reassigning it
     * affects the next bind and any later tap.
     */
    public StreamView stream;
    /**
     * Null unless assigned from outside after create; passed along unchanged in every ClickEvent.
     */
    @Nullable public PageCursor listener;
    RecyclerItemViewApngManager apngManager;
    EventBus eventBus;

    /**
     * The holder must be a LocalViewHolder or the cast fails with ClassCastException.
     */
    @Override
    public final void bind(RecyclerView.ViewHolder holder) {
        LocalViewHolder h = (LocalViewHolder) holder;
        ImageSize.CoverM.loadWithDefaults(h.ivStreamThumbnail, this.stream.getCoverImageUrl(), false);
        P7StreamExtensionKt.setStreamTopicContent(this.stream, h.tvStreamTitle, false);
        ChannelSnapshotView channelSnapshot = this.stream.getChannelSnapshot();
        // A stream without a channel snapshot hides the channel title instead of showing stale
        // text from a recycled row.
        if (channelSnapshot != null) {
            h.tvChannelTitle.setVisibility(View.VISIBLE);
            h.tvChannelTitle.setText(channelSnapshot.getChannelName());
        } else {
            h.tvChannelTitle.setVisibility(View.GONE);
        }

        // Live rows hide the VOD badge, the VOD info and the bookmark badge; VOD rows hide the
        // live info and view-count group, so each branch undoes what the other one shows.
        if (this.stream.isOnAir()) {
            UiUtil.setViewsVisibility(View.GONE, h.tvStreamVodPlaytimeBadge, h.layoutVodInfo, h.bookmarkBadge);
            if (this.stream.getAccessPolicy() == AccessPolicy.PRIVATE) {
                h.ptvStreamPrivateLiveIcon.setVisibility(View.VISIBLE);
            } else {
                h.ptvStreamPrivateLiveIcon.setVisibility(View.GONE);
            }
            // When the live-mode badge is an animated ApngDrawable, it is registered with apngManager once
            // it loads. It is unregistered on the first frame the listener sees.
            StreamerLevelViews.showLiveModeBadge(h.ivStreamLiveBadge, this.stream.getLiveMode(), apngManager, new IApngPlayer.NoOpApngAnimationListener() {
                @Override
                public void onLoaded(Drawable d) {
                    if (d instanceof ApngDrawable) {
                        apngManager.register((ApngDrawable) d);
                    }
                }

                @Override
                public void onFrame(Drawable d) {
                    if (d instanceof ApngDrawable) {
                        apngManager.unregister((ApngDrawable) d);
                    }
                }
            });
            // The same viewer count is written to two views, tvLiveStreamViewCount and
            // tvStreamViewCount.
            UiUtil.setViewsVisibility(View.VISIBLE, h.layoutLiveInfo, h.viewCountGroup);
            h.tvLiveStreamViewCount.setText(CountFormatter.formatCount(this.stream.getViewerCount()));
            h.tvStreamViewCount.setText(CountFormatter.formatCount(this.stream.getViewerCount()));
            // getChatCount is unboxed with longValue, so it must be non-null for live streams;
            // hearts are passed to formatCompactCount directly.
            h.tvStreamChatCount.setText(CountFormatter.formatCompactCount(this.stream.getChatCount().longValue()));
            h.tvStreamHeartCount.setText(CountFormatter.formatCompactCount(this.stream.getHeartCount()));
        } else {
            UiUtil.setViewsVisibility(View.GONE, h.layoutLiveInfo, h.viewCountGroup);
            UiUtil.setViewsVisibility(View.VISIBLE, h.tvStreamVodPlaytimeBadge, h.layoutVodInfo);
            // Seconds are converted to milliseconds in int arithmetic, e.g. 125 s becomes 125000
            // before formatting; getDurationSec must be non-null.
            h.tvStreamVodPlaytimeBadge.setText(TimeFormatUtils.formatDuration(this.stream.getDurationSec().intValue() * 1000));
            h.tvStreamVodPlayCount.setText(CountFormatter.formatCount(this.stream.getViewerCount()));
            // Uses the holder's own TimeAgoFormatter, so each row reuses one formatter across
            // binds.
            h.tvStreamVodCreateTime.setText(h.timeFormatter.formatTimeAgo(this.stream.getCreatedTime()));
            // The bookmark badge is shown only in the VOD branch. The live branch hides it.
            h.bookmarkBadge.setVisibility(this.stream.isBookmark() ? View.VISIBLE : View.GONE);
            // Clears any live badge drawable left on a recycled row that last showed a live
            // stream.
            h.ivStreamLiveBadge.setImageDrawable(null);
        }
        // The streamer is read without a null check, so every stream bound here needs one.
        StreamerTinyView streamer = this.stream.getStreamer();
        ImageSize.ProfileS.loadWithDefaults(h.ivStreamerProfile, streamer.getProfileImageUrl(), true);
        h.tvStreamerName.setText(streamer.getName());
        // Celebrities get the CELEB level style; everyone else gets STREAMER, both with the same
        // streamer level number.
        h.tvStreamerLevel.setLevel(streamer.isCelebrity() ? LevelTextView.LevelType.CELEB : LevelTextView.LevelType.STREAMER, streamer.getStreamerLevel());
        // A fresh listener is installed on every bind, replacing the one from the row's previous
        // item.
        h.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eventBus.post(ClickEvent.create(ClickEvent.ClickTarget.Click, StreamItem.this.stream, StreamItem.this.listener));
            }
        });
        // Taps on the streamer area produce a Streamer event; because this child has its own
        // listener, it handles those taps itself.
        h.layoutStreamer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eventBus.post(ClickEvent.create(ClickEvent.ClickTarget.Streamer, StreamItem.this.stream, StreamItem.this.listener));
            }
        });
    }

    /**
     * Only reachable through create; listener stays null here.
     */
    private StreamItem(StreamView stream, RecyclerItemViewApngManager apngManager, EventBus eventBus) {
        this.stream = stream;
        this.apngManager = apngManager;
        this.eventBus = eventBus;
    }

    public static StreamItem create(StreamView stream, RecyclerItemViewApngManager apngManager, EventBus eventBus) {
        return new StreamItem(stream, apngManager, eventBus);
    }

    /**
     * Returns the StreamView as a P7Stream for StreamProvider callers.
     */
    @Override
    public final P7Stream getStream() {
        return this.stream;
    }

    /**
     * The constructor binds all annotated fields through ButterKnife, so they are set once the
     * holder exists.
     */
    public static class LocalViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.iv_stream_thumbnail)
        ImageView ivStreamThumbnail;
        @Bind(R.id.tv_stream_title)
        TextView tvStreamTitle;
        @Bind(R.id.tv_channel_title)
        TextView tvChannelTitle;
        @Bind(R.id.layout_streamer)
        View layoutStreamer;
        @Bind(R.id.iv_streamer_profile)
        ImageView ivStreamerProfile;
        @Bind(R.id.tv_streamer_name)
        TextView tvStreamerName;
        @Bind(R.id.tv_streamer_level)
        LevelTextView tvStreamerLevel;

        //VOD
        @Bind(R.id.tv_stream_vod_playtime_badge)
        TextView tvStreamVodPlaytimeBadge;
        @Bind(R.id.layout_stream_vod_info)
        View layoutVodInfo;
        @Bind(R.id.tv_stream_vod_playcount)
        TextView tvStreamVodPlayCount;
        @Bind(R.id.tv_stream_vod_createtime)
        TextView tvStreamVodCreateTime;

        // Live
        @Bind(R.id.live_badge)
        ImageView ivStreamLiveBadge;
        @Bind(R.id.layout_stream_live_info)
        View layoutLiveInfo;
        @Bind(R.id.tv_stream_view_count)
        TextView tvStreamViewCount;
        @Bind(R.id.tv_stream_comment_count)
        TextView tvStreamChatCount;
        @Bind(R.id.tv_stream_heart_count)
        TextView tvStreamHeartCount;

        @Bind(R.id.bookmark_badge)
        View bookmarkBadge;

        @Bind(R.id.stream_view_count)
        TextView tvLiveStreamViewCount;

        @Bind(R.id.view_count_group)
        ViewGroup viewCountGroup;

        @Bind(R.id.private_live_icon)
        ImageView ptvStreamPrivateLiveIcon;

        /**
         * One formatter per holder, created with it and never cleared by unbind.
         */
        public TimeAgoFormatter timeFormatter = new TimeAgoFormatter();

        public LocalViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Holds a snapshot of what was tapped: the target, the stream and the cursor as they were at
     * tap time.
     */
    public static final class ClickEvent {
        public final ClickTarget type;
        public final StreamView stream;
        @Nullable public final PageCursor listener;

        private ClickEvent(ClickTarget type, StreamView stream, @Nullable PageCursor listener) {
            this.type = type;
            this.stream = stream;
            this.listener = listener;
        }

        /**
         * Protected, so events are built by StreamItem's listeners or by code in this package and
         * subclasses.
         */
        protected static ClickEvent create(ClickTarget type, StreamView stream, @Nullable PageCursor listener) {
            return new ClickEvent(type, stream, listener);
        }

        /**
         * Reports only the target, e.g. "Type:Streamer"; stream and listener are left out.
         */
        @Override
        public final String toString() {
            return String.format("Type:" + this.type.name());
        }

        /**
         * Click is a tap on the whole row; Streamer is a tap on the streamer area.
         */
        public enum ClickTarget {
            Click,
            Streamer,
        }
    }
}
