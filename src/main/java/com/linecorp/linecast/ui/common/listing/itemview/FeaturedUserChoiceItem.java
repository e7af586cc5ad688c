/*
 * Shows one streamer from a StreamerRankingView as a featured-user row in a RecyclerView list. The
 * constructor keeps the data, the shared APNG manager and an optional EventBus. bind fills the
 * LocalViewHolder's views with the profile image, live state, badge, name and level, and posts a
 * ClickEvent carrying the streamer when the row is tapped. LocalViewHolder gets its views through
 * ButterKnife when it is created, so bind can use them directly.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.linecorp.linecast.apiclient.p7model.StreamerRankingView;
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

@RecyclerItemViewMarker(
        layoutId = R.layout.item_featured_user_choice,
        holderClass = FeaturedUserChoiceItem.LocalViewHolder.class)
public final class FeaturedUserChoiceItem implements ItemView {
    StreamerRankingView streamer;
    EventBus eventBus;
    private RecyclerItemViewApngManager apngManager;

    /**
     * Posted on the EventBus when the row is tapped; subscribers receive the same
     * StreamerRankingView this item was built with.
     */
    public static final class ClickEvent {
        public StreamerRankingView streamer;

        public ClickEvent(StreamerRankingView streamer) {
            this.streamer = streamer;
        }
    }

    @Override
    public final void bind(RecyclerView.ViewHolder holder0) {
        // The cast holds only when the list creates holders of the class named in the marker
        // annotation; any other holder fails here with a ClassCastException.
        LocalViewHolder holder = (LocalViewHolder) holder0;

        ImageSize.ProfileM.loadWithDefaults(holder.profileImageView, streamer.getProfileImageUrl(), true);

        // Both branches set a visibility because RecyclerView reuses holders, so a row that was
        // live before must be reset. INVISIBLE, unlike GONE, keeps the indicator's space in the
        // layout.
        if (streamer.isOnAir()) {
            holder.liveIndicator.setVisibility(View.VISIBLE);
        } else {
            holder.liveIndicator.setVisibility(View.INVISIBLE);
        }
        // The private flag is true only when there is an on-air stream prop whose access policy is
        // PRIVATE. With no prop, the mode passed is LiveMode.NULL, so an offline streamer never
        // dereferences a null prop.
        LiveBadgeHelper.instance.bind(streamer.isOnAir(),
                streamer.getOnAirStreamProp() != null && streamer.getOnAirStreamProp()
                        .getAccessPolicy() == AccessPolicy.PRIVATE,
                streamer.getOnAirStreamProp() == null ? LiveMode.NULL : streamer.getOnAirStreamProp()
                        .getLiveMode(), holder.badgeContainer, apngManager, false);

        holder.userName.setText(streamer.getName());

        // Streamer level
        holder.level.setLevel(streamer.isCelebrity() ? LevelTextView.LevelType.CELEB : LevelTextView.LevelType.STREAMER,
                streamer.getStreamerLevel());

        // A new listener is set on every bind and replaces the one left by the item that used this
        // holder before. With no EventBus, the tap does nothing.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (eventBus != null) {
                    eventBus.post(new ClickEvent(streamer));
                }
            }
        });
    }

    public static class LocalViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.live_indicator) View liveIndicator;
        @Bind(R.id.profile_image) ImageView profileImageView;
        @Bind(R.id.badge_container) ViewGroup badgeContainer;
        @Bind(R.id.userName) TextView userName;
        @Bind(R.id.level) LevelTextView level;

        public LocalViewHolder(View view) {
            super(view);
            ButterKnife.bind(LocalViewHolder.this, view);
        }
    }

    public FeaturedUserChoiceItem(StreamerRankingView streamer,
                                  RecyclerItemViewApngManager apngManager,
                                  EventBus eventBus) {
        this.streamer = streamer;
        this.eventBus = eventBus;
        this.apngManager = apngManager;
    }
}
