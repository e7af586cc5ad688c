/*
 * Shows one stream as a card in a home listing. The constructor stores the stream, the APNG
 * manager and the event bus. bind then fills a LocalViewHolder with the title, cover, streamer
 * name and level badge, and with the play count and bookmark badge for streams that are not on
 * air. A tap on the card posts a ClickEvent on the bus and logs tracking actions. The APNG manager
 * is shared with the level badge, whose animated drawables are registered and unregistered with it
 * from the loading callbacks.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.graphics.drawable.Drawable;
import android.util.Pair;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.p7model.P7Stream;
import com.linecorp.linecast.apiclient.p7model.StreamView;
import com.linecorp.linecast.apiclient.p7model.StreamerTinyView;
import com.linecorp.linecast.config2.GlobalConfigManager;
import com.linecorp.linecast.level.StreamerLevelViews;
import com.linecorp.linecast.network.obs.ImageSize;
import com.linecorp.linecast.ui.common.UiUtil;
import com.linecorp.linecast.ui.common.listing.ItemView;
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewApngManager;
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewMarker;
import com.linecorp.linecast.ui.common.listing.StreamProvider;
import com.linecorp.linecast.util.CountFormatter;
import com.linecorp.linecast.util.apnghelper.IApngPlayer;
import com.linecorp.linecast.widget.CastImageView;
import com.linecorp.live.R;

import org.greenrobot.eventbus.EventBus;

@RecyclerItemViewMarker(
        holderClass = HomeVodStreamItem.LocalViewHolder.class,
        layoutId = R.layout.item_home_vod_stream
)
public final class HomeVodStreamItem implements StreamProvider, ItemView {

    /**
     * Posted on the event bus when the card is tapped; it carries the stream the item holds at the
     * moment of the tap.
     */
    public static final class ClickEvent {
        public final StreamView stream;

        public enum EventType {
            Click
        }

        public final EventType type;

        ClickEvent(EventType t, StreamView stream) {
            type = t;
            this.stream = stream;
        }

        @Override
        public String toString() {
            // Built by plain concatenation, so a '%' in the title or streamer text is printed as is.
            return "Type:" + type.name() + ", " +
                    "item:" + stream.getStreamId() + ", " +
                    stream.getStreamer() + ", " + stream.getTitle();
        }
    }

    public static class LocalViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.cast_thumbnail)    public CastImageView thumbnailView;
        @Nullable @Bind(R.id.cast_thumbnail_video) public TextureView thumbnailVideoView;
        @Bind(androidx.media.R.id.title) public TextView  titleView;
        @Bind(R.id.streamer_name)     public TextView     streamerNameView;
        @Bind(R.id.archive_text_icon_view) public TextView playCountView;
        @Bind(R.id.bookmark_badge)    View                bookmarkBadge;
        @Bind(R.id.streamer_level_bg_group) public ViewGroup   streamerLevelGroup;

        public LocalViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * May be null; the click listener then does nothing, posting no event and logging nothing.
     */
    EventBus eventBus;

    public StreamView stream;

    /**
     * Set to -1 by the three-argument constructor.
     */
    private int position;

    RecyclerItemViewApngManager apngManager;

    /**
     * Minimum display level, read from the global config once per item, so later config changes do
     * not reach an existing item.
     */
    private final int defaultLevel;

    public HomeVodStreamItem(StreamView stream, RecyclerItemViewApngManager apngManager, EventBus bus) {
        this(stream, -1, apngManager, bus);
    }

    public HomeVodStreamItem(StreamView stream, int position, RecyclerItemViewApngManager apngManager, EventBus bus) {
        this.defaultLevel = GlobalConfigManager.getInstance().getMinDisplayLevel();
        this.stream = stream;
        this.position = position;
        this.apngManager = apngManager;
        this.eventBus = bus;
    }

    @Override
    public P7Stream getStream() {
        return stream;
    }

    @Override
    public void bind(RecyclerView.ViewHolder holder) {
        // The holder must come from this item's layout; any other holder type throws
        // ClassCastException here.
        final LocalViewHolder holderM = (LocalViewHolder) holder;
        final View itemView = holderM.itemView;
        final StreamView stream = this.stream;
        // The streamer is read without a null check, so a stream without one fails at the name
        // lookup below. It is captured here, so the click logging uses the streamer from this
        // bind.
        final StreamerTinyView streamer = stream.getStreamer();

        holderM.titleView.setText(stream.getTitle());
        ImageSize.CoverM.loadWithBorder(holderM.thumbnailView, stream.getCoverImageUrl(), false, DiskCacheStrategy.SOURCE);
        holderM.streamerNameView.setText(streamer.getName());
        // On-air streams hide the play count and the bookmark badge.
        if (stream.isOnAir()) {
            UiUtil.setViewsVisibility(View.GONE, holderM.playCountView);
            holderM.bookmarkBadge.setVisibility(View.INVISIBLE);
        } else {
            UiUtil.setViewsVisibility(View.VISIBLE, holderM.playCountView);
            // The viewer count is formatted through CountFormatter and shown only for streams that
            // are not on air.
            holderM.playCountView.setText(CountFormatter.formatCount(stream.getViewerCount()));

            holderM.bookmarkBadge.setVisibility(stream.isBookmark() ? View.VISIBLE : View.INVISIBLE);
        }

        // The level view reports APNG loading to the listener below; drawables that are not an
        // ApngDrawable pass through without touching the manager.
        StreamerLevelViews.bindStreamerLevelView(holderM.streamerLevelGroup, streamer.getStreamerLevel(), streamer.isCelebrity(), apngManager, new IApngPlayer.NoOpApngAnimationListener() {
            @Override
            public void onLoaded(Drawable drawable) {
                if (drawable instanceof com.apng.core.ApngDrawable) apngManager.register((com.apng.core.ApngDrawable) drawable);
            }

            @Override
            public void onFrame(Drawable drawable) {
                if (drawable instanceof com.apng.core.ApngDrawable) apngManager.unregister((com.apng.core.ApngDrawable) drawable);
            }

            @Override
            public IApngPlayer.ApngAnimationListener.LoadCompleteAction onLoadComplete(Drawable drawable) {
                // If the level background view already has a background, loading is reported as
                // Canceled, otherwise as Done.
                ImageView bgView = (ImageView) holderM.streamerLevelGroup.findViewById(R.id.streamer_level_view_bg);
                if (bgView != null && bgView.getBackground() != null) {
                    return IApngPlayer.ApngAnimationListener.LoadCompleteAction.Canceled;
                }
                return IApngPlayer.ApngAnimationListener.LoadCompleteAction.Done;
            }
        });

        // The listener reads the item's stream field when tapped, not the local copy, so a stream
        // replaced after bind is the one posted and logged.
        itemView.setOnClickListener(v -> {
            if (eventBus != null) {
                eventBus.post(new ClickEvent(ClickEvent.EventType.Click, this.stream));
                LineCastApp.getEventTracker().logActionWithAndroidPairs("Home", "Stream_Click", "Archive", new Pair<>(1, this.stream.getStreamId()), new Pair<>(2, streamer.getId()));

                // Bookmarked streams log a second action with the same stream and streamer ids.
                if (this.stream.isBookmark()) {
                    LineCastApp.getEventTracker().logActionWithAndroidPairs("Home", "Stream_Click", "Archive_Badge", new Pair<>(1, this.stream.getStreamId()), new Pair<>(2, streamer.getId()));
                }
            }
        });
    }
}
