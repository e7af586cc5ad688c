/*
 * Shows one pledge fan as an unranked large row with name, level, amount, profile image and a
 * labelled follow button. The constructor seeds the shared follow flag for the fan's user id. bind
 * then reads it back through setCheckedByUserId to choose the button's label. For users other than
 * the current one, follow clicks go to a FollowButtonController created in bind, and tapping the
 * row posts PledgeFanLargeSelected on the EventBus.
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
import com.linecorp.linecast.util.ViewLayoutUtils;
import com.linecorp.linecast.widget.TextViewCompat;
import com.linecorp.live.R;

import org.greenrobot.eventbus.EventBus;

@RecyclerItemViewMarker(layoutId = R.layout.item_pledge_history_fan_large, holderClass = PledgeHistoryFanLargeItem.LocalViewHolder.class)
public final class PledgeHistoryFanLargeItem implements ItemView {

    PledgeFanInfoView fanInfo;
    EventBus eventBus;
    /**
     * Replaced on each bind. The follow click listener reads it when clicked.
     */
    FollowButtonController followController;

    public PledgeHistoryFanLargeItem(PledgeFanInfoView fanInfo, EventBus eventBus) {
        this.fanInfo = fanInfo;
        this.eventBus = eventBus;
        // Seed the shared follow state so the follow button reflects it
        LineCastApp.getDataStore().setFlag(fanInfo.getUserId(), fanInfo.isFollowed());
    }

    @Override
    public final void bind(RecyclerView.ViewHolder holder) {
        LocalViewHolder holder1 = (LocalViewHolder) holder;

        // The root view is used both for string resources and as the row's click target.
        final View itemView = holder1.itemView;

        holder1.userName.setText(fanInfo.getName());
        holder1.level.setLevel(LevelTextView.LevelType.VIEWER_LARGE, fanInfo.getUserLevel());
        holder1.ruby.setText(CountFormatter.formatCount(fanInfo.getAmount()));
        ImageSize.ProfileM.loadWithDefaults(holder1.profileImageView, fanInfo.getProfileImageUrl(), true);

        final String userId = fanInfo.getUserId();
        // The current user's row hides the follow button and drops any listener left from a
        // recycled row.
        if (LineCastApp.isCurrentUser(userId)) {
            holder1.followButton.setVisibility(View.GONE);
            holder1.followButton.setOnClickListener(null);
        } else {
            holder1.followButton.setVisibility(View.VISIBLE);
            followController = new FollowButtonController(holder1.followButton, fanInfo.getUserId());
            // The checked state must be set before the label is chosen below, since the label is
            // picked from isChecked.
            holder1.followButton.setCheckedByUserId(fanInfo.getUserId());
            // Label follows the checked state, which comes from the shared store.
            if (holder1.followButton.isChecked()) {
                // The label is set only here at bind time and is not changed by the click
                // listener.
                holder1.followButton.setText(itemView.getResources().getString(R.string.following_btn));
            } else {
                holder1.followButton.setText(itemView.getResources().getString(R.string.follow_btn));
            }
            // Put the icon on the start side for both layout directions
            if (ViewLayoutUtils.isViewRtl(holder1.followButton)) {
                // setCompoundDrawablesWithIntrinsicBounds takes left, top, right, bottom, so in
                // RTL the icon goes in the right slot.
                holder1.followButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.live_btn_ic_follow, 0);
            } else {
                holder1.followButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.live_btn_ic_follow, 0, 0, 0);
            }
            holder1.followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // Checked calls toggleFollow and unchecked calls unfollow, judged by the state
                    // read inside the click.
                    if (holder1.followButton.isChecked()) {
                        followController.toggleFollow();
                    } else {
                        followController.unfollow();
                    }
                }
            });
        }

        // When eventBus is null, tapping the row does nothing.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (eventBus != null) {
                    eventBus.post(new PledgeFanLargeSelected(fanInfo));
                }
            }
        });
    }

    public static class LocalViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.profile_image)
        ImageView profileImageView;
        @Bind(R.id.user_name)
        TextViewCompat userName;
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
     * Event for a tapped large fan row. Only the enclosing item can construct it.
     */
    public static final class PledgeFanLargeSelected {
        public final PledgeFanInfoView fanInfo;

        private PledgeFanLargeSelected(PledgeFanInfoView fanInfo) {
            this.fanInfo = fanInfo;
        }

        @Override
        public final String toString() {
            return String.format("name : %s, isFollowed : %s", fanInfo.getName(), fanInfo.isFollowed());
        }
    }
}
