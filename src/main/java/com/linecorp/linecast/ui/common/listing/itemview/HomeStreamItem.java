/*
 * Draws one live stream in a home list row and turns a tap on that row into an event. bind casts
 * the recycled holder, fills the title, cover thumbnail, streamer name, viewer count, private
 * icon, pledge area, live-mode badge and streamer level. It passes animated APNG drawables to the
 * shared RecyclerItemViewApngManager through load and frame callbacks. The click listener posts a
 * StreamClickEvent on the EventBus and, when tracking is on, logs one or more "Stream_Click"
 * actions chosen from the PK state, talk type and live mode.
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

import com.apng.core.ApngDrawable;
import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.p7model.StreamView;
import com.linecorp.linecast.apiclient.p7model.StreamerTinyView;
import com.linecorp.linecast.apiclient.p7model.enums.AccessPolicy;
import com.linecorp.linecast.apiclient.p7model.enums.LiveMode;
import com.linecorp.linecast.apiclient.p7model.extension.P7StreamExtensionKt;
import com.linecorp.linecast.billing.PledgeHelper;
import com.linecorp.linecast.config2.GlobalConfigManager;
import com.linecorp.linecast.level.StreamerLevelViews;
import com.linecorp.linecast.network.obs.ImageSize;
import com.linecorp.linecast.ui.common.UiUtil;
import com.linecorp.linecast.ui.common.listing.ItemView;
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewApngManager;
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewMarker;
import com.linecorp.linecast.ui.home.PanelFragment.PanelTab;
import com.linecorp.linecast.util.CountFormatter;
import com.linecorp.linecast.util.apnghelper.IApngPlayer;
import com.linecorp.linecast.widget.CastImageView;
import com.linecorp.live.R;

import org.greenrobot.eventbus.EventBus;

/**
 * Box 형태의 리스트 아이템 HomeStreamItem
 */
@RecyclerItemViewMarker(layoutId = R.layout.item_home_recycler_cast, holderClass = HomeStreamItem.LocalViewHolder.class)
public final class HomeStreamItem implements ItemView {

    /**
     * The stream this row shows. The click listener reads this field at tap time, so the stream id
     * it reports follows any later reassignment.
     */
    public StreamView stream;
    private int position;
    private int sizeLimit = GlobalConfigManager.getInstance().getMinDisplayLevel();
    /**
     * Shared manager for animated badge drawables. Drawables are registered when they load and
     * unregistered on their frame callback.
     */
    RecyclerItemViewApngManager apngManager;
    EventBus eventBus;
    /**
     * Stays true for the four-argument constructor. The three-argument constructor sets it to
     * false, which turns off analytics logging on click.
     */
    boolean trackingEnabled = true;

    public HomeStreamItem(StreamView stream, int position, RecyclerItemViewApngManager apngManager,
                          EventBus eventBus) {
        this.stream = stream;
        this.position = position;
        this.apngManager = apngManager;
        this.eventBus = eventBus;
    }

    /**
     * For rows with no list position: the position is stored as -1 and click tracking is off.
     * Clicks are still posted to the EventBus.
     */
    public HomeStreamItem(StreamView stream, RecyclerItemViewApngManager apngManager, EventBus eventBus){
        this(stream, -1, apngManager, eventBus);
        this.trackingEnabled = false;
    }


    /**
     * The holder must have been built from the LocalViewHolder class named in the marker
     * annotation; any other holder type fails the cast.
     */
    @Override
    public final void bind(RecyclerView.ViewHolder holder) {
        LocalViewHolder viewHolder = (LocalViewHolder) holder;
        final View itemView = viewHolder.itemView;
        // These values are captured once per bind for the listeners below. The streamer, PK flag
        // and live mode reported on click are therefore the ones from bind time.
        final StreamView stream = this.stream;
        final StreamerTinyView streamer = stream.getStreamer();
        final boolean isOngoingPK  = stream.getOngoingPK();
        final LiveMode liveMode = stream.getLiveMode();
        P7StreamExtensionKt.setStreamTopicContent(stream, viewHolder.titleView, false);

        // A 1.0 ratio gives a square cover. Visibility is set again on every bind because holders
        // are reused across rows.
        viewHolder.thumbnailView.setVideoWidthHeightRatio(1.0f);
        viewHolder.thumbnailView.setVisibility(View.VISIBLE);
        ImageSize.CoverM.load(viewHolder.thumbnailView, stream.getCoverImageUrl(), false);

        viewHolder.streamerNameView.setText(streamer.getName());
        UiUtil.setViewsVisibility(View.VISIBLE, viewHolder.watchCountView);
        // The icon is hidden explicitly for non-private streams, so a recycled row cannot keep an
        // icon from an earlier private stream.
        if (stream.getAccessPolicy() == AccessPolicy.PRIVATE) {
            UiUtil.setViewsVisibility(View.VISIBLE, viewHolder.privateLiveIcon);
        } else {
            UiUtil.setViewsVisibility(View.GONE, viewHolder.privateLiveIcon);
        }

        // Only ApngDrawable instances reach the manager; any other Drawable is ignored by both
        // callbacks.
        StreamerLevelViews.showLiveModeBadge(viewHolder.liveBadge, stream.getLiveMode(), apngManager, new IApngPlayer.NoOpApngAnimationListener() {
            @Override
            public void onLoaded(Drawable dr) {
                if (dr instanceof ApngDrawable){
                    apngManager.register((ApngDrawable) dr);
                }
            }

            @Override
            public void onFrame(Drawable dr) {
                if (dr instanceof ApngDrawable){
                    apngManager.unregister((ApngDrawable) dr);
                }
            }
        });

        viewHolder.watchCountView.setText(CountFormatter.formatCount(stream.getViewerCount()));
        PledgeHelper.instance.bindPledge(viewHolder.pledgeContainer, stream);

        stream.isJoinedRankingEvent();
        stream.isOngoingPledge();

        // The level view gets the same register and unregister handling as the badge, plus a
        // load-complete check.
        StreamerLevelViews.bindStreamerLevelView(viewHolder.streamerLevelGroup,
                streamer.getStreamerLevel(),
                streamer.isCelebrity(),
                apngManager,
                new IApngPlayer.NoOpApngAnimationListener(){
                    @Override
                    public void onLoaded(Drawable dr) {
                        if (dr instanceof ApngDrawable) {
                            apngManager.register((ApngDrawable) dr);
                        }
                    }

                    @Override
                    public void onFrame(Drawable dr) {
                        if (dr instanceof ApngDrawable) {
                            apngManager.unregister((ApngDrawable) dr);
                        }
                    }

                    @Override
                    public IApngPlayer.ApngAnimationListener.LoadCompleteAction onLoadComplete(Drawable dr) {
                        // Canceled is returned when the level group already holds a background
                        // ImageView with a background. Done is returned when that view is absent
                        // or has no background.
                        ImageView bg = (ImageView) viewHolder.streamerLevelGroup.findViewById(R.id.streamer_level_view_bg);
                        if (bg != null && bg.getBackground() != null) {
                            return IApngPlayer.ApngAnimationListener.LoadCompleteAction.Canceled;
                        } else {
                            return IApngPlayer.ApngAnimationListener.LoadCompleteAction.Done;
                        }
                    }
                });

        // Nothing happens on tap unless an EventBus was supplied. The event is posted before any
        // tracking runs.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (eventBus != null){
                    eventBus.post(new StreamClickEvent(StreamClickEvent.ClickType.CLICK, HomeStreamItem.this.stream));
                    if (trackingEnabled){
                        // Every tracked click logs "Live" with the stream id at key 1 and the
                        // streamer id at key 2. The branches below may add more badge-specific
                        // actions.
                        LineCastApp.getEventTracker().logActionWithAndroidPairs("Home", "Stream_Click", 
                                "Live", 
                                new Pair<Integer, String>(1, HomeStreamItem.this.stream.getStreamId()),
                                new Pair<Integer, String>(2, streamer.getId()));
                        if(isOngoingPK){
                            LineCastApp.getEventTracker().logActionWithAndroidPairs("Home", "Stream_Click",
                                    "Live_Badge_PK",
                                    new Pair<>(1, HomeStreamItem.this.stream.getStreamId()),
                                    new Pair<>(2, streamer.getId()));
                        }
                        // A debate stream logs its badge action and returns early, so no audio
                        // badge is logged for it. For example, a debate in AUDIO mode logs "Live",
                        // then "Live_Badge_Debate", and stops there.
                        if(HomeStreamItem.this.stream.getTalkType() != null && HomeStreamItem.this.stream.getTalkType().equals(PanelTab.DEBATE.name())) {
                            LineCastApp.getEventTracker().logActionWithAndroidPairs("Home", "Stream_Click",
                                    "Live_Badge_Debate",
                                    new Pair<>(1, HomeStreamItem.this.stream.getStreamId()),
                                    new Pair<>(2, HomeStreamItem.this.stream.getStreamer().getId()));
                            return;
                        }
                        // AUDIO and MULTI_AUDIO are separate checks on one mode value, so at most
                        // one audio badge action is logged.
                        if (liveMode.equals(LiveMode.AUDIO)) {
                            LineCastApp.getEventTracker().logActionWithAndroidPairs("Home", "Stream_Click",
                                    "Live_Badge_Audio",
                                    new Pair<>(1, HomeStreamItem.this.stream.getStreamId()),
                                    new Pair<>(2, HomeStreamItem.this.stream.getStreamer().getId()));
                        }
                        if (liveMode.equals(LiveMode.MULTI_AUDIO)) {
                            LineCastApp.getEventTracker().logActionWithAndroidPairs("Home", "Stream_Click",
                                    "Live_Badge_Audio_Multi",
                                    new Pair<>(1, HomeStreamItem.this.stream.getStreamId()),
                                    new Pair<>(2, HomeStreamItem.this.stream.getStreamer().getId()));
                        }
                    }
                }
            }
        });
    }

    public static class LocalViewHolder extends RecyclerView.ViewHolder {
        @Bind(androidx.media.R.id.title)            public TextView titleView;
        @Bind(R.id.streamer_name)                   public TextView streamerNameView;
        @Bind(R.id.cast_thumbnail_video)    @Nullable       public TextureView thumbnailVideoView;
        @Bind(R.id.cast_thumbnail)                  public CastImageView thumbnailView;
        @Bind(R.id.live_badge)                      public ImageView liveBadge;
        @Bind(R.id.stream_view_count)               public TextView watchCountView;
        @Bind(R.id.pledge_container)                public ViewGroup pledgeContainer;
        @Bind(R.id.streamer_level_bg_group)         public ViewGroup streamerLevelGroup;
        @Bind(R.id.private_live_icon)               public ImageView privateLiveIcon;
        public LocalViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Posted on the EventBus when a stream row is tapped. type holds a ClickType constant, and the
     * stream is the one bound at tap time.
     */
    public static final class StreamClickEvent {
        public final int type;
        public final StreamView stream;

        StreamClickEvent(int type, StreamView stream) {
            this.type = type;
            this.stream = stream;
        }

        @Override
        public final String toString() {
            // Returns Object's default class-and-hash text; the fields are not included.
            return super.toString();
        }

        /**
         * Int constants used in place of an enum. CLICK, with value 1, is the only value bind
         * posts.
         */
        public static final class ClickType {
            protected ClickType() {
            }

            public static final int CLICK = 1;

            private static final int[] VALUES = new int[]{CLICK};
        }
    }

}
