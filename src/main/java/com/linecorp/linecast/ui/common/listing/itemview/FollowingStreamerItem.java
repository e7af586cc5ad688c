/*
 * Shows one followed streamer from a StreamerFollowingView as a list row with name, level, profile
 * image, live state and a follow button. The constructor stores the streamer's follow state in the
 * app-wide follow-state cache and keeps the APNG manager and the optional EventBus. bind fills the
 * holder, builds a FollowButtonController for the streamer id, and wires the follow button and the
 * row tap. The rank badge, ranking score and divider are always hidden, and the follow button is
 * hidden when the streamer is the current user.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.p7model.StreamerFollowingView;
import com.linecorp.linecast.apiclient.p7model.enums.AccessPolicy;
import com.linecorp.linecast.apiclient.p7model.enums.LiveMode;
import com.linecorp.linecast.billing.LiveBadgeHelper;
import com.linecorp.linecast.network.obs.ImageSize;
import com.linecorp.linecast.ui.common.FollowButtonController;
import com.linecorp.linecast.ui.common.UiUtil;
import com.linecorp.linecast.ui.common.component.FollowCheckBox;
import com.linecorp.linecast.ui.common.component.LevelTextView;
import com.linecorp.linecast.ui.common.listing.ItemView;
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewApngManager;
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewMarker;
import com.linecorp.live.R;

import org.greenrobot.eventbus.EventBus;

@RecyclerItemViewMarker(
        layoutId = R.layout.item_following_streamer,
        holderClass = FollowingStreamerItem.LocalViewHolder.class)
public final class FollowingStreamerItem implements ItemView {
    /**
     * Recreated on each bind. The click listener reads this field rather than a local copy, so a
     * tap goes to the controller from this item's latest bind.
     */
    FollowButtonController followToggler;
    StreamerFollowingView streamerFollowing;
    EventBus eventBus;
    private RecyclerItemViewApngManager apngManager;

    public static final class ClickEvent {
        public final StreamerFollowingView streamerFollowing;

        public ClickEvent(StreamerFollowingView streamerFollowing) {
            this.streamerFollowing = streamerFollowing;
        }
    }

    @Override
    public final void bind(RecyclerView.ViewHolder holder0) {
        final LocalViewHolder holder = (LocalViewHolder) holder0;
        holder.userName.setText(streamerFollowing.getName());

        // Streamer level
        holder.level.setLevel(streamerFollowing.isCelebrity() ? LevelTextView.LevelType.CELEB : LevelTextView.LevelType.STREAMER,
                streamerFollowing.getStreamerLevel());

        followToggler = new FollowButtonController(holder.followButton, streamerFollowing.getId());

        ImageSize.ProfileM.loadWithDefaults(holder.profileImageView, streamerFollowing.getProfileImageUrl(), true);

        holder.profileLeftMargin.setVisibility(View.VISIBLE);

        // All three ranking views are set to GONE on every bind, so a reused holder shows none of
        // them whatever its previous row set.
        holder.rankBadgeContainer.setVisibility(View.GONE);
        holder.rankingScore.setVisibility(View.GONE);
        holder.rankingDivider.setVisibility(View.GONE);

        // GONE removes the indicator from the layout when the streamer is off air, unlike the
        // featured row, which uses INVISIBLE.
        UiUtil.setViewsVisibility(streamerFollowing.getOnAir() ? View.VISIBLE : View.GONE, holder.liveIndicator);
        // As in the featured row, the private flag needs an on-air stream prop with access policy
        // PRIVATE, and a missing prop yields LiveMode.NULL. Only the last argument differs: true
        // here, false there.
        LiveBadgeHelper.instance.bind(streamerFollowing.getOnAir(),
                streamerFollowing.getOnAirStreamProp() != null && streamerFollowing.getOnAirStreamProp()
                        .getAccessPolicy() == AccessPolicy.PRIVATE,
                streamerFollowing.getOnAirStreamProp() == null ? LiveMode.NULL : streamerFollowing.getOnAirStreamProp()
                        .getLiveMode(), holder.badgeContainer, apngManager, true);

        // The user's own entry gets no follow button. The else branch restores the visibility and
        // clickability that an earlier bind on a reused holder may have changed.
        if (LineCastApp.isCurrentUser(streamerFollowing.getId())) {
            holder.followButton.setVisibility(View.GONE);
        } else {
            holder.followButton.setVisibility(View.VISIBLE);
            holder.followButton.setClickable(true);
            holder.followButton.setCheckedByUserId(streamerFollowing.getId());
            holder.followButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.live_btn_ic_follow, 0, 0, 0);
            holder.followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // The checked state is read when the click is handled. Checked leads to
                    // toggleFollow; unchecked leads to a plain unfollow, without the confirmation
                    // step that FollowingChannelItem uses.
                    if (holder.followButton.isChecked()) {
                        followToggler.toggleFollow();
                    } else {
                        followToggler.unfollow();
                    }
                }
            });
        }

        // Set on every bind, so a reused holder posts the event for this item's streamer. Without
        // an EventBus, the tap is ignored.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (eventBus != null) {
                    eventBus.post(new ClickEvent(streamerFollowing));
                }
            }
        });
    }

    public static class LocalViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.rank_badge_container) View rankBadgeContainer;
        @Bind(R.id.profile_left_margin) View profileLeftMargin;
        @Bind(R.id.profile_image) ImageView profileImageView;
        @Bind(R.id.user_name) TextView userName;
        @Bind(R.id.level) LevelTextView level;
        @Bind(R.id.divider_between_level_and_ranking_score) View rankingDivider;
        @Bind(R.id.ranking_score) TextView rankingScore;
        @Bind(R.id.btn_follow) FollowCheckBox followButton;
        @Nullable @Bind(R.id.live_indicator) View liveIndicator;
        @Nullable @Bind(R.id.badge_container) ViewGroup badgeContainer;

        public LocalViewHolder(View view) {
            super(view);
            ButterKnife.bind(LocalViewHolder.this, view);
        }
    }

    public FollowingStreamerItem(StreamerFollowingView streamerFollowing,
                                 RecyclerItemViewApngManager apngManager,
                                 EventBus eventBus) {
        this.streamerFollowing = streamerFollowing;
        this.eventBus = eventBus;
        this.apngManager = apngManager;
        // Written at construction, before any bind, keyed by the same id that bind passes to
        // setCheckedByUserId and FollowButtonController.
        LineCastApp.getFollowStateCache().putFollowState(streamerFollowing.getId(), streamerFollowing.getFollowing());
    }
}
