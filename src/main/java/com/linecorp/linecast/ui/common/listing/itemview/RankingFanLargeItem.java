/*
 * Shows one fan in a ranking list. The constructor stores a ViewerRankingView and seeds the app
 * data store's flag for that user with its follow state. bind fills a LocalViewHolder row with the
 * name, viewer level, formatted ranking score, profile image, live indicator, live badge and
 * follow button. The follow button is hidden on the current user's own row; otherwise its clicks
 * go to a FollowButtonController that bind creates anew on each call. Tapping the row posts a
 * ClickEvent of type Click to the EventBus when one was given.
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
import com.linecorp.linecast.util.ViewLayoutUtils;
import com.linecorp.linecast.widget.TextViewCompat;
import com.linecorp.live.R;

import org.greenrobot.eventbus.EventBus;

/**
 * The marker pairs this item with its row layout and with the holder class that bind casts to.
 */
@RecyclerItemViewMarker(
        layoutId = R.layout.item_ranking_fan_large,
        holderClass = RankingFanLargeItem.LocalViewHolder.class
)
public final class RankingFanLargeItem implements ItemView {

    /**
     * Used only to pass to LiveBadgeHelper when the live badge is drawn.
     */
    private RecyclerItemViewApngManager apngManager;

    ViewerRankingView ranking;
    boolean fromFansList;
    /**
     * Replaced on every bind; the click listener reads this field when the click happens, so it
     * uses the controller from the latest bind.
     */
    FollowButtonController followAction;
    EventBus eventBus;

    public RankingFanLargeItem(ViewerRankingView ranking, boolean fromFansList, RecyclerItemViewApngManager apngManager, EventBus eventBus) {
        this.ranking = ranking;
        this.fromFansList = fromFansList;
        this.eventBus = eventBus;
        this.apngManager = apngManager;
        // Runs once per item, before any bind, so the store flag for this user id starts from the
        // follow state the ranking reported.
        LineCastApp.getDataStore().setFlag(ranking.getId(), ranking.isFollowing());
    }

    @Override
    public final void bind(RecyclerView.ViewHolder vh) {
        LocalViewHolder holder = (LocalViewHolder) vh;
        final View itemView = holder.itemView;

        holder.userName.setText(ranking.getName());
        holder.level.setLevel(LevelTextView.LevelType.VIEWER, ranking.getUserLevel());
        // The ruby text is the ranking score run through CountFormatter, not the raw number.
        holder.ruby.setText(CountFormatter.formatCount(ranking.getRankingScore()));
        // The label comes from the ranking snapshot taken when the item was built, not from the
        // data store flag.
        if (ranking.isFollowing()) {
            holder.followButton.setText(itemView.getResources().getString(R.string.following_btn));
        } else {
            holder.followButton.setText(itemView.getResources().getString(R.string.follow_btn));
        }
        holder.followButton.setCheckedByUserId(ranking.getId());
        followAction = new FollowButtonController(holder.followButton, ranking.getId());
        ImageSize.ProfileM.loadWithDefaults(holder.profileImageView, ranking.getProfileImageUrl(), true);
        if (ranking.isOnAir()) {
            holder.liveIndicator.setVisibility(View.VISIBLE);
        } else {
            holder.liveIndicator.setVisibility(View.GONE);
        }

        // The private flag is true only when a stream prop exists and its access policy is
        // PRIVATE. With no stream prop, the live mode falls back to LiveMode.NULL, so an on-air
        // user without props gets (true, false, NULL).
        LiveBadgeHelper.instance.bind(ranking.isOnAir(),
                ranking.getOnAirStreamProp() != null && ranking.getOnAirStreamProp().getAccessPolicy() == AccessPolicy.PRIVATE,
                ranking.getOnAirStreamProp() == null ? LiveMode.NULL : ranking.getOnAirStreamProp().getLiveMode(),
                holder.badgeContainer,
                apngManager,
                false
        );

        // No follow button on the current user's own row, and no click listener is attached to it.
        if (LineCastApp.isCurrentUser(ranking.getId())) {
            holder.followButton.setVisibility(View.GONE);
        } else {
            holder.followButton.setVisibility(View.VISIBLE);
            holder.followButton.setCheckedByUserId(ranking.getId());
            // The follow icon goes on the right in right-to-left layouts and on the left
            // otherwise, so it stays at the start of the text.
            if (ViewLayoutUtils.isViewRtl(holder.followButton)) {
                holder.followButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.live_btn_ic_follow, 0);
            } else {
                holder.followButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.live_btn_ic_follow, 0, 0, 0);
            }
            holder.followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An unchecked button leads to unfollow. A checked button leads to
                    // toggleFollow and, when the row is not from the fans list, a log entry
                    // pairing the user id with key 2.
                    if (!holder.followButton.isChecked()) {
                        followAction.unfollow();

                    } else {
                        followAction.toggleFollow();
                        if (!fromFansList) {
                            LineCastApp.getEventTracker().logActionWithAndroidPairs("UserPage", "Follow_Click", "FansList",
                                    new Pair<>(2, ranking.getId()));
                        }
                    }
                }
            });
        }

        // A null event bus makes the row click do nothing.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (eventBus != null) {
                    eventBus.post(new ClickEvent(ClickEvent.ClickType.Click, ranking));
                }
            }
        });
    }

    /**
     * Binds its fields from the row view as soon as it is constructed, so they are ready before
     * the first bind call.
     */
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

        /**
         * Nullable because the row layout may not contain this view.
         */
        @Nullable
        @Bind(R.id.live_indicator)
        View liveIndicator;

        @Nullable
        @Bind(R.id.no_live_indicator)
        View noLiveIndicator;

        @Bind(R.id.badge_container)
        ViewGroup badgeContainer;

        public LocalViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * The payload posted to the event bus, carrying the click type and the ranking it refers to.
     * Its constructor is private, so only this item creates it.
     */
    public final static class ClickEvent {
        public enum ClickType {
            Click,
            Following
        }

        public final ClickType type;
        public final ViewerRankingView ranking;

        private ClickEvent(ClickType t, ViewerRankingView ranking) {
            type = t;
            this.ranking = ranking;
        }

        @Override
        public final String toString() {
            // The values are passed as format arguments, so a '%' in the name is kept as plain
            // text.
            return String.format("Type:%s, name : %s, isFollowing : %s", type.name(), ranking.getName(), ranking.isFollowing());
        }
    }
}
