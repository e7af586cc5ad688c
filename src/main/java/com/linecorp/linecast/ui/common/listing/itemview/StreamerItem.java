/*
 * Shows one user row in a RecyclerView list, either as a ranking entry once setRanking has given
 * it a type and rank, or as a follower entry while rankingType stays null. The constructor keeps
 * the user, event bus and APNG manager, and for a UserFollowingView it records the following state
 * by user id in the app data store. bind fills a LocalViewHolder, whose views ButterKnife binds.
 * It decides what to show by the user's runtime subtypes: StreamerGradeView for level and follower
 * count, StreamerRankingView for score and recent PK, and UserOnAirView for the live indicator and
 * badges. Clicking a row posts a Click StreamerEvent on the event bus, and the follow button is
 * driven by a FollowButtonController created during bind.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.p7model.StreamerGradeView;
import com.linecorp.linecast.apiclient.p7model.StreamerRankingView;
import com.linecorp.linecast.apiclient.p7model.UserFollowingView;
import com.linecorp.linecast.apiclient.p7model.UserOnAirView;
import com.linecorp.linecast.apiclient.p7model.UserPKHistoryView;
import com.linecorp.linecast.apiclient.p7model.UserView;
import com.linecorp.linecast.apiclient.p7model.enums.AccessPolicy;
import com.linecorp.linecast.apiclient.p7model.enums.LiveMode;
import com.linecorp.linecast.billing.LiveBadgeHelper;
import com.linecorp.linecast.network.obs.ImageSize;
import com.linecorp.linecast.ui.common.UiUtil;
import com.linecorp.linecast.ui.common.FollowButtonController;
import com.linecorp.linecast.ui.common.component.FollowCheckBox;
import com.linecorp.linecast.ui.common.component.LevelTextView;
import com.linecorp.linecast.ui.common.listing.ItemView;
import com.linecorp.linecast.ui.common.listing.PageCursor;
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewApngManager;
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewMarker;
import com.linecorp.linecast.ui.ranking.RankingDuration;
import com.linecorp.linecast.util.CountFormatter;
import com.linecorp.linecast.util.ViewLayoutUtils;
import com.linecorp.linecast.util.date.DateFormats;
import com.linecorp.live.R;

import org.greenrobot.eventbus.EventBus;

import java.util.Date;

/**
 * 랭킹, 팔로영/팔로우 플레이어 관련 아이템 정의
 * 만약 플레이어가 집계된 랭킹이나 팔로잉 플레이어 인 경우 따로 정의된 Custom 필드를 사용하여 UI를 보여준다.
 */
@RecyclerItemViewMarker(
        layoutId = R.layout.item_streamer,
        holderClass = StreamerItem.LocalViewHolder.class)
public final class StreamerItem implements ItemView {

    /**
     * Each constant carries the drawable shown beside the ranking score; bind only applies it when
     * iconRes is greater than zero.
     */
    public enum RankingType {
        BEST_PK(R.drawable.pk_player_pkpointcolored),
        TOP_EARNERS(R.drawable.ic_ranking_ruby_badge_03),
        BY_FOLLOWERS(R.drawable.img_live_ic_ranking_follower),
        BY_VIEWERS(R.drawable.img_live_ic_ranking_viewer),
        BY_SPENT(R.drawable.ic_ranking_coin_badge);

        public final int iconRes;

        RankingType(int iconRes) {
            this.iconRes = iconRes;
        }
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

        @Nullable
        @Bind(R.id.live_indicator)
        View liveIndicator;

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

        @Nullable
        @Bind(R.id.pk_top_divider)
        View pkTopDivider;

        @Nullable
        @Bind(R.id.badge_container)
        ViewGroup badgeContainer;

        public LocalViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Carries a row action to eventBus subscribers. The constructor is private, so only
     * StreamerItem creates events, and bind only posts the Click type.
     */
    public static final class StreamerEvent {

        public enum EventType {
            Click,
            Following,
        }

        public final EventType type;
        public final UserView user;
        /**
         * Copied from the item's cursor field when the event is posted.
         */
        @Nullable
        public final PageCursor cursor;

        private StreamerEvent(EventType type, UserView user, @Nullable PageCursor cursor) {
            this.type = type;
            this.user = user;
            this.cursor = cursor;
        }

        @Override
        public String toString() {
            // isFollowing is only known for UserFollowingView; other UserView subtypes print null.
            return "Type:" + type.name() + ", " + "name : " + user.getName() + ", isFollowing : " + (user instanceof UserFollowingView ? ((UserFollowingView) user).getFollowing() : null);
        }
    }

    UserView user;
    /**
     * Replaced by a new controller on every bind of a row whose user is not the current user.
     */
    FollowButtonController followController;
    /**
     * DAILY formats the recent PK end time as time of day; any other value, including null,
     * formats it as month and day.
     */
    public RankingDuration duration;
    @Nullable PageCursor cursor;

    /**
     * May be null, in which case row clicks post nothing.
     */
    EventBus eventBus;

    /**
     * Null means follower mode. A non-null value means ranking mode and also selects the level
     * type and the score icon.
     */
    private RankingType rankingType;
    private int rank;
    private RecyclerItemViewApngManager apngManager;

    /**
     * For a UserFollowingView the server's following flag is written to the shared data store
     * under the user id as soon as the item is created, before any bind runs.
     */
    public StreamerItem(UserView user, EventBus eventBus, RecyclerItemViewApngManager apngManager) {
        this.user = user;
        this.eventBus = eventBus;
        this.apngManager = apngManager;
        if (user instanceof UserFollowingView) {
            UserFollowingView follower = (UserFollowingView) user;
            LineCastApp.getDataStore().setFlag(user.getId(), follower.getFollowing());
        }
    }

    /**
     * Nothing clears rankingType again, so an item stays in ranking mode after this call. A rank
     * of 2 or 3 shows a badge image; every other value is shown as text.
     */
    public final void setRanking(@NonNull RankingType rankingType, int rank) {
        this.rankingType = rankingType;
        this.rank = rank;
    }

    @Override
    public final void bind(final RecyclerView.ViewHolder holder) {

        // The holder must be a LocalViewHolder; any other holder type throws ClassCastException
        // here.
        LocalViewHolder localHolder = (LocalViewHolder) holder;
        View view = localHolder.itemView;
        localHolder.userName.setText(user.getName());

        // Each of these is null when the user is not of that subtype, and the later blocks that
        // depend on them are skipped.
        StreamerGradeView grade = (user instanceof StreamerGradeView) ? (StreamerGradeView) user : null;
        UserOnAirView userOnAir = (user instanceof UserOnAirView) ? (UserOnAirView) user : null;

        // Level Object
        if (rankingType == RankingType.BY_SPENT) {
            // BY_SPENT shows the viewer level from getUserLevel even when the user also has a
            // streamer grade. Without BY_SPENT and without a grade, the level is not set.
            LevelTextView.LevelType levelType = LevelTextView.LevelType.VIEWER;
            localHolder.level.setLevel(levelType, user.getUserLevel());
        } else if (grade != null) {
            LevelTextView.LevelType levelType = grade.isCelebrity()
                    ? LevelTextView.LevelType.CELEB
                    : LevelTextView.LevelType.STREAMER;
            localHolder.level.setLevel(levelType, grade.getStreamerLevel());
        }

        if (rankingType != null) { // Ranking Mode

            // Best PK
            if (rankingType == RankingType.BEST_PK) {
                // Only a StreamerRankingView user gets the PK block. For other users in BEST_PK
                // mode the PK views' visibility is not changed.
                if (user instanceof StreamerRankingView) {
                    StreamerRankingView streamer = (StreamerRankingView) user;
                    localHolder.bestPKView.setVisibility(View.VISIBLE);
                    localHolder.pkTopDivider.setVisibility(View.VISIBLE);

                    // With no recent PK result the block is shown, but its score, result and date
                    // texts are not set.
                    UserPKHistoryView history = streamer.getRecentPKResult();
                    if (history != null) {
                        int ownerScore = history.getOwnerPoint();
                        int opponentScore = history.getOpponentPoint();

                        localHolder.ownerPoint.setText(CountFormatter.formatCount(ownerScore));
                        localHolder.opponentPoint.setText(CountFormatter.formatCount(opponentScore));

                        int resultResId;
                        // The result is taken from the owner's side: 120 against 95 gives win, 95
                        // against 120 gives lose, and equal points give draw.
                        if (ownerScore > opponentScore)
                            resultResId = R.string.liveglobal_battlehistory_desc_win;
                        else if (ownerScore < opponentScore)
                            resultResId = R.string.liveglobal_battlehistory_desc_lose;
                        else
                            resultResId = R.string.liveglobal_battlehistory_desc_draw;
                        localHolder.pkResult.setText(resultResId);

                        long gameEndTime = history.getPkGameEndTime();
                        String pkDate = (duration == RankingDuration.DAILY)
                                ? DateFormats.timeFormat().format(new Date(gameEndTime))
                                : DateFormats.monthDayFormat().format(new Date(gameEndTime));
                        localHolder.pkDate.setText(pkDate);
                    }
                }
            } else {
                // All ranking types other than BEST_PK hide the PK block and its divider.
                localHolder.bestPKView.setVisibility(View.GONE);
                localHolder.pkTopDivider.setVisibility(View.GONE);
            }

            // Ranking
            localHolder.rankBadgeContainer.setVisibility(View.VISIBLE);
            // Ranking rows show the rank column in place of the left profile margin; follower rows
            // do the reverse.
            localHolder.profileLeftMargin.setVisibility(View.GONE);
            // Only ranks 2 and 3 swap the number for a badge image. Rank 1 and all higher ranks
            // are shown as plain text, so rank 1 displays "1".
            if (rank == 2) {
                localHolder.rankBadge.setBackgroundResource(R.drawable.img_live_player_ranking_2nd);
                localHolder.rankTextView.setVisibility(View.GONE);
                localHolder.rankBadge.setVisibility(View.VISIBLE);
            } else if (rank == 3) {
                localHolder.rankBadge.setBackgroundResource(R.drawable.img_live_player_ranking_3rd);
                localHolder.rankTextView.setVisibility(View.GONE);
                localHolder.rankBadge.setVisibility(View.VISIBLE);
            } else {
                localHolder.rankTextView.setVisibility(View.VISIBLE);
                localHolder.rankTextView.setText("" + rank);
                localHolder.rankBadge.setVisibility(View.GONE);
            }

            // Scores
            if (user instanceof StreamerRankingView) {
                String scoreText = CountFormatter.formatCount(((StreamerRankingView) user).getRankingScore());

                // Every shown constant has a drawable resource id, which is positive, so this
                // branch applies for all of them.
                if (rankingType.iconRes > 0) {
                    // In right-to-left layouts the icon goes in the right slot so that it stays on
                    // the leading side of the score.
                    if (ViewLayoutUtils.isViewRtl(localHolder.rankingScore)) {
                        localHolder.rankingScore.setCompoundDrawablesWithIntrinsicBounds(
                                0, 0, rankingType.iconRes, 0);
                    }
                    else {
                        localHolder.rankingScore.setCompoundDrawablesWithIntrinsicBounds(
                                rankingType.iconRes, 0, 0, 0);
                    }
                }
                localHolder.rankingScore.setText(scoreText);

                // Make position of score beside the badge.
                // Layout dimension and size is calculated by manually at runtime.
                int contentWidth = UiUtil.getScreenWidth()
                        - UiUtil.dipToPixelsInt(235);
                int scoreWidth = UiUtil.measureTextWidth(localHolder.rankingScore.getPaint(), scoreText);
                int levelWidth = UiUtil.measureTextWidth(localHolder.level.getPaint(), localHolder.level.getText());
                ViewGroup.LayoutParams levelParam = localHolder.level.getLayoutParams();
                // Continuing the example, a 150px level and a 200px score fit in 375px, so the
                // level wraps its content. With a 300px score the sum of 450px does not fit, so
                // the level width becomes 375 - 300 + 48 = 123px.
                if (contentWidth > levelWidth + scoreWidth) {
                    levelParam.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else {
                    levelParam.width = contentWidth - scoreWidth + UiUtil.dipToPixelsInt(16);
                }
                // Setting the params again is what makes the changed width take effect in layout.
                localHolder.level.setLayoutParams(levelParam);
            }

        } else { // Follower
            localHolder.profileLeftMargin.setVisibility(View.VISIBLE);
            localHolder.rankBadgeContainer.setVisibility(View.GONE);

            // Follower count
            if (grade != null) {
                // In follower mode the score view shows the follower count, and only for a
                // StreamerGradeView user.
                localHolder.rankingScore.setText(CountFormatter.formatCount(grade.getFollowerCount()));
            }
        }

        // Loads the profile image at the ProfileM size into the holder's image view.
        ImageSize.ProfileM.loadWithDefaults(localHolder.profileImageView,
                user.getProfileImageUrl(), true);

        // Users that are not UserOnAirView skip the live indicator and badge setup entirely.
        if (userOnAir != null) {
            boolean isOnAir = userOnAir.getOnAir();
            if (isOnAir) {
                localHolder.liveIndicator.setVisibility(View.VISIBLE);
            } else {
                localHolder.liveIndicator.setVisibility(View.GONE);
            }

            // The second argument is true only when a stream prop exists and its access policy is
            // PRIVATE. The live mode falls back to LiveMode.NULL when there is no stream prop.
            LiveBadgeHelper.instance.bind(
                    isOnAir,
                    userOnAir.getOnAirStreamProp() != null && userOnAir.getOnAirStreamProp().getAccessPolicy() == AccessPolicy.PRIVATE,
                    userOnAir.getOnAirStreamProp() == null
                            ? LiveMode.NULL
                            : userOnAir.getOnAirStreamProp().getLiveMode(),
                    localHolder.badgeContainer,
                    apngManager,
                    true
            );
        }

        // Following 버튼 처리
        if (LineCastApp.isCurrentUser(user.getId())) {
            // Users cannot follow themselves, so the button is hidden on the current user's own
            // row.
            localHolder.followButton.setVisibility(View.GONE);
        } else {
            localHolder.followButton.setVisibility(View.VISIBLE);
            // Sets the checked state from the follow state stored for this user id.
            localHolder.followButton.setCheckedByUserId(user.getId());
            localHolder.followButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.live_btn_ic_follow, 0, 0, 0);
            // Built after the button's state is set, and used only by the click listener below.
            followController = new FollowButtonController(localHolder.followButton, user.getId());

            // After the click, a checked button calls toggleFollow and an unchecked one calls
            // unfollow.
            localHolder.followButton.setOnClickListener(v -> {
                if (localHolder.followButton.isChecked())
                    followController.toggleFollow();
                else
                    followController.unfollow();
            });
        }

        // The listener reads user and cursor when the click happens, so the event carries the
        // values the item holds at that moment.
        view.setOnClickListener((View v) -> {
            if (eventBus != null) {
                eventBus.post(new StreamerEvent(StreamerEvent.EventType.Click, user, cursor));
            }
        });
    }
}
