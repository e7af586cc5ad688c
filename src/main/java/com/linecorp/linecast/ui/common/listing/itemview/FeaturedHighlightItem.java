/*
 * Renders one featured highlight card and also serves as its playable content source. bind fills
 * the holder with the cast thumbnail, the streamer's profile picture and name, the video title and
 * formatted ruby and viewer counts, and wires three click areas. Each click area posts an
 * ItemSelection with its ClickTarget code and the highlight to the EventBus when one was given.
 * getPlayUrl, getUrl and getContentType answer the player with the video URL unless the stream is
 * audio-only, the stream id as the content key, and MP4 as the format.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.linecorp.linecast.apiclient.p7model.FeaturedHighLightView;
import com.linecorp.linecast.apiclient.p7model.enums.LiveMode;
import com.linecorp.linecast.network.obs.ImageSize;
import com.linecorp.linecast.ui.common.listing.ContentSource;
import com.linecorp.linecast.ui.common.listing.ItemView;
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewMarker;
import com.linecorp.linecast.util.CountFormatter;
import com.linecorp.linecast.util.image.ImageLoader;
import com.linecorp.live.R;
import com.linecorp.videoplayer.ContentType;

import org.greenrobot.eventbus.EventBus;

@RecyclerItemViewMarker(layoutId = R.layout.item_featured_highlight, holderClass = FeaturedHighlightItem.LocalViewHolder.class)
public final class FeaturedHighlightItem implements ContentSource, ItemView {
    EventBus eventBus;

    FeaturedHighLightView highlight;

    public FeaturedHighlightItem(FeaturedHighLightView highlight, EventBus eventBus) {
        this.highlight = highlight;
        this.eventBus = eventBus;
    }

    @Override
    public final void bind(RecyclerView.ViewHolder holder) {
        LocalViewHolder h = (LocalViewHolder) holder;
        // Visibility is restored on every bind, whatever state the recycled holder arrives in.
        h.castThumbnail.setVisibility(View.VISIBLE);

        // The same default video drawable is given for both fallback arguments.
        ImageLoader
                .load(highlight.getThumbnailImageUrl(), R.drawable.img_live_video_default_04, R.drawable.img_live_video_default_04, h.castThumbnail);

        // Requires the highlight to have a stream view with a streamer; a null at either step
        // throws here.
        ImageSize.ProfileS.loadWithDefaults(h.profileThumbnail, highlight.getStreamView().getStreamer().getProfileImageUrl(), true);

        h.title.setText(highlight.getVideoTitle());
        h.userName.setText(highlight.getStreamView().getStreamer().getName());
        h.rubyCount.setText(CountFormatter.formatCount(highlight.getStreamRubyCount()));
        h.viewerCount.setText(CountFormatter.formatCount(highlight.getStreamView().getViewerCount()));

        h.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (eventBus != null) {
                    eventBus.post(new ItemSelection(ItemSelection.ClickTarget.ITEM, highlight));
                }
            }
        });
        // Posting PROFILE separately from ITEM lets subscribers tell a tap on the profile area
        // from a tap elsewhere on the card.
        h.profileContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (eventBus != null) {
                    eventBus.post(new ItemSelection(ItemSelection.ClickTarget.PROFILE, highlight));
                }
            }
        });
        // FULL_PLAYER marks a tap on the play-full button.
        h.fullBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (eventBus != null) {
                    eventBus.post(new ItemSelection(ItemSelection.ClickTarget.FULL_PLAYER, highlight));
                }
            }
        });
    }

    // Audio-only streams have no video to play
    @Override public String getPlayUrl() {
        // Only the AUDIO live mode returns null; a null or any other mode returns the highlight's
        // video URL.
        if (highlight.getStreamView().getLiveMode() != null && highlight.getStreamView().getLiveMode().equals(LiveMode.AUDIO)) {
            return null;
        }
        return highlight.getVideoUrl();
    }

    @Override public String getUrl() {
        // Falls back to an empty string when the highlight or its stream view is null, so callers
        // always get a non-null id.
        if (highlight != null && highlight.getStreamView() != null) {
            return highlight.getStreamView().getStreamId();
        }
        return "";
    }

    @Override
    public ContentType getContentType() {
        // The format is fixed; the live mode does not change it.
        return ContentType.MP4;
    }

    public static class LocalViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.videoContainer)          View videoContainer;
        @Bind(R.id.cast_thumbnail)          ImageView castThumbnail;
        @Bind(R.id.informationContainer)    View informationContainer;
        @Bind(R.id.profileContainer)        View profileContainer;
        @Bind(R.id.profile_thumbnail)       ImageView profileThumbnail;

        @Bind(androidx.media.R.id.title)    TextView title;
        @Bind(R.id.userName)                TextView userName;
        @Bind(R.id.player_ruby_count)       TextView rubyCount;
        @Bind(R.id.player_viewer_count)     TextView viewerCount;
        @Bind(R.id.playFullBtn)             TextView fullBtn;

        public LocalViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public static final class ItemSelection {
        /**
         * Holds one of the ClickTarget codes.
         */
        public int mode;
        public FeaturedHighLightView highlight;
        public static final class ClickTarget {
            /**
             * Plain int codes 1 to 3 name the three click areas, and ItemSelection.mode carries
             * one of them.
             */
            public static final int PROFILE = 1;
            public static final int ITEM = 2;
            public static final int FULL_PLAYER = 3;
            private static final int[] VALUES = {PROFILE, ITEM, FULL_PLAYER};

            public static int[] values() {
                // Returns a copy, so callers cannot change the shared table.
                return VALUES.clone();
            }

            /**
             * The protected constructor keeps code outside the package and its subclasses from
             * creating instances.
             */
            protected ClickTarget() {
            }
        }
        public ItemSelection(int mode, FeaturedHighLightView highlight) {
            this.mode = mode;
            this.highlight = highlight;
        }
    }
}
