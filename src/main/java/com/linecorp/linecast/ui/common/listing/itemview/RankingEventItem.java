/*
 * Fills one list row for a streamer's place in a ranking event: rank number, name and level, a
 * score whose icon depends on the score metric, profile image, live indicator and live badge. The
 * constructor fixes the data, and each bind call writes all of it into a recycled LocalViewHolder.
 * Views such as the live indicator and the hidden margin, badge and follow button are set on every
 * call, so nothing carries over from the row the holder showed before. A tap on the row posts a
 * ClickEvent carrying the streamer to the EventBus given at construction.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.linecorp.linecast.apiclient.p7model.StreamerRankingView;
import com.linecorp.linecast.apiclient.p7model.enums.AccessPolicy;
import com.linecorp.linecast.apiclient.p7model.enums.LiveMode;
import com.linecorp.linecast.apiclient.p7model.enums.ScoreMetric;
import com.linecorp.linecast.billing.LiveBadgeHelper;
import com.linecorp.linecast.network.obs.ImageSize;
import com.linecorp.linecast.ui.common.component.FollowCheckBox;
import com.linecorp.linecast.ui.common.component.LevelTextView;
import com.linecorp.linecast.ui.common.listing.ItemView;
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewApngManager;
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewMarker;
import com.linecorp.linecast.util.CountFormatter;
import com.linecorp.linecast.util.ViewLayoutUtils;
import com.linecorp.live.R;

import org.greenrobot.eventbus.EventBus;

/**
 * Row for one ranked streamer: the marker ties this item to the item_streamer layout and to
 * LocalViewHolder, so bind may cast the holder it receives.
 */
@RecyclerItemViewMarker(layoutId = R.layout.item_streamer, holderClass = RankingEventItem.LocalViewHolder.class)
public final class RankingEventItem implements ItemView {
    StreamerRankingView streamerRanking;
    EventBus eventBus;
    private ScoreMetric scoreMetric;
    private int rank;
    private RecyclerItemViewApngManager apngManager;

    @Override
    public final void bind(RecyclerView.ViewHolder holder) {
        // The cast holds because the marker's holderClass makes the list build LocalViewHolder for
        // this item.
        LocalViewHolder hld = (LocalViewHolder) holder;
        final View view = hld.itemView;
        hld.userName.setText(streamerRanking.getName());
        // Celebrity streamers get the CELEB level style and all others STREAMER; both show the
        // same streamer level number.
        hld.level.setLevel(
                streamerRanking.isCelebrity() ? LevelTextView.LevelType.CELEB : LevelTextView.LevelType.STREAMER,
                streamerRanking.getStreamerLevel());
        hld.rankBadgeContainer.setVisibility(View.VISIBLE);
        hld.rankTextView.setVisibility(View.VISIBLE);
        // The rank is shown exactly as passed to the constructor, so position 4 shows "4", with no
        // offset added.
        hld.rankTextView.setText("" + rank);

        // -1 means "no icon". Metrics other than RUBY and HEART keep it, and the score's compound
        // drawables are then left untouched.
        int rankingScoreIcon = -1;
        if (scoreMetric.equals(ScoreMetric.RUBY)) {
            rankingScoreIcon = R.drawable.ic_ranking_ruby_badge_03;
        } else if (scoreMetric.equals(ScoreMetric.HEART)) {
            rankingScoreIcon = R.drawable.ic_ranking_heart_badge_01;
        }

        if (rankingScoreIcon != -1) {
            // In right-to-left layouts the icon goes in the right-hand slot so it still comes
            // before the number in reading order. For example, HEART in an RTL layout puts the
            // heart badge to the right of the score.
            if (ViewLayoutUtils.isViewRtl(hld.rankingScore)) {
                hld.rankingScore.setCompoundDrawablesWithIntrinsicBounds(0, 0, rankingScoreIcon, 0);
            } else {
                hld.rankingScore.setCompoundDrawablesWithIntrinsicBounds(
                        rankingScoreIcon, 0, 0, 0);
            }
        }

        hld.rankingScore.setText(CountFormatter.formatCount(streamerRanking.getRankingScore()));
        ImageSize.ProfileM.loadWithDefaults(hld.profileImageView, streamerRanking.getProfileImageUrl(), true);

        if (streamerRanking.isOnAir()) {
            hld.liveIndicator.setVisibility(View.VISIBLE);
        } else {
            hld.liveIndicator.setVisibility(View.GONE);
        }

        // The private flag is true only when an on-air stream prop exists and its access policy is
        // PRIVATE. A missing prop also yields LiveMode.NULL, so the helper never gets a null live
        // mode from here.
        LiveBadgeHelper.instance.bind(streamerRanking.isOnAir(),
                streamerRanking.getOnAirStreamProp() != null &&
                        streamerRanking.getOnAirStreamProp().getAccessPolicy() == AccessPolicy.PRIVATE,
                streamerRanking.getOnAirStreamProp() == null ? LiveMode.NULL : streamerRanking.getOnAirStreamProp().getLiveMode(),
                hld.badgeContainer, apngManager, true);

        // The listener is replaced on every bind and captures this item's streamer. eventBus is
        // checked when the tap happens, so an item built without a bus ignores taps.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View _v) {
                if (eventBus != null) {
                    eventBus.post(new ClickEvent(streamerRanking));
                }
            }
        });

        // The shared item_streamer layout also has a margin, a badge image and a follow button.
        // This row shows rank text instead, so all three are hidden on every bind.
        hld.profileLeftMargin.setVisibility(View.GONE);
        hld.rankBadge.setVisibility(View.GONE);
        hld.followButton.setVisibility(View.GONE);
    }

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

        @Bind(R.id.ranking_score)
        TextView rankingScore;

        @Bind(R.id.btn_follow)
        FollowCheckBox followButton;

        @Bind(R.id.live_indicator)
        View liveIndicator;

        @Bind(R.id.badge_container)
        ViewGroup badgeContainer;

        public LocalViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    public static final class ClickEvent {
        /**
         * Holds the streamer the item was built with. The private constructor means only the
         * enclosing item creates these events.
         */
        public final StreamerRankingView streamer;

        private ClickEvent(StreamerRankingView streamer) {
            this.streamer = streamer;
        }
    }

    /**
     * scoreMetric must be non-null because bind calls equals on it. eventBus may be null, in which
     * case taps post nothing.
     */
    public RankingEventItem(StreamerRankingView item, @NonNull ScoreMetric scoreMetric, int position, EventBus eventBus, RecyclerItemViewApngManager apngManager) {
        this.streamerRanking = item;
        this.eventBus = eventBus;
        this.scoreMetric = scoreMetric;
        this.rank = position;
        this.apngManager = apngManager;
    }
}
