/*
 * Shows one fan from a pledge history as a ranked row with name, level, amount, profile image and
 * follow button. The constructor writes the fan's followed flag into the shared data store under
 * the user id before any bind runs. bind then builds a FollowButtonController for users other than
 * the current one and routes button clicks to it. Tapping the row posts PledgeFanSelected on the
 * EventBus.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.p7model.PledgeFanInfoView;
import com.linecorp.linecast.network.obs.ImageSize;
import com.linecorp.linecast.ui.common.FollowButtonController;
import com.linecorp.linecast.ui.common.component.FollowCheckBox;
import com.linecorp.linecast.ui.common.component.LevelTextView;
import com.linecorp.linecast.ui.common.listing.ItemView;
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewMarker;
import com.linecorp.linecast.util.CountFormatter;
import com.linecorp.live.R;

import org.greenrobot.eventbus.EventBus;

@RecyclerItemViewMarker(layoutId = R.layout.item_pledge_history_fan, holderClass = PledgeHistoryFanItem.LocalViewHolder.class)
public final class PledgeHistoryFanItem implements ItemView {

    /**
     * Read by bind and by the click listeners when they run.
     */
    PledgeFanInfoView fanInfo;
    /**
     * Shown as a badge for 2 and 3, otherwise as text.
     */
    private int rank;
    EventBus eventBus;
    /**
     * Recreated on each bind for a non-current user. The follow click listener reads this field
     * when clicked, so it uses the controller from this item's latest bind.
     */
    FollowButtonController followController;

    public PledgeHistoryFanItem(PledgeFanInfoView fanInfo, int rank, EventBus eventBus) {
        this.fanInfo = fanInfo;
        this.rank = rank;
        this.eventBus = eventBus;
        // Seed the shared follow state so the follow button reflects it
        LineCastApp.getDataStore().setFlag(fanInfo.getUserId(), fanInfo.isFollowed());
    }

    @Override
    public final void bind(RecyclerView.ViewHolder holder) {
        LocalViewHolder holder1 = (LocalViewHolder) holder;


        holder1.userName.setText(fanInfo.getName());
        holder1.level.setLevel(LevelTextView.LevelType.VIEWER_LARGE, fanInfo.getUserLevel());
        holder1.ruby.setText(CountFormatter.formatCount(fanInfo.getAmount()));
        ImageSize.ProfileM.loadWithDefaults(holder1.profileImageView, fanInfo.getProfileImageUrl(), true);
        // Example: rank 2 or 3 shows the matching badge and hides the text. Rank 1 or 4 hides the
        // badge and shows CountFormatter.formatCount(rank) as text. Both views get an explicit
        // visibility in every branch because holders are recycled.
        if (rank == 2) {
            holder1.rankBadge.setBackgroundResource(R.drawable.img_live_player_ranking_2nd);
            holder1.rankTextView.setVisibility(View.GONE);
            holder1.rankBadge.setVisibility(View.VISIBLE);
        } else if (rank == 3) {
            holder1.rankBadge.setBackgroundResource(R.drawable.img_live_player_ranking_3rd);
            holder1.rankTextView.setVisibility(View.GONE);
            holder1.rankBadge.setVisibility(View.VISIBLE);
        } else {
            holder1.rankTextView.setVisibility(View.VISIBLE);
            holder1.rankTextView.setText(CountFormatter.formatCount(rank));
            holder1.rankBadge.setVisibility(View.GONE);
        }
        final String userId = fanInfo.getUserId();
        // The current user gets no follow button, and its old click listener from a recycled row
        // is cleared.
        if (LineCastApp.isCurrentUser(userId)) {
            holder1.followButton.setVisibility(View.GONE);
            holder1.followButton.setOnClickListener(null);
        } else {
            followController = new FollowButtonController(holder1.followButton, userId);
            holder1.followButton.setVisibility(View.VISIBLE);
            holder1.followButton.setCheckedByUserId(fanInfo.getUserId());
            // The icon always goes in the left slot, whatever the layout direction.
            holder1.followButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.live_btn_ic_follow, 0, 0, 0);
            holder1.followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // The button's checked state, read inside the click, chooses the action:
                    // checked calls toggleFollow and unchecked calls unfollow.
                    if (holder1.followButton.isChecked()) {
                        followController.toggleFollow();
                    } else {
                        followController.unfollow();
                    }
                }
            });
        }

        // Replaced on each bind so a recycled row posts this item's fanInfo. When eventBus is null
        // the tap does nothing.
        holder1.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (eventBus != null) {
                    eventBus.post(new PledgeFanSelected(fanInfo));
                }
            }
        });
    }

    public static class LocalViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.rank_badge)
        ImageView rankBadge;
        @Bind(R.id.rank_text)
        TextView rankTextView;
        @Bind(R.id.profile_image)
        ImageView profileImageView;
        @Bind(R.id.user_name)
        TextView userName;
        @Bind(R.id.level)
        LevelTextView level;
        @Bind(R.id.ruby)
        TextView ruby;
        @Bind(R.id.btn_follow)
        FollowCheckBox followButton;

        public LocalViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Event for a tapped fan row. Its private constructor lets only the enclosing item create it.
     */
    public static final class PledgeFanSelected {
        public final PledgeFanInfoView fanInfo;

        private PledgeFanSelected(PledgeFanInfoView fanInfo) {
            this.fanInfo = fanInfo;
        }

        /**
         * Produces text such as "name : X, isFollowed : true" from the wrapped fanInfo.
         */
        @Override
        public final String toString() {
            return String.format("name : %s, isFollowed : %s", fanInfo.getName(), fanInfo.isFollowed());
        }
    }
}
