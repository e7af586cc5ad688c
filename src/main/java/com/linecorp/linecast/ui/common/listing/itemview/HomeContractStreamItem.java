/*
 * Renders one live-stream card on the home list and supplies its auto-play source. bind fills the
 * holder from the stored stream: topic title, cover, streamer name, viewer count, private icon,
 * live-mode badge, pledge badges and streamer level. It also installs a click listener that posts
 * a StreamClickEvent and logs tracking actions. Animated badge drawables go to the shared apng
 * manager through the listeners passed to the badge helpers. getPlayUrl, getUrl and getContentType
 * answer the ContentSource side, with no play URL for audio streams and the stream id as the URL.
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

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.p7model.StreamView;
import com.linecorp.linecast.apiclient.p7model.enums.AccessPolicy;
import com.linecorp.linecast.apiclient.p7model.enums.LiveMode;
import com.linecorp.linecast.apiclient.p7model.extension.P7StreamExtensionKt;
import com.linecorp.linecast.billing.PledgeHelper;
import com.linecorp.linecast.config2.GlobalConfigManager;
import com.linecorp.linecast.level.StreamerLevelViews;
import com.linecorp.linecast.network.obs.ImageSize;
import com.linecorp.linecast.ui.common.UiUtil;
import com.linecorp.linecast.ui.common.listing.ContentSource;
import com.linecorp.linecast.ui.common.listing.ItemView;
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewApngManager;
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewMarker;
import com.linecorp.linecast.util.CountFormatter;
import com.linecorp.linecast.util.apnghelper.IApngPlayer;
import com.linecorp.linecast.widget.CastImageView;
import com.linecorp.live.R;
import com.linecorp.videoplayer.ContentType;

import org.greenrobot.eventbus.EventBus;

@RecyclerItemViewMarker(layoutId = R.layout.item_home_recycler_contract_cast,
                        holderClass = HomeContractStreamItem.LocalViewHolder.class)
public final class HomeContractStreamItem implements ContentSource, ItemView {
    /**
     * May be null; clicks then neither post an event nor log anything.
     */
    EventBus eventBus;

    public static final class StreamClickEvent {

        /**
         * Click kinds are int constants rather than an enum. CLICK is the only kind defined, and
         * valueCache lists it.
         */
        public static final class StreamClickKind {
            public static final int CLICK = 0x1;

            private static final int[] valueCache = {
                    CLICK
            };

            protected StreamClickKind() {
            }
        }

        /**
         * Holds one of the StreamClickKind constants.
         */
        public final int     clickKind;
        public final StreamView stream;

        StreamClickEvent(int clickKind, StreamView stream) {
            this.clickKind = clickKind;
            this.stream = stream;
        }

        @Override
        public String toString() {
            // Delegates to Object's default, so the text shows the class and hash rather than the
            // fields.
            return super.toString();
        }
    }

    public static class LocalViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.cast_thumbnail)
        public                  CastImageView thumbnailView;
        @Bind(R.id.cast_thumbnail_video) @Nullable
        public                  TextureView   thumbnailVideoView;
        @Bind(androidx.media.R.id.title)
        public                  TextView      titleView;
        @Bind(R.id.streamer_name)
        public                  TextView      streamerNameView;
        @Bind(R.id.live_badge)
        public                  ImageView     liveBadge;
        @Bind(R.id.stream_view_count)
        public                  TextView      watchCountView;
        @Bind(R.id.pledge_container)
        public ViewGroup pledgeContainer;
        @Bind(R.id.streamer_level_bg_group)
        public ViewGroup streamerLevelGroup;
        @Bind(R.id.private_live_icon)
        public ImageView privateLiveIcon;

        public LocalViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * bind and getPlayUrl dereference this without a null check, so it must be set before they
     * run. Only getUrl handles null.
     */
    public StreamView stream;
    private int position;
    /**
     * Shared manager that the badge listeners register animated drawables with and unregister them
     * from.
     */
    RecyclerItemViewApngManager apngManager;

    /**
     * Read from the global config once, when the item is created.
     */
    private int configValue = GlobalConfigManager.getInstance().getMinDisplayLevel();

    @Override
    public final void bind(final RecyclerView.ViewHolder viewHolder) {
        final LocalViewHolder holder = (LocalViewHolder) viewHolder;
        final View itemView = holder.itemView;
        final StreamView stream = this.stream;

        // Writes the stream's topic into the title view.
        P7StreamExtensionKt.setStreamTopicContent(stream, holder.titleView, false);

        // Sets the thumbnail's width-to-height ratio before the cover is loaded into it.
        holder.thumbnailView.setVideoWidthHeightRatio(1.785F);
        holder.thumbnailView.setVisibility(View.VISIBLE);

        // Loads the cover URL at the CoverL image size.
        ImageSize.CoverL.load(holder.thumbnailView, stream.getCoverImageUrl(), false);
        holder.streamerNameView.setText(stream.getStreamer().getName());
        UiUtil.setViewsVisibility(View.VISIBLE, holder.watchCountView);

        // The private icon is shown only for the PRIVATE access policy and hidden otherwise, so a
        // recycled holder does not keep it.
        if(stream.getAccessPolicy() == AccessPolicy.PRIVATE) {
            UiUtil.setViewsVisibility(View.VISIBLE, holder.privateLiveIcon);
        }else {
            UiUtil.setViewsVisibility(View.GONE, holder.privateLiveIcon);
        }
        UiUtil.setViewsVisibility(View.VISIBLE, holder.liveBadge);
        // The badge drawn depends on the live mode. The listener registers an ApngDrawable when it
        // loads and unregisters it in onFrame, and ignores other drawable types.
        StreamerLevelViews.showLiveModeBadge(
                holder.liveBadge,
                stream.getLiveMode(),
                apngManager,
                new IApngPlayer.NoOpApngAnimationListener() {
            @Override
            public void onLoaded(Drawable drawable) {
                // Only drawables of type ApngDrawable are handed to the apng manager; others are ignored.
                if (drawable instanceof com.apng.core.ApngDrawable) {
                    apngManager.register((com.apng.core.ApngDrawable) drawable);
                }
            }

            @Override
            public void onFrame(Drawable drawable) {
                if (drawable instanceof com.apng.core.ApngDrawable) {
                    apngManager.unregister((com.apng.core.ApngDrawable) drawable);
                }
            }
        });

        // The viewer count goes through CountFormatter before display.
        holder.watchCountView.setText(CountFormatter.formatCount(stream.getViewerCount()));
        stream.isOngoingPledge();
        // The PK flag and live mode are read now and captured by the click listener. Click logging
        // therefore uses the values at bind time, while the ids are read from the stream field at
        // click time.
        final boolean ongoingPK = stream.getOngoingPK();
        final LiveMode liveMode = stream.getLiveMode();

        //show pledge badges
        PledgeHelper.instance.bindPledge(holder.pledgeContainer, stream);

        // The level view passes the celebrity flag and the shared apng manager to the helper, with
        // the same register and unregister handling as the live badge.
        StreamerLevelViews.bindStreamerLevelView(
                holder.streamerLevelGroup, stream.getStreamer().getStreamerLevel(), stream.getStreamer().isCelebrity(), apngManager,
                new IApngPlayer.NoOpApngAnimationListener() {
                    @Override
                    public void onLoaded(Drawable drawable) {
                        if (drawable instanceof com.apng.core.ApngDrawable) {
                            apngManager.register((com.apng.core.ApngDrawable) drawable);
                        }
                    }

                    @Override
                    public void onFrame(Drawable drawable) {
                        if (drawable instanceof com.apng.core.ApngDrawable) {
                            apngManager.unregister((com.apng.core.ApngDrawable) drawable);
                        }
                    }

                    // Reports Canceled when the level background view already has a background,
                    // and Done otherwise, including when that view is absent.
                    @Override
                    public IApngPlayer.ApngAnimationListener.LoadCompleteAction onLoadComplete(Drawable drawable) {
                        IApngPlayer.ApngAnimationListener.LoadCompleteAction action = IApngPlayer.ApngAnimationListener.LoadCompleteAction.Done;
                        ImageView view = holder.streamerLevelGroup.findViewById(R.id.streamer_level_view_bg);
                        if (view != null && view.getBackground() != null) {
                            action = IApngPlayer.ApngAnimationListener.LoadCompleteAction.Canceled;
                        }
                        return action;
                    }
                }
        );

        // A tap posts the event first and then logs. It logs the PK, audio or multi-audio badge
        // actions that apply, followed by the "Live" action. For example, an AUDIO stream with an
        // ongoing PK logs three actions, each with the stream id under key 1 and the streamer id
        // under key 2.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (eventBus != null) {
                    eventBus.post(new StreamClickEvent(StreamClickEvent.StreamClickKind.CLICK, HomeContractStreamItem.this.stream));
                    if (ongoingPK){
                        LineCastApp.getEventTracker().logActionWithAndroidPairs("Home", "Stream_Click", "Live_Badge_PK",
                                new Pair<>(1, HomeContractStreamItem.this.stream.getStreamId()),
                                new Pair<>(2, HomeContractStreamItem.this.stream.getStreamer().getId()));
                    }
                    if (LiveMode.AUDIO.equals(liveMode)){
                        LineCastApp.getEventTracker().logActionWithAndroidPairs("Home", "Stream_Click", "Live_Badge_Audio",
                                new Pair<>(1, HomeContractStreamItem.this.stream.getStreamId()),
                                new Pair<>(2, HomeContractStreamItem.this.stream.getStreamer().getId()));
                    }
                    if (LiveMode.MULTI_AUDIO.equals(liveMode)){
                        LineCastApp.getEventTracker().logActionWithAndroidPairs("Home", "Stream_Click", "Live_Badge_Audio_Multi",
                                new Pair<>(1, HomeContractStreamItem.this.stream.getStreamId()),
                                new Pair<>(2, HomeContractStreamItem.this.stream.getStreamer().getId()));
                    }
                    LineCastApp.getEventTracker().logActionWithAndroidPairs("Home", "Stream_Click", "Live",
                            new Pair<>(1, HomeContractStreamItem.this.stream.getStreamId()),
                            new Pair<>(2, HomeContractStreamItem.this.stream.getStreamer().getId()));
                }
            }
        });
    }

    /**
     * The position is stored alongside the stream, the apng manager and the bus.
     */
    public HomeContractStreamItem(StreamView stream, int position, RecyclerItemViewApngManager apngManager, EventBus eventBus) {
        this.stream = stream;
        this.position = position;
        this.apngManager = apngManager;
        this.eventBus = eventBus;
    }

    // Audio-only streams have no video to auto-play
    @Override
    public String getPlayUrl() {
        // AUDIO and MULTI_AUDIO streams return null. A null live mode falls through to the
        // stream's auto-play URL.
        if(stream.getLiveMode()!= null && (stream.getLiveMode().equals(LiveMode.AUDIO) || stream.getLiveMode().equals(LiveMode.MULTI_AUDIO))) {
            return null;
        }else{
            return stream.getAutoPlayUrl();
        }
    }

    @Override
    public String getUrl() {
        // Returns the stream id as the URL, or an empty string when no stream is set.
        if (stream != null) {
            return stream.getStreamId();
        }
        return "";
    }

    @Override
    public ContentType getContentType() {
        // The content type is HLS for every stream, whatever its live mode.
        return ContentType.HLS;
    }
}
