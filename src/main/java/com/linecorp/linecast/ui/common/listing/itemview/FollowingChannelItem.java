/*
 * Shows one followed channel from a ChannelFollowingView as a list row with a follow button. The
 * constructor records the channel's follow state in the app-wide follow-state cache. bind later
 * fills the holder with the name, profile image, follower count and live state, creates a
 * FollowButtonController for the channel id, and wires two taps. The follow button calls that
 * controller, and the row itself posts a ClickEvent when an EventBus was given. The rank badge is
 * always hidden and the follower count always shown in this row.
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
import com.linecorp.linecast.network.obs.ImageSize;
import com.linecorp.linecast.ui.common.FollowButtonController;
import com.linecorp.linecast.ui.common.UiUtil;
import com.linecorp.linecast.ui.common.component.FollowCheckBox;
import com.linecorp.linecast.ui.common.listing.ItemView;
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewMarker;
import com.linecorp.linecast.util.CountFormatter;
import com.linecorp.live.R;

import org.greenrobot.eventbus.EventBus;

@RecyclerItemViewMarker(
        layoutId = R.layout.item_following_channel,
        holderClass = FollowingChannelItem.LocalViewHolder.class)
public final class FollowingChannelItem implements ItemView {
    /**
     * Replaced by a new controller on each bind. The follow button's listener reads this field at
     * click time, so it uses the controller from this item's latest bind.
     */
    FollowButtonController followToggler;
    ChannelFollowingView channelFollowing;
    EventBus eventBus;

    public static final class ClickEvent {
        public final ChannelFollowingView channelFollowing;

        public ClickEvent(ChannelFollowingView channelFollowing) {
            this.channelFollowing = channelFollowing;
        }
    }

    @Override
    public final void bind(RecyclerView.ViewHolder holder0) {
        final LocalViewHolder holder = (LocalViewHolder) holder0;
        final ChannelView channel = channelFollowing.getChannel();

        holder.userName.setText(channel.getName());

        followToggler = new FollowButtonController(holder.followButton, channel.getChannelId());

        ImageSize.ProfileM.loadWithDefaults(holder.profileImageView, channel.getProfileImageUrl(), true);

        holder.profileLeftMargin.setVisibility(View.VISIBLE);

        holder.rankBadgeContainer.setVisibility(View.GONE);
        holder.rankingScore.setVisibility(View.VISIBLE);
        // The ranking score slot is reused to show the channel's follower count, formatted by
        // CountFormatter.
        holder.rankingScore.setText(CountFormatter.formatCount(channel.getFollowerCount()));

        OnAirProgramPropView onAirProgramProp = channelFollowing.getChannel().getOnAirProgramProp();
        // The channel counts as on air only when it has an on-air program prop and that prop
        // carries a program id. A prop with a null id counts as off air and hides both the badge
        // and the indicator.
        boolean isOnAir = onAirProgramProp != null && onAirProgramProp.getProgramId() != null;
        UiUtil.setViewsVisibility(isOnAir ? View.VISIBLE : View.GONE, holder.liveBadge, holder.liveIndicator);
        if (isOnAir) {
            holder.liveBadge.setImageResource(R.drawable.img_live_home_thumb_badge_03);
        }

        holder.followButton.setClickable(true);
        holder.followButton.setCheckedByUserId(channel.getChannelId());
        // Sets only a left drawable; the zeros leave the top, right and bottom with no drawable.
        holder.followButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.live_btn_ic_follow, 0, 0, 0);
        holder.followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The checked state is read when the click is handled, not captured at bind, so it
                // reflects the button as it is at that moment.
                if (holder.followButton.isChecked()) {
                    followToggler.follow();
                } else {
                    followToggler.unfollowWithConfirm();
                }
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (eventBus != null) {
                    eventBus.post(new ClickEvent(channelFollowing));
                }
            }
        });
    }

    public static class LocalViewHolder extends RecyclerView.ViewHolder {
        @Nullable @Bind(R.id.live_indicator) View liveIndicator;
        @Nullable @Bind(R.id.live_badge) ImageView liveBadge;
        @Bind(R.id.rank_badge_container) View rankBadgeContainer;
        @Bind(R.id.profile_left_margin) View profileLeftMargin;
        @Bind(R.id.profile_image) ImageView profileImageView;
        @Bind(R.id.user_name) TextView userName;
        @Bind(R.id.ranking_score) TextView rankingScore;
        @Bind(R.id.btn_follow) FollowCheckBox followButton;

        public LocalViewHolder(View view) {
            super(view);
            ButterKnife.bind(LocalViewHolder.this, view);
        }
    }

    public FollowingChannelItem(ChannelFollowingView channelFollowing, EventBus eventBus) {
        this.channelFollowing = channelFollowing;
        this.eventBus = eventBus;
        // The cache entry is written once, at construction and before any bind of this item. It is
        // keyed by the channel id that bind also passes to setCheckedByUserId.
        LineCastApp.getFollowStateCache().putFollowState(channelFollowing.getChannel().getChannelId(), channelFollowing.isFollowing());
    }
}
