/*
 * Shows one streamer row in a ranking list and reports taps on it. The constructor stores the
 * streamer's follow state in the app data store. bind then fills a recycled LocalViewHolder: name
 * and level by ranking type, the recent PK battle block for BEST_PK, the score with the type's
 * icon and label, profile image, live indicator and badge, and a follow button that is hidden on
 * the current user's own row. Callers may set the public rankingType and rankingPeriod fields
 * before bind; tapping the row posts a Click StreamerEvent when an event bus was given.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.p7model.StreamerRankingView;
import com.linecorp.linecast.apiclient.p7model.UserPKHistoryView;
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
import com.linecorp.linecast.ui.ranking.RankingDuration;
import com.linecorp.linecast.util.CountFormatter;
import com.linecorp.linecast.util.ViewLayoutUtils;
import com.linecorp.linecast.util.date.DateFormats;
import com.linecorp.linecast.widget.TextViewCompat;
import com.linecorp.live.R;

import org.greenrobot.eventbus.EventBus;

import java.util.Date;

/**
 * Links this item to its row layout and to the holder class that wraps that layout.
 */
@RecyclerItemViewMarker(
    layoutId = R.layout.item_ranking_large,
    holderClass = RankingStreamerLargeItem.LocalViewHolder.class)
public final class RankingStreamerLargeItem implements ItemView {

    /**
     * Each constant pairs a label string with a score icon; BY_SPENT uses -1 as its title to mean
     * the score is shown with no label.
     */
    public enum RankingType {
        BEST_PK(R.string.liveglobal_ranking_desc_pkpoints, R.drawable.pk_player_pkpointcolored),
        TOP_EARNERS(R.string.ranking_profile_earner, R.drawable.ic_ranking_ruby_badge_03),
        BY_FOLLOWERS(R.string.ranking_profile_follower, R.drawable.img_live_ic_ranking_follower),
        BY_VIEWERS(R.string.ranking_profile_viewer, R.drawable.img_live_ic_ranking_viewer),
        BY_SPENT(-1, R.drawable.ic_ranking_coin_badge);

        public final int titleResId;
        public final int iconResId;
        RankingType(int titleResId, int iconResId) {
            this.titleResId = titleResId;
            this.iconResId = iconResId;
        }
    }

    /**
     * Carries the tapped ranking entry to event bus subscribers; the constructor is private, so
     * only this class creates events.
     */
    public static final class StreamerEvent {

        public enum EventType {
            Click, Following
        }

        public final EventType eventType;
        public final StreamerRankingView ranking;

        private StreamerEvent(EventType eventType, StreamerRankingView ranking) {
            this.eventType = eventType;
            this.ranking = ranking;
        }

        @Override
        public String toString() {
            return "Type:" + eventType.name() + ", name : " + ranking.getName() + ", isFollowing : " + ranking.isFollowing();
        }

    }

    /**
     * Fields marked Nullable may be absent from the inflated layout, so the binder looks them up
     * as optional.
     */
    public static class LocalViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.profile_image)
        ImageView profileImageView;

        @Bind(R.id.user_name)
        TextViewCompat userName;

        @Bind(R.id.level)
        LevelTextView level;

        @Bind(R.id.ranking_score)
        TextView rankingScore;

        @Bind(R.id.btn_follow)
        FollowCheckBox followButton;

        @Nullable
        @Bind(R.id.live_indicator)
        View liveIndicator;

        @Nullable
        @Bind(R.id.badge_container)
        ViewGroup badgeContainer;

        @Nullable
        @Bind(R.id.profile_best_pk_container)
        View bestPKView;

        @Nullable
        @Bind(R.id.pk_recent_owner_pk_score)
        TextView ownerPoint;

        @Nullable
        @Bind(R.id.pk_recent_opponent_pk_score)
        TextView opponentPoint;

        @Nullable
        @Bind(R.id.pk_recent_result)
        TextView pkResult;

        @Nullable
        @Bind(R.id.pk_recent_date)
        TextView pkDate;

        /**
         * Fills the annotated fields from the row view as soon as the holder is built.
         */
        public LocalViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Replaced on every bind of a row that is not the current user's, so it always matches the
     * streamer last bound.
     */
    FollowButtonController followController;

    /**
     * TOP_EARNERS is the default, so a caller that never sets a type gets the earner label and
     * ruby icon.
     */
    public RankingType rankingType = RankingType.TOP_EARNERS;

    /**
     * Only DAILY changes the output, switching the PK date to a time of day.
     */
    public RankingDuration rankingPeriod;

    StreamerRankingView ranking;

    EventBus eventBus;

    private RecyclerItemViewApngManager apngManager;

    public RankingStreamerLargeItem(StreamerRankingView ranking, RecyclerItemViewApngManager apngManager, EventBus eventBus) {
        this.ranking = ranking;
        this.eventBus = eventBus;
        this.apngManager = apngManager;
        // Records the follow flag under the streamer id when the item is built, before any bind
        // runs.
        LineCastApp.getDataStore().setFlag(ranking.getId(), ranking.isFollowing());
    }

    @Override
    public final void bind(RecyclerView.ViewHolder holder) {
        final LocalViewHolder viewHolder = (LocalViewHolder) holder;
        View itemView = viewHolder.itemView;

        // bind common fields
        viewHolder.userName.setText(ranking.getName());

        if (rankingType != null) {
            // BY_SPENT shows a VIEWER level taken from the user level; every other type shows the
            // streamer level, typed CELEB for celebrities and STREAMER otherwise.
            if (rankingType == RankingType.BY_SPENT) {
                viewHolder.level.setLevel(LevelTextView.LevelType.VIEWER, ranking.getUserLevel());
            } else {
                viewHolder.level.setLevel(ranking.isCelebrity() ? LevelTextView.LevelType.CELEB : LevelTextView.LevelType.STREAMER, ranking.getStreamerLevel());
            }

            if (rankingType == RankingType.BEST_PK) {
                viewHolder.bestPKView.setVisibility(View.VISIBLE);
                UserPKHistoryView recentPKResult = ranking.getRecentPKResult();

                // With no recent battle the score, result and date views are cleared so a
                // recycled holder shows no text from a previously bound item.
                if (recentPKResult != null) {
                    int ownerScore = recentPKResult.getOwnerPoint();
                    int opponentScore = recentPKResult.getOpponentPoint();
                    viewHolder.ownerPoint.setText(CountFormatter.formatCount(ownerScore));
                    viewHolder.opponentPoint.setText(CountFormatter.formatCount(opponentScore));

                    String resultText;
                    // The result compares the two scores, for example owner 120 and opponent 80
                    // gives the win text, 80 and 120 the lose text, and equal scores the draw
                    // text.
                    if (ownerScore > opponentScore) {
                        resultText = viewHolder.ownerPoint.getResources().getString(R.string.liveglobal_battlehistory_desc_win);
                    } else if (ownerScore < opponentScore) {
                        resultText = viewHolder.ownerPoint.getResources().getString(R.string.liveglobal_battlehistory_desc_lose);
                    } else {
                        resultText = viewHolder.ownerPoint.getResources().getString(R.string.liveglobal_battlehistory_desc_draw);
                    }

                    viewHolder.pkResult.setText(resultText);

                    long pkGameEndTime = recentPKResult.getPkGameEndTime();
                    // The battle end time is read as epoch milliseconds; DAILY rankings show the
                    // time of day, and every other period, including null, shows month and day.
                    String dateText = RankingDuration.DAILY == rankingPeriod ?
                            DateFormats.timeFormat().format(new Date(pkGameEndTime)) :
                            DateFormats.monthDayFormat().format(new Date(pkGameEndTime));
                    viewHolder.pkDate.setText(dateText);
                } else {
                    viewHolder.ownerPoint.setText("");
                    viewHolder.opponentPoint.setText("");
                    viewHolder.pkResult.setText("");
                    viewHolder.pkDate.setText("");
                }
            } else {
                viewHolder.bestPKView.setVisibility(View.GONE);
            }
        }

        // bind fields by ranking type
        if (rankingType.iconResId > 0) {
            if (ViewLayoutUtils.isViewRtl(viewHolder.rankingScore)) {
                viewHolder.rankingScore.setCompoundDrawablesWithIntrinsicBounds(0, 0, rankingType.iconResId, 0);

            } else {
                viewHolder.rankingScore.setCompoundDrawablesWithIntrinsicBounds(rankingType.iconResId, 0, 0, 0);
            }
        }

        // only single case (spent coin)
        if (rankingType.titleResId == -1) {
            viewHolder.rankingScore.setText(CountFormatter.formatCount(ranking.getRankingScore()));
        } else {
            viewHolder.rankingScore.setText(CountFormatter.formatCount(ranking.getRankingScore()) + " " + itemView.getResources().getString(rankingType.titleResId));
        }

        // bind image
        ImageSize.ProfileM.loadWithDefaults(viewHolder.profileImageView, ranking.getProfileImageUrl(), true);

        // Both branches set the visibility, so a recycled holder never keeps the indicator from
        // the row it showed before.
        if (ranking.isOnAir()) {
            viewHolder.liveIndicator.setVisibility(View.VISIBLE);
        } else {
            viewHolder.liveIndicator.setVisibility(View.GONE);
        }

        // The private flag is true only when an on-air stream prop exists and its access policy is
        // PRIVATE; with no prop, the live mode passed is LiveMode.NULL.
        LiveBadgeHelper.instance.bind(
            ranking.isOnAir(),
            ranking.getOnAirStreamProp() != null && ranking.getOnAirStreamProp().getAccessPolicy() == AccessPolicy.PRIVATE,
            ranking.getOnAirStreamProp() == null ? LiveMode.NULL : ranking.getOnAirStreamProp().getLiveMode(),
            viewHolder.badgeContainer,
            apngManager,
            false);

        // Users cannot follow themselves, so their own row hides the button.
        if (LineCastApp.isCurrentUser(ranking.getId())) {
            viewHolder.followButton.setVisibility(View.GONE);
        } else {
            viewHolder.followButton.setVisibility(View.VISIBLE);
            if (ranking.isFollowing()) {
                viewHolder.followButton.setText(itemView.getResources().getString(R.string.following_btn));
            } else {
                viewHolder.followButton.setText(itemView.getResources().getString(R.string.follow_btn));
            }
            // The drawable refresh is posted to run later on the current thread's looper, after
            // the checked state set here has been applied.
            viewHolder.followButton.setCheckedByUserId(ranking.getId());
            new Handler().post(() -> refreshFollowButton(viewHolder));

            followController = new FollowButtonController(viewHolder.followButton, ranking.getId());
            viewHolder.followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A checked button calls toggleFollow and an unchecked one calls unfollow; the
                    // listener captures this holder, so it is reset on each bind.
                    if (viewHolder.followButton.isChecked()) {
                        followController.toggleFollow();
                    } else {
                        followController.unfollow();
                    }
                }
            });
        }

        // bind click
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without an event bus, taps on the row do nothing.
                if (eventBus != null) {
                    eventBus.post(new StreamerEvent(StreamerEvent.EventType.Click, ranking));
                }
            }
        });
    }

    /**
     * Redraws the follow button so its drawable reflects its current checked state.
     */
    private static void refreshFollowButton(LocalViewHolder holder) {
        holder.followButton.refreshDrawableState();
    }

}
