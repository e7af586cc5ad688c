/*
 * Renders one user row in a RecyclerView list of fans or followers: name, level, profile image, an
 * optional rank badge or number with a score, a live badge and a follow button. The item holds the
 * user and list source given to its constructor, and bind copies them into a LocalViewHolder whose
 * view fields ButterKnife fills in the holder constructor. Row clicks post a UserHolder on the
 * event bus. Follow clicks go through a FollowButtonController made anew on each bind and log a
 * tracking event unless skipTracking is set.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.p7model.UserFollowingView;
import com.linecorp.linecast.apiclient.p7model.UserOnAirView;
import com.linecorp.linecast.apiclient.p7model.UserView;
import com.linecorp.linecast.apiclient.p7model.ViewerRankingView;
import com.linecorp.linecast.apiclient.p7model.enums.AccessPolicy;
import com.linecorp.linecast.apiclient.p7model.enums.LiveMode;
import com.linecorp.linecast.billing.LiveBadgeHelper;
import com.linecorp.linecast.network.obs.ImageSize;
import com.linecorp.linecast.ui.common.FollowButtonController;
import com.linecorp.linecast.ui.common.component.FollowCheckBox;
import com.linecorp.linecast.ui.common.component.LevelTextView;
import com.linecorp.linecast.ui.common.listing.ItemView;
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewApngManager;
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewMarker;
import com.linecorp.linecast.util.CountFormatter;
import com.linecorp.live.R;

import org.greenrobot.eventbus.EventBus;

/**
 * The marker ties this item to the item_viewer layout and to LocalViewHolder, whose fields must
 * match the ids in that layout.
 */
@RecyclerItemViewMarker(layoutId = R.layout.item_viewer, holderClass = ViewerItem.LocalViewHolder.class)
public final class ViewerItem implements ItemView {

    /**
     * Bit-style constants for the list a row belongs to. bind treats FANS as the ranked list and
     * every other value, FOLLOWERS included, as a plain row.
     */
    public static final class ListSource {
        protected ListSource() { }

        public static final int FANS = 0x1;
        public static final int FOLLOWERS = 0x2;

        private static final int[] VALUES = {FANS, FOLLOWERS};

        /**
         * Returns a copy so callers cannot change the shared VALUES array.
         */
        public static int[] values() {
            return VALUES.clone();
        }
    }

    UserView user;
    int source;
    /**
     * Position shown in FANS rows: 2 and 3 get image badges, and any other value, 1 included, is
     * shown as formatted text.
     */
    public int rank;

    boolean skipTracking;

    EventBus eventBus;

    private RecyclerItemViewApngManager apngManager;

    /**
     * Replaced on every bind. The follow click listener reads this field at click time, so it uses
     * the controller from the latest bind of this item.
     */
    FollowButtonController followAction;

    /**
     * Event posted when a row is tapped, carrying the row's user.
     */
    public static final class UserHolder {
        public final UserView user;

        public UserHolder(UserView user) {
            this.user = user;
        }
    }

    @Override
    public final void bind(RecyclerView.ViewHolder holder) {
        final LocalViewHolder holder1 = (LocalViewHolder) holder;

        holder1.userName.setText(user.getName());
        holder1.level.setLevel(LevelTextView.LevelType.VIEWER, user.getUserLevel());

        followAction = new FollowButtonController(holder1.followButton, user.getId());
        ImageSize.ProfileM.loadWithDefaults(holder1.profileImageView, user.getProfileImageUrl(), true);

        // FANS rows hide the left margin and show the rank column, and all other rows do the
        // reverse. Each branch sets the visibility of the rank, score and divider views explicitly
        // because a recycled holder may still show another row's state.
        switch (source) {
            case ListSource.FANS:
                holder1.profileLeftMargin.setVisibility(View.GONE);
                holder1.rankBadgeContainer.setVisibility(View.VISIBLE);

                // For example, rank 2 shows the second-place image and hides the text, while rank
                // 7 hides the image and shows the text from CountFormatter.formatCount(7).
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

                // The score is set and shown only for ranking views; for other users in a FANS
                // list the score and divider are hidden.
                if (user instanceof ViewerRankingView) {
                    ViewerRankingView rankingView = (ViewerRankingView) user;
                    holder1.rankingScore.setText(CountFormatter.formatCount(rankingView.getRankingScore()));
                    holder1.rankingScore.setVisibility(View.VISIBLE);
                    holder1.rankingDivider.setVisibility(View.VISIBLE);
                } else {
                    holder1.rankingScore.setVisibility(View.GONE);
                    holder1.rankingDivider.setVisibility(View.GONE);
                }
                break;

            default:
                holder1.profileLeftMargin.setVisibility(View.VISIBLE);
                holder1.rankBadgeContainer.setVisibility(View.GONE);

                // Rows outside FANS never show the score and divider; the FANS branch sets them
                // again for its own rows.
                holder1.rankingScore.setVisibility(View.GONE);
                holder1.rankingDivider.setVisibility(View.GONE);
                break;
        }

        // Only users that carry on-air data update the live indicator and badge. The stream's
        // access policy decides the private flag, and a missing stream property counts as not
        // private with LiveMode.NULL.
        if (user instanceof UserOnAirView) {
            UserOnAirView onAirView = (UserOnAirView) user;
            holder1.liveIndicator.setVisibility(onAirView.getOnAir() ? View.VISIBLE : View.GONE);
            LiveBadgeHelper.instance.bind(onAirView.getOnAir(),
                    onAirView.getOnAirStreamProp() != null &&
                            onAirView.getOnAirStreamProp().getAccessPolicy() == AccessPolicy.PRIVATE,
                    onAirView.getOnAirStreamProp() == null ? LiveMode.NULL : onAirView.getOnAirStreamProp().getLiveMode(),
                    holder1.badgeContainer, apngManager, true);
        }

        // The current user's own row never offers a follow button.
        if (LineCastApp.isCurrentUser(user.getId())) {
            holder1.followButton.setVisibility(View.GONE);
        } else {
            holder1.followButton.setVisibility(View.VISIBLE);
            holder1.followButton.setClickable(true);

            // The checked state is set from the user id and the icon is reset on each bind, so a
            // recycled holder does not keep the previous row's button state.
            holder1.followButton.setCheckedByUserId(user.getId());
            holder1.followButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.live_btn_ic_follow, 0, 0, 0);

            holder1.followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // An unchecked button at click time means unfollow. A checked one calls
                    // toggleFollow and, unless skipTracking is set, logs a Follow_Click action.
                    if (!holder1.followButton.isChecked()) {
                        followAction.unfollow();
                    } else {
                        followAction.toggleFollow();

                        if (!skipTracking) {
                            // The label is FansList or FollowersList depending on source, and any
                            // other source value logs an empty label.
                            String event = "";
                            if (source == ListSource.FANS) {
                                event = "FansList";
                            } else if (source == ListSource.FOLLOWERS) {
                                event = "FollowersList";
                            }
                            LineCastApp.getEventTracker().logActionWithAndroidPairs(
                                "UserPage",
                                "Follow_Click",
                                event,
                                new Pair<>(2, user.getId())
                            );
                        }
                    }
                }
            });
        }

        holder1.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no event bus given, a row tap does nothing.
                if (eventBus != null) {
                    eventBus.post(new UserHolder(user));
                }
            }
        });
    }

    public ViewerItem(UserView user, int source, boolean skipTracking, RecyclerItemViewApngManager apngManager, EventBus eventBus) {
        this.user = user;
        this.source = source;
        this.skipTracking = skipTracking;
        this.eventBus = eventBus;
        this.apngManager = apngManager;

        // Stores the user's following state in the app data store, keyed by user id, as soon as
        // the item is built and before any bind.
        if (user instanceof UserFollowingView) {
            LineCastApp.getDataStore().setFlag(user.getId(), ((UserFollowingView) user).getFollowing());
        }
    }

    /**
     * Holds the row's views. ButterKnife.bind in the constructor fills every field, so the holder
     * must be built from the item_viewer layout. liveIndicator and badgeContainer may be null when
     * the layout lacks them.
     */
    public static class LocalViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.rank_badge_container)
        View rankBadgeContainer;

        @Bind(R.id.profile_left_margin)
        View profileLeftMargin;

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

        @Bind(R.id.divider_between_level_and_ranking_score)
        View rankingDivider;

        @Bind(R.id.ranking_score)
        TextView rankingScore;

        @Nullable @Bind(R.id.live_indicator)
        View liveIndicator;

        @Bind(R.id.btn_follow)
        FollowCheckBox followButton;

        @Nullable @Bind(R.id.badge_container)
        ViewGroup badgeContainer;

        public LocalViewHolder(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);
        }
    }

}
