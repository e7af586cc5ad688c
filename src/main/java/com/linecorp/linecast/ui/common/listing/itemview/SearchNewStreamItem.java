/*
 * Represents one stream in a search listing and fills a LocalViewHolder with its cover, title,
 * counts, badges and streamer details. The RecyclerItemViewMarker annotation ties the class to its
 * row layout and holder type. bind casts the holder and rewrites the views whose content depends
 * on the stream, covering both the live and the ended branch, so a recycled row does not keep
 * values from its previous stream. Taps on the row or on the streamer area are posted to the
 * shared EventBus as StreamClickEvent objects carrying the stream and the optional page cursor,
 * and in archive mode they are also logged to the app's event tracker.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.graphics.drawable.Drawable;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.p7model.P7Stream;
import com.linecorp.linecast.apiclient.p7model.StreamView;
import com.linecorp.linecast.apiclient.p7model.StreamerTinyView;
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
import com.linecorp.linecast.util.apnghelper.IApngPlayer;
import com.linecorp.live.R;

import org.greenrobot.eventbus.EventBus;

@RecyclerItemViewMarker(
    layoutId = R.layout.item_search_new_stream,
    holderClass = SearchNewStreamItem.LocalViewHolder.class)
public final class SearchNewStreamItem implements StreamProvider, ItemView {

    /**
     * A boxed Boolean, but the constructor always assigns it from a primitive, so the unboxing in
     * the click handlers never meets null.
     */
    Boolean archiveMode = false;
    /**
     * Optional page cursor, forwarded as is in every StreamClickEvent. Receivers must accept null.
     */
    @Nullable
    PageCursor listener;
    StreamView stream;
    RecyclerItemViewApngManager apngManager;
    EventBus eventBus;
    private int position;

    @Override
    public final void bind(RecyclerView.ViewHolder holder) {
        // The cast assumes the adapter built this holder from the layout named in the marker
        // annotation. Any other holder type throws ClassCastException.
        final LocalViewHolder viewHolder = (LocalViewHolder) holder;
        ImageSize.CoverM.load(viewHolder.streamImage, stream.getCoverImageUrl(), false);
        // Both modes set the title, so a recycled row never shows another stream's title.
        viewHolder.streamTitle.setText(stream.getTitle());
        // The pledge icon is hidden for every stream, live or ended.
        viewHolder.pledgeTextView.setVisibility(View.GONE);
        // Live streams show the viewer count group and an animated mode badge, and they hide the
        // play count and the bookmark badge. Ended streams show the same viewer count as a play
        // count, clear the badge, and show the bookmark badge only for bookmarked streams.
        if (stream.isOnAir()) {
            viewHolder.viewCount.setText(CountFormatter.formatCount(this.stream.getViewerCount()));
            UiUtil.setViewsVisibility(View.VISIBLE, viewHolder.viewCountGroup);

            StreamerLevelViews.showLiveModeBadge(
                viewHolder.liveBadge, stream.getLiveMode(), apngManager, new IApngPlayer.NoOpApngAnimationListener() {
                    @Override
                    public final void onLoaded(final Drawable apngDrawable) {
                        // Only ApngDrawable instances are registered with the shared manager.
                        // Other drawables are ignored.
                        if (apngDrawable instanceof com.apng.core.ApngDrawable) {
                            apngManager.register((com.apng.core.ApngDrawable) apngDrawable);
                        }
                    }

                    @Override
                    public final void onFrame(final Drawable apngDrawable) {
                        // onFrame unregisters ApngDrawable instances from the same shared manager
                        // that onLoaded registers them with.
                        if (apngDrawable instanceof com.apng.core.ApngDrawable) {
                            apngManager.unregister((com.apng.core.ApngDrawable) apngDrawable);
                        }
                    }
                });

            UiUtil.setViewsVisibility(View.GONE, viewHolder.playCount);

            viewHolder.bookmarkBadge.setVisibility(View.GONE);
        } else {
            // Clearing the badge image matters on recycled rows, where a previous live stream's
            // badge would otherwise stay visible.
            viewHolder.liveBadge.setImageDrawable(null);
            viewHolder.playCount.setText(CountFormatter.formatCount(stream.getViewerCount()));
            UiUtil.setViewsVisibility(View.VISIBLE, viewHolder.playCount);

            UiUtil.setViewsVisibility(View.GONE, viewHolder.viewCountGroup);

            viewHolder.bookmarkBadge.setVisibility(stream.isBookmark() ? View.VISIBLE : View.GONE);
        }

        // The streamer is used without a null check, so every stream bound here must carry a
        // streamer.
        final StreamerTinyView streamer = stream.getStreamer();
        ImageSize.ProfileS.load(viewHolder.streamerProfile, streamer.getProfileImageUrl(), true);
        viewHolder.streamerName.setText(streamer.getName());
        // Celebrities get the CELEB level style and all other streamers get STREAMER, both with
        // the same numeric level.
        viewHolder.streamerLevel.setLevel(
            streamer.isCelebrity() ? LevelTextView.LevelType.CELEB : LevelTextView.LevelType.STREAMER, streamer.getStreamerLevel());

        // A new listener is created on each bind, and it reads the item's fields when the tap
        // happens.
        final View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public final void onClick(final View v) {
                eventBus.post(StreamClickEvent.create(
                    StreamClickEvent.ClickType.STREAM,
                    stream,
                    listener
                ));
                // In archive mode a row tap logs Channel_Archive with the stream id in slot 1 and
                // the streamer id in slot 2. A bookmarked stream also logs Channel_Archive_Badge
                // with the same pairs.
                if(archiveMode) {
                    LineCastApp.getEventTracker().logActionWithAndroidPairs("ChannelPage", "Stream_Click", "Channel_Archive",
                            new Pair<>(1, stream.getStreamId()), new Pair<>(2, stream.getStreamer().getId()));
                    if (stream.isBookmark()) {
                        LineCastApp.getEventTracker().logActionWithAndroidPairs("ChannelPage", "Stream_Click", "Channel_Archive_Badge",
                                new Pair<>(1, stream.getStreamId()), new Pair<>(2, stream.getStreamer().getId()));
                    }
                }
            }
        };
        viewHolder.itemView.setOnClickListener(onClickListener);

        // A tap on the streamer area posts a STREAMER event instead. In archive mode it logs
        // ArchiveStreamer_Click with a null label and only the streamer id, in slot 2.
        viewHolder.layoutStreamer.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View v) {
                eventBus.post(StreamClickEvent.create(
                    StreamClickEvent.ClickType.STREAMER,
                    stream,
                    listener
                ));
                if(archiveMode) {
                    LineCastApp.getEventTracker().logActionWithAndroidPairs("ChannelPage", "ArchiveStreamer_Click", null,
                            new Pair<>(2, stream.getStreamer().getId()));
                }
            }
        });
    }

    /**
     * bind uses stream, eventBus (on taps) and, for live streams, apngManager without null checks,
     * so callers must pass non-null values for them.
     */
    public SearchNewStreamItem(
        final StreamView stream,
        final boolean archiveMode,
        final int position,
        final RecyclerItemViewApngManager apngManager,
        final EventBus eventBus) {

        this.stream = stream;
        this.apngManager = apngManager;
        this.eventBus = eventBus;
        this.archiveMode = archiveMode;
        this.position = position;
    }

    /**
     * Exposes the stream to StreamProvider through its P7Stream supertype.
     */
    @Override
    public final P7Stream getStream() {
        return stream;
    }
    /**
     * Immutable message posted on the EventBus for taps. type holds one of the ClickType int
     * constants rather than an enum.
     */
    public static final class StreamClickEvent {
        private StreamClickEvent(
            final int type,
            final StreamView stream,
            @Nullable final PageCursor listener) {

            this.type = type;
            this.stream = stream;
            this.listener = listener;
        }
        public final int type;
        public final StreamView stream;
        public final @Nullable PageCursor listener;
        /**
         * The factory is protected, so within this code events are created only by this class and
         * others in its package.
         */
        protected static StreamClickEvent create(
            final int type,
            final StreamView stream,
            @Nullable final PageCursor listener
            ){
            return new StreamClickEvent(type, stream, listener);
        }
        /**
         * Int constants for StreamClickEvent.type: STREAM marks a tap on the row and STREAMER a
         * tap on the streamer area.
         */
        public static final class ClickType {
            protected ClickType() {
            }
            public static final int STREAM = 1;
            public static final int STREAMER = 2;
            private static final int[] VALUES =
                new int[] {STREAM, STREAMER};
        }

    }

    public static class LocalViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.stream_imageview) ImageView streamImage;
        @Bind(R.id.stream_title) TextView streamTitle;

        @Bind(R.id.view_count_group) ViewGroup viewCountGroup;
        @Bind(R.id.stream_play_count) TextView playCount;

        @Bind(R.id.layout_streamer) View layoutStreamer;
        @Bind(R.id.iv_streamer_profile) ImageView streamerProfile;
        @Bind(R.id.tv_streamer_name) TextView streamerName;
        @Bind(R.id.tv_streamer_level) LevelTextView streamerLevel;

        @Bind(R.id.bookmark_badge) View bookmarkBadge;
        @Bind(R.id.stream_view_count) TextView viewCount;
        @Bind(R.id.live_badge) ImageView liveBadge;
        @Bind(R.id.pledge_text_view) public ImageView pledgeTextView;

        public LocalViewHolder(final View itemView) {
            super(itemView);
            // ButterKnife.bind fills every @Bind field through the matching ViewBinder, so the
            // views are set before the item's bind runs.
            ButterKnife.bind(this, itemView);
        }
    }
}
