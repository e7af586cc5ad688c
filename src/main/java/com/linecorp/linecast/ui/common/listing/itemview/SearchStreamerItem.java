/*
 * Shows one streamer as a row in a search listing. bind fills a recycled row with the name in
 * black, the profile image, the live badge and live icon, and a tap listener that posts a
 * StreamerClickEvent on the event bus. The on-air flag, private access and live mode go to
 * LiveBadgeHelper along with the shared APNG manager. The marker annotation pairs the class with
 * its layout and its holder type.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.linecorp.linecast.apiclient.p7model.StreamerView;
import com.linecorp.linecast.apiclient.p7model.enums.AccessPolicy;
import com.linecorp.linecast.apiclient.p7model.enums.LiveMode;
import com.linecorp.linecast.billing.LiveBadgeHelper;
import com.linecorp.linecast.network.obs.ImageSize;
import com.linecorp.linecast.ui.common.component.LevelTextView;
import com.linecorp.linecast.ui.common.listing.ItemView;
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewApngManager;
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewMarker;
import com.linecorp.live.R;

import org.greenrobot.eventbus.EventBus;

@RecyclerItemViewMarker(layoutId = R.layout.item_search_featured_channel, holderClass = SearchStreamerItem.LocalViewHolder.class)
public final class SearchStreamerItem implements ItemView {
    StreamerView streamer;
    private RecyclerItemViewApngManager apngManager;
    EventBus eventBus;

    @Override
    public final void bind(RecyclerView.ViewHolder viewHolder) {
        // The cast expects a holder of the holderClass named in the marker; any other holder type
        // throws ClassCastException.
        LocalViewHolder holder = (LocalViewHolder) viewHolder;
        final View itemView = holder.itemView;
        boolean showLiveIndicator = streamer.isOnAir();

        holder.tvStreamerName.setText(streamer.getName());
        holder.tvStreamerName.setTextColor(Color.BLACK);

        ImageSize.ProfileM.loadWithDefaults(holder.imageView, streamer.getProfileImageUrl(), true);

        // Private is true only when an on-air stream prop exists and its access policy is PRIVATE.
        // With no prop, the mode falls back to LiveMode.NULL, so a streamer without stream info is
        // handled without dereferencing null.
        LiveBadgeHelper.instance.bind(showLiveIndicator,
                (null != streamer.getOnAirStreamProp() && streamer.getOnAirStreamProp().getAccessPolicy() == AccessPolicy.PRIVATE),
                null == streamer.getOnAirStreamProp() ? LiveMode.NULL : streamer.getOnAirStreamProp().getLiveMode(),
                holder.badgeContainer,
                apngManager,
                true
        );
        holder.ivLiveIndicator.setVisibility(showLiveIndicator ? View.VISIBLE : View.GONE);

        // A new listener is set on each bind and captures this item's streamer, so a recycled row
        // posts the streamer it currently shows.
        itemView.setOnClickListener(v -> eventBus.post(new StreamerClickEvent(streamer)));
    }

    public static final class StreamerClickEvent {
        public final StreamerView streamer;

        public StreamerClickEvent(StreamerView streamer) {
            this.streamer = streamer;
        }

        /**
         * Joins the id, name and on-air flag after "item:" with ", " between them, e.g.
         * "item:<id>, <name>, true".
         */
        @Override
        public final String toString() {
            return "item:" +
                            streamer.getId() + ", " +
                            streamer.getName() + ", " +
                            streamer.isOnAir();
        }
    }

    public static class LocalViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.image_view) public ImageView imageView;
        @Bind(R.id.live_indicator) public ImageView ivLiveIndicator;
        @Bind(R.id.badge_container) public ViewGroup badgeContainer;
        @Bind(R.id.tv_streamer_name) public LevelTextView tvStreamerName;

        public LocalViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    public SearchStreamerItem(StreamerView streamer, RecyclerItemViewApngManager apngManager, EventBus eventBus) {
        this.streamer = streamer;
        this.eventBus = eventBus;
        this.apngManager = apngManager;
    }
}
