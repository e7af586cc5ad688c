/*
 * Shows one streamer's entry in a ranking list: name, level, rank as a medal or a number, score
 * with a metric icon, profile image, live indicator and live badge. The constructor inflates its
 * content into itself, binds the child fields by id and reads optional size and margin overrides
 * from layout attributes. bindRanking applies those overrides and fills the views from one ranking
 * entry, so a later call can show another entry.
 */
package com.linecorp.linecast.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.linecorp.linecast.ViewIds;
import com.linecorp.linecast.apiclient.p7model.StreamerRankingView;
import com.linecorp.linecast.apiclient.p7model.enums.AccessPolicy;
import com.linecorp.linecast.apiclient.p7model.enums.LiveMode;
import com.linecorp.linecast.apiclient.p7model.enums.ScoreMetric;
import com.linecorp.linecast.billing.LiveBadgeHelper;
import com.linecorp.linecast.network.obs.ImageSize;
import com.linecorp.linecast.ui.common.component.LevelTextView;
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewApngManager;
import com.linecorp.linecast.util.CountFormatter;
import com.linecorp.linecast.util.ViewLayoutUtils;
import com.linecorp.live.R;

public class RankingEventLargeLayout extends RelativeLayout {
    @Bind(R.id.profile_container)
    ViewGroup profileContainer;

    @Bind(R.id.live_indicator)
    View liveIndicator;

    @Bind(R.id.profile_image)
    ImageView profileImageView;

    @Bind(R.id.badge_container)
    ViewGroup badgeContainer;

    @Bind(R.id.live_badge_container)
    ViewGroup liveBadgeContainer;

    @Bind(R.id.user_name)
    TextView userName;

    @Bind(R.id.level)
    LevelTextView level;

    @Bind(R.id.rank_text)
    TextView rankTextView;

    @Bind(R.id.rank_badge)
    ImageView rankBadge;

    @Bind(R.id.ranking_score)
    TextView rankingScore;

    /**
     * Pixel sizes from the layout attributes. 0 means not set, and the XML layout's size then
     * stays in force.
     */
    private int profileContainerWidth;
    private int profileContainerHeight;
    private int profileImageWidth;
    private int profileImageHeight;

    private int liveIndicatorSize;

    private int badgeMarginRight;
    private int badgeMarginBottom;

    /**
     * Applied on every bind, even when 0, so it always replaces any top margin from the layout
     * XML.
     */
    private int profileImageMarginTop;

    public RankingEventLargeLayout(Context context) {
        this(context, null);
    }

    public RankingEventLargeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RankingEventLargeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflates with this view as the parent, so the content is attached here and the bound
        // views exist before any bind.
        View v = inflate(getContext(), R.layout.view_ranking_event_large, this);
        ButterKnife.bind(this, v);

        // Attribute indices: 0 is the badge bottom margin, 1 the badge right margin, 2 and 3 the
        // container height and width, 4 and 7 the image height and width, 5 the indicator size,
        // and 6 the image top margin.
        TypedArray arr = context.obtainStyledAttributes(attrs, ViewIds.StyleableAttrs.RankingEventLargeLayout);

        try {
            profileContainerWidth = arr.getDimensionPixelSize(3, 0);
            profileContainerHeight = arr.getDimensionPixelSize(2, 0);

            profileImageWidth = arr.getDimensionPixelSize(7, 0);
            profileImageHeight = arr.getDimensionPixelSize(4, 0);

            liveIndicatorSize = arr.getDimensionPixelSize(5, 0);

            badgeMarginRight = arr.getDimensionPixelSize(1, 0);
            badgeMarginBottom = arr.getDimensionPixelSize(0, 0);

            profileImageMarginTop = arr.getDimensionPixelSize(6, 0);
        } catch (Exception e) {
            return;
        } finally {
            arr.recycle();
        }
    }

    /**
     * Overrides only the positive dimensions and leaves the other one as it was; for example, 0 x
     * 120 changes just the height. The view's layout params must be RelativeLayout ones, as they
     * are cast to that type.
     */
    private static void setViewSize(View view, int width, int height) {
        if (width == 0 && height == 0) {
            return;
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        if (width > 0) {
            params.width = width;
        }
        if (height > 0) {
            params.height = height;
        }
        view.setLayoutParams(params);
    }

    public final void bindRanking(@NonNull StreamerRankingView ranking, @NonNull ScoreMetric scoreMetric, int position, RecyclerItemViewApngManager recyclerItemViewApngManager) {
        userName.setText(ranking.getName());

        level.setLevel(ranking.isCelebrity() ? LevelTextView.LevelType.CELEB : LevelTextView.LevelType.STREAMER,
                ranking.getStreamerLevel());

        setViewSize(liveIndicator, liveIndicatorSize, liveIndicatorSize);
        setViewSize(profileContainer, profileContainerWidth, profileContainerHeight);
        setViewSize(profileImageView, profileImageWidth, profileImageHeight);

        // Applies only when either badge margin is set, and then the badge's left and top margins
        // are zeroed as well.
        if (badgeMarginRight > 0 || badgeMarginBottom > 0) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) badgeContainer.getLayoutParams();
            layoutParams.setMargins(0, 0, badgeMarginRight, badgeMarginBottom);
            badgeContainer.setLayoutParams(layoutParams);
        }

        ViewGroup.MarginLayoutParams profileImageParams = (ViewGroup.MarginLayoutParams) profileImageView.getLayoutParams();
        profileImageParams.setMargins(0, profileImageMarginTop, 0, 0);
        profileImageView.setLayoutParams(profileImageParams);

        // Positions 1 to 3 show a medal image and hide the number. Any other value, including 0 or
        // a negative, is shown as text.
        switch (position) {
            case 1:
                rankBadge.setBackgroundResource(R.drawable.img_live_player_ranking_1st);
                rankBadge.setVisibility(View.VISIBLE);
                rankTextView.setVisibility(View.GONE);
                break;
            case 2:
                rankBadge.setBackgroundResource(R.drawable.img_live_player_ranking_2nd);
                rankBadge.setVisibility(View.VISIBLE);
                rankTextView.setVisibility(View.GONE);
                break;
            case 3:
                rankBadge.setBackgroundResource(R.drawable.img_live_player_ranking_3rd);
                rankBadge.setVisibility(View.VISIBLE);
                rankTextView.setVisibility(View.GONE);
                break;
            default:
                rankBadge.setVisibility(View.GONE);
                rankTextView.setText(String.valueOf(position));
                rankTextView.setVisibility(View.VISIBLE);
                break;
        }

        // Only ruby and heart scores get an icon. For any other metric, the score's compound
        // drawables stay as a previous bind left them.
        int rankingScoreTypeRes = -1;
        if (scoreMetric.equals(ScoreMetric.RUBY)) {
            rankingScoreTypeRes = R.drawable.ic_ranking_ruby_badge_01;
        } else if (scoreMetric.equals(ScoreMetric.HEART)) {
            rankingScoreTypeRes = R.drawable.ic_ranking_heart_badge_01;
        }

        if (rankingScoreTypeRes != -1) {
            // Puts the icon on the start side: the right in right-to-left layouts, the left
            // otherwise.
            if (ViewLayoutUtils.isViewRtl(rankingScore)) {
                rankingScore.setCompoundDrawablesWithIntrinsicBounds(0, 0, rankingScoreTypeRes, 0);
            } else {
                rankingScore.setCompoundDrawablesWithIntrinsicBounds(rankingScoreTypeRes, 0, 0, 0);
            }
        }
        rankingScore.setText(CountFormatter.formatCount(ranking.getRankingScore()));

        ImageSize.ProfileM.loadWithDefaults(profileImageView, ranking.getProfileImageUrl(), true);

        if (ranking.isOnAir()) {
            liveIndicator.setVisibility(View.VISIBLE);
        } else {
            liveIndicator.setVisibility(View.GONE);
        }

        // The badge is marked private only when an on-air stream exists and its access policy is
        // PRIVATE. Without a stream, LiveMode.NULL is passed.
        LiveBadgeHelper.instance.bind(
                ranking.isOnAir(),
                ranking.getOnAirStreamProp() != null && ranking.getOnAirStreamProp().getAccessPolicy() == AccessPolicy.PRIVATE,
                ranking.getOnAirStreamProp() == null ? LiveMode.NULL : ranking.getOnAirStreamProp().getLiveMode(),
                liveBadgeContainer,
                recyclerItemViewApngManager,
                true
        );
    }

}
