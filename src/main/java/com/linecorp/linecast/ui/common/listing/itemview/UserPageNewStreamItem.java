/*
 * Renders one stream into a recycled list row and turns taps on that row into events on a shared
 * EventBus. bind fills the holder's views from the stream, picks either the channel name or the
 * category for the subtitle, and installs click listeners. Each listener posts a StreamItemEvent
 * carrying the tap kind, the stream and the current cursor. The marker annotation pairs the class
 * with LocalViewHolder, so bind can assume the holder it receives was built from that layout.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.linecorp.linecast.apiclient.p7model.ChannelSnapshotView;
import com.linecorp.linecast.apiclient.p7model.P7Stream;
import com.linecorp.linecast.apiclient.p7model.StreamView;
import com.linecorp.linecast.network.obs.ImageSize;
import com.linecorp.linecast.ui.common.listing.PageCursor;
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewMarker;
import com.linecorp.linecast.ui.common.listing.ItemView;
import com.linecorp.linecast.ui.common.listing.StreamProvider;
import com.linecorp.linecast.util.CountFormatter;
import com.linecorp.linecast.util.TimeFormatUtils;
import com.linecorp.linecast.util.date.TimeAgoFormatter;
import com.linecorp.live.R;

import org.greenrobot.eventbus.EventBus;

/**
 * Ties this item to its row layout and holder type; LocalViewHolder is the holder class
 * bind casts to, so both must change together.
 */
@RecyclerItemViewMarker(layoutId = R.layout.item_userpage_new_stream, holderClass = UserPageNewStreamItem.LocalViewHolder.class)
public final class UserPageNewStreamItem implements StreamProvider, ItemView {
    /**
     * The stream is read on every bind and again whenever a click event is built, so replacing it
     * changes both what the next bind shows and what later clicks post.
     */
    public StreamView stream;

    EventBus eventBus;

    private TimeAgoFormatter dateFormatter;

    /**
     * The constructor does not set this; it stays null until a caller assigns it, and clicks post
     * whatever value it holds at tap time, null included.
     */
    @Nullable
    public PageCursor listener;

    private boolean showMore;

    /**
     * Each item keeps its own TimeAgoFormatter, and the bus passed here is the one that every
     * click from this row posts to.
     */
    public UserPageNewStreamItem(StreamView stream, EventBus eventBus) {
        this.stream = stream;
        this.eventBus = eventBus;
        dateFormatter = new TimeAgoFormatter();
    }

    @Override
    public final P7Stream getStream() {
        return stream;
    }

    @Override
    public final void bind(RecyclerView.ViewHolder holder_) {
        // The cast throws ClassCastException if the adapter hands over a holder of another type.
        LocalViewHolder holder = (LocalViewHolder) holder_;
        ImageSize.CoverM.loadWithDefaults(holder.ivStreamThumbnail, stream.getCoverImageUrl(), false);
        holder.tvStreamTitle.setText(stream.getTitle());
        // Seconds become milliseconds in int arithmetic, so 95 s becomes 95000 ms; durations above
        // 2,147,483 s exceed the int range, and a null duration throws on intValue.
        holder.tvStreamVodPlaytimeBadge.setText(TimeFormatUtils.formatDuration(1000 * stream.getDurationSec().intValue()));
        holder.tvStreamVodPlayCount.setText(CountFormatter.formatCount(stream.getViewerCount()));
        // Chat and heart counts use the compact form, while the play count above uses formatCount.
        holder.tvStreamChatCount.setText(CountFormatter.formatCompactCount(stream.getChatCount().longValue()));
        holder.tvStreamHeartCount.setText(CountFormatter.formatCompactCount(stream.getHeartCount()));
        holder.tvStreamVodCreateTime.setText(dateFormatter.formatTimeAgo(stream.getCreatedTime()));
        // Visibility is set on both branches of every choice because holders are reused across
        // rows, and a badge left visible by an earlier stream would otherwise stay.
        holder.bookmarkBadge.setVisibility(stream.isBookmark() ? View.VISIBLE : View.GONE);

        // A channel snapshot takes precedence and hides the category even when one exists. Without
        // a snapshot, the category shows only when it is non-null and non-empty, so both null and
        // "" hide it.
        ChannelSnapshotView channelSnapshot = stream.getChannelSnapshot();
        if (channelSnapshot != null) {
            holder.tvChannelTitle.setVisibility(View.VISIBLE);
            holder.tvChannelTitle.setText(channelSnapshot.getChannelName());
            holder.tvStreamCategory.setVisibility(View.GONE);
        } else {
            holder.tvChannelTitle.setVisibility(View.GONE);
            String categoryName = stream.getCategoryName();
            if (categoryName != null && categoryName.length() > 0) {
                holder.tvStreamCategory.setVisibility(View.VISIBLE);
                holder.tvStreamCategory.setText(categoryName);
            } else {
                holder.tvStreamCategory.setVisibility(View.GONE);
            }
        }

        // The lambda reads stream and listener through this item when tapped, not when bound, so a
        // cursor assigned after bind still travels with the event.
        holder.itemView.setOnClickListener(v -> eventBus.post(StreamItemEvent.create(StreamItemEvent.EventType.Click, stream, listener)));

        // When the button is hidden it cannot be tapped, so a listener kept from an earlier bind
        // on this holder stays attached but unreachable.
        if(showMore) {
            holder.moreImageView.setVisibility(View.VISIBLE);
            holder.moreImageView.setOnClickListener(v -> eventBus.post(StreamItemEvent.create(StreamItemEvent.EventType.More, stream, listener)));
        } else{
            holder.moreImageView.setVisibility(View.GONE);
        }
    }

    /**
     * ButterKnife looks up the views once, when the holder is created, so each bind only writes to
     * cached references.
     */
    public static class LocalViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.iv_stream_thumbnail) ImageView ivStreamThumbnail;
        @Bind(R.id.tv_stream_title) TextView tvStreamTitle;
        @Bind(R.id.tv_channel_title) TextView tvChannelTitle;
        @Bind(R.id.tv_stream_vod_playtime_badge) TextView tvStreamVodPlaytimeBadge;
        @Bind(R.id.layout_stream_info) View layoutInfo;
        @Bind(R.id.tv_stream_vod_playcount) TextView tvStreamVodPlayCount;
        @Bind(R.id.tv_stream_comment_count) TextView tvStreamChatCount;
        @Bind(R.id.tv_stream_heart_count) TextView tvStreamHeartCount;
        @Bind(R.id.tv_stream_vod_createtime) TextView tvStreamVodCreateTime;
        @Bind(R.id.more_image) ImageView moreImageView;
        @Bind(R.id.tv_stream_category) TextView tvStreamCategory;
        @Bind(R.id.bookmark_badge) View bookmarkBadge;

        public LocalViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    // Posted to the event bus when the item or its more button is clicked.
    public static final class StreamItemEvent {

        public enum EventType {
            Click, 
            More
        }

        /**
         * Receivers tell Click from More by type; all three fields are final, so an event cannot
         * change after it is posted.
         */
        public final EventType type;
        public final StreamView stream;

        @Nullable
        public final PageCursor listener;
        
        private StreamItemEvent(EventType type, StreamView stream, @Nullable PageCursor listener) {
            this.type = type;
            this.stream = stream;
            this.listener = listener;
        }
        
        /**
         * The constructor is private, so this factory is the only way to build an event; protected
         * access also grants package access, which lets the item classes here call it.
         */
        protected static StreamItemEvent create(EventType type, StreamView stream, @Nullable PageCursor listener) {
            return new StreamItemEvent(type, stream, listener);
        }

        @Override
        public final String toString() {
            // Yields "Type:" followed by the enum name, for example "Type:More"; the stream and
            // cursor are left out.
            return String.format(
                "Type:" + type.name()
             );
        }
    }

}
