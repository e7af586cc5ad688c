/*
 * Renders one streamer channel in a listing: name, formatted follower count, profile image, an
 * on-air marker and a follow toggle. Creating an item records the channel's following flag in the
 * app data store. bind sets the follow button from the channel id and hands follow and unfollow
 * clicks to a FollowButtonController. A click on the row posts a StreamerEvent on the supplied
 * EventBus with the channel data and the optional PageCursor. updateFollowerCount changes the
 * stored count by one when a follow status event names this channel.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.p7model.ChannelFollowingView;
import com.linecorp.linecast.apiclient.p7model.ChannelView;
import com.linecorp.linecast.apiclient.p7model.OnAirProgramPropView;
import com.linecorp.linecast.events.FollowStatusEvent;
import com.linecorp.linecast.network.obs.ImageSize;
import com.linecorp.linecast.ui.common.FollowButtonController;
import com.linecorp.linecast.ui.common.component.FollowCheckBox;
import com.linecorp.linecast.ui.common.listing.ItemView;
import com.linecorp.linecast.ui.common.listing.PageCursor;
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewMarker;
import com.linecorp.linecast.ui.search.SearchResultStreamersFragment;
import com.linecorp.linecast.util.CountFormatter;
import com.linecorp.live.R;

import org.greenrobot.eventbus.EventBus;

@RecyclerItemViewMarker(layoutId = R.layout.item_channel_streamer, holderClass = ChannelStreamerItem.LocalViewHolder.class)
public final class ChannelStreamerItem implements ItemView, SearchResultStreamersFragment.FollowerCountListener {

    ChannelFollowingView following;
    EventBus eventBus;
    FollowButtonController followController;

    /**
     * Set from outside after construction. It may be null, and it goes into every click
     * StreamerEvent.
     */
    @Nullable public PageCursor listener;

    public ChannelStreamerItem(ChannelFollowingView following, EventBus eventBus) {
        this.following = following;
        this.eventBus = eventBus;
        // Writes the following flag under the channel id as soon as the item is made, so following
        // must have a channel.
        LineCastApp.getDataStore().setFlag(following.getChannel().getChannelId(), following.isFollowing());
    }

    @Override
    public final void bind(final RecyclerView.ViewHolder viewHolder) {
        final LocalViewHolder vh = (LocalViewHolder) viewHolder;
        final View itemView = vh.itemView;

        ChannelView channel = following.getChannel();

        vh.channelName.setText(channel.getName());
        // The count is read from the model on each bind, so a change from updateFollowerCount
        // shows only after the row is bound again.
        vh.followerCount.setText(CountFormatter.formatCount(following.getChannel().getFollowerCount()));

        ImageSize.ProfileM.loadWithDefaults(vh.profileImageView, channel.getProfileImageUrl(), true);

        OnAirProgramPropView onAirProgramPropView = following.getChannel().getOnAirProgramProp();
        // The channel counts as on air only when it has an on-air program prop with a non-null
        // program id.
        boolean isOnAir = onAirProgramPropView != null && onAirProgramPropView.getProgramId() != null;

        // Both live views are used without null checks, so this item's layout must provide
        // live_indicator and live_badge even though their bindings are optional.
        if (isOnAir) {
            vh.liveBadge.setVisibility(View.VISIBLE);
            vh.liveIndicator.setVisibility(View.VISIBLE);
        } else {
            vh.liveBadge.setVisibility(View.GONE);
            vh.liveIndicator.setVisibility(View.GONE);
        }

        vh.followButton.setCheckedByUserId(channel.getChannelId());
        vh.followButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.live_btn_ic_follow, 0, 0, 0);

        // A new controller is made on every bind, so the click listener below acts on the channel
        // last bound to this holder.
        followController = new FollowButtonController(vh.followButton, channel.getChannelId());

        vh.followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (vh.followButton.isChecked()) {
                    followController.follow();
                } else {
                    // Unfollowing goes through the controller's confirmation path, while following
                    // is sent at once.
                    followController.unfollowWithConfirm();
                }
            }
        });

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without an EventBus the click is dropped. The listener field is read at click
                // time, so a PageCursor set after bind is still sent.
                if (eventBus != null) {
                    eventBus.post(new StreamerEvent(StreamerEvent.EventType.Click, following, listener));
                }
            }
        });
    }

    @Override
    public void updateFollowerCount(FollowStatusEvent event) {
        // Returns early when the channel or its id is missing, because both are used below.
        if (following.getChannel() == null || following.getChannel().getChannelId() == null) {
            return;
        }
        // Example: a follow event for this channel while it stores 41 followers sets 42, and an
        // unfollow event sets 40.
        if (event.getTargetId().equals(following.getChannel().getChannelId())) {
            if (event.getFollowing()) {
                following.getChannel().setFollowerCount(following.getChannel().getFollowerCount() + 1);
            } else {
                following.getChannel().setFollowerCount(following.getChannel().getFollowerCount() - 1);
            }
        }
    }

    /**
     * Only code in ChannelStreamerItem can call the private constructor.
     */
    public static final class StreamerEvent {

        public enum EventType {
            Click,
            Following,
        }

        public final EventType type;
        public final ChannelFollowingView channel;
        @Nullable public final PageCursor listener;

        private StreamerEvent(EventType type, ChannelFollowingView channel, @Nullable PageCursor listener) {
            this.type = type;
            this.channel = channel;
            this.listener = listener;
        }

        /**
         * Reads the name through channel.getChannel(), so it throws when the wrapped model has no
         * channel.
         */
        @Override
        public String toString() {
            return "Type:" + type.name() + ", name : "
                    + channel.getChannel().getName() + ", isFollowing : "
                    + channel.isFollowing();
        }
    }

    /**
     * ButterKnife.bind in the constructor fills these fields through the matching ViewBinder.
     */
    public static class LocalViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.profile_image) ImageView profileImageView;
        @Bind(R.id.channel_name) TextView channelName;
        @Bind(R.id.follower_count) TextView followerCount;
        @Bind(R.id.btn_follow) FollowCheckBox followButton;
        /**
         * Nullable because the binder looks these two up as optional views.
         */
        @Nullable
        @Bind(R.id.live_indicator) View liveIndicator;
        @Nullable
        @Bind(R.id.live_badge) ImageView liveBadge;

        public LocalViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
