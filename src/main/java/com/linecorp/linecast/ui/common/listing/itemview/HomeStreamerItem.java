/*
 * Shows one streamer in a home list row: name, compact follower count, profile image, live badge
 * and an on-air indicator. bind reads the StreamerView once, draws the holder's views, and sets a
 * click listener. The listener posts a StreamerClickEvent on the EventBus and logs a
 * "TrendingStreamers_Click" action. The holder's view fields are filled by ButterKnife when
 * LocalViewHolder is constructed.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.p7model.StreamerView;
import com.linecorp.linecast.apiclient.p7model.enums.AccessPolicy;
import com.linecorp.linecast.apiclient.p7model.enums.LiveMode;
import com.linecorp.linecast.billing.LiveBadgeHelper;
import com.linecorp.linecast.network.obs.ImageSize;
import com.linecorp.linecast.ui.common.listing.ItemView;
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewApngManager;
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewMarker;
import com.linecorp.linecast.util.CountFormatter;
import com.linecorp.linecast.widget.TextViewCompat;
import com.linecorp.live.R;

import org.greenrobot.eventbus.EventBus;

/**
 * The marker ties this item to its row layout and to the holder class that bind casts to.
 */
@RecyclerItemViewMarker(layoutId = R.layout.item_home_featured_channel, holderClass = HomeStreamerItem.LocalViewHolder.class)
public final class HomeStreamerItem implements ItemView {

    StreamerView streamer;
    EventBus eventBus;
    private int position;
    private RecyclerItemViewApngManager apngManager;

    public HomeStreamerItem(StreamerView streamer, int position, RecyclerItemViewApngManager apngManager, EventBus eventBus) {
        this.streamer = streamer;
        this.position = position;
        this.eventBus = eventBus;
        this.apngManager = apngManager;
    }

    @Override
    public final void bind(RecyclerView.ViewHolder holder) {
        LocalViewHolder viewHolder = (LocalViewHolder) holder;
        View itemView = viewHolder.itemView;
        itemView.getContext();
        // Read once per bind. It decides the badge, the indicator's visibility and the tracking
        // label sent on click.
        boolean onAir = streamer.isOnAir();

        viewHolder.tvStreamerName.setText(streamer.getName());
        // An opaque black text color is applied on every bind, overriding whatever color the
        // recycled view had.
        viewHolder.tvStreamerName.setTextColor(0xFF000000);
        viewHolder.followerCount.setText(CountFormatter.formatCompactCount(streamer.getFollowerCount()));

        ImageSize.ProfileM.loadWithDefaults(viewHolder.imageView, streamer.getProfileImageUrl(), true);

        // The private flag is true only when an on-air stream prop exists and its policy is
        // PRIVATE. With no prop, the live mode passed is LiveMode.NULL.
        LiveBadgeHelper.instance.bind(onAir,
                (streamer.getOnAirStreamProp() != null && streamer.getOnAirStreamProp().getAccessPolicy() == AccessPolicy.PRIVATE),
                (streamer.getOnAirStreamProp() == null ? LiveMode.NULL : streamer.getOnAirStreamProp().getLiveMode()),
                viewHolder.badgeContainer,
                apngManager,
                false);
        // Visibility is set in both directions, so a recycled row never keeps an indicator from a
        // streamer who was on air.
        viewHolder.ivLiveIndicator.setVisibility(onAir ? View.VISIBLE : View.GONE);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eventBus.post(new StreamerClickEvent(streamer));
                // The label comes from the bind-time onAir value: "User_Live" when live, "User"
                // otherwise. Only key 2, the streamer id, is attached.
                String event = (onAir ? "User_Live" : "User");
                LineCastApp.getEventTracker().logActionWithAndroidPairs("Home", "TrendingStreamers_Click",
                        event,
                        new Pair<Integer, String>(2, streamer.getId()));
            }
        });
    }


    public static class LocalViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.image_view)          public ImageView imageView;
        @Bind(R.id.live_indicator)      public ImageView ivLiveIndicator;
        @Bind(R.id.badge_container)     public ViewGroup badgeContainer;
        @Bind(R.id.tv_streamer_name)    public TextViewCompat tvStreamerName;
        @Bind(R.id.follower_count)      public TextView followerCount;

        public LocalViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Posted when a streamer row is tapped. It carries the StreamerView that was bound.
     */
    public static final class StreamerClickEvent {
        public final StreamerView streamer;

        public StreamerClickEvent(StreamerView streamer) {
            this.streamer = streamer;
        }

        @Override
        public String toString() {
            // Formats the id, name and on-air flag in order, for example "item:<id>, <name>,
            // true".
            return String.format("item:%s, %s, %s", streamer.getId(), streamer.getName(), streamer.isOnAir());
        }
    }
}
