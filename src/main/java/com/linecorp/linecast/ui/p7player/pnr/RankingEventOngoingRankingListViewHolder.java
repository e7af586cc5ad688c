/*
 * Shows one event's streamer ranking as a pager page: a RecyclerView list plus either a counting
 * overlay or a bar with the current streamer's own rank. The constructor binds the views and wires
 * ListingAdapter2 through AdapterWrapper, which can append a footer row. It then picks a state
 * from whether the event is calculating, whether the ranking list is empty, and whether the
 * streamer's stat matches this event. The visibility it leaves on streamerRankingLayerView is read
 * again by bind, which builds the list items and fills the own-rank bar only when that bar is
 * still shown.
 */
package com.linecorp.linecast.ui.p7player.pnr;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.linecorp.linecast.apiclient.p7model.RankingEventInfoView;
import com.linecorp.linecast.apiclient.p7model.RankingEventStatView;
import com.linecorp.linecast.apiclient.p7model.StreamerGradeView;
import com.linecorp.linecast.apiclient.p7model.StreamerRankingView;
import com.linecorp.linecast.apiclient.p7model.UserView;
import com.linecorp.linecast.apiclient.p7model.enums.ScoreMetric;
import com.linecorp.linecast.network.obs.ImageSize;
import com.linecorp.linecast.ui.common.FooterSlideScrollListener;
import com.linecorp.linecast.ui.common.recycler.AdapterWrapper;
import com.linecorp.linecast.ui.common.recycler.SimpleViewHolder;
import com.linecorp.linecast.ui.common.component.LevelTextView;
import com.linecorp.linecast.ui.common.listing.ItemView;
import com.linecorp.linecast.ui.common.listing.ListingAdapter2;
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewApngManager;
import com.linecorp.linecast.ui.common.listing.itemview.RankingEventItem;
import com.linecorp.linecast.ui.common.listing.itemview.RankingEventLargeItem;
import com.linecorp.linecast.ui.common.pager.RecyclePagerAdapter;
import com.linecorp.linecast.util.CountFormatter;
import com.linecorp.linecast.util.ViewLayoutUtils;
import com.linecorp.live.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Displays ongoing streaming P&R ranking
 */
public class RankingEventOngoingRankingListViewHolder extends RecyclePagerAdapter.PageHolder<Object> {
    @Bind(R.id.recycler_view)
    RecyclerView recyclerView;
    @Bind(R.id.zero_item_view)
    View zeroItemView;

    @Bind(R.id.streamer_ranking_layer_view)
    View streamerRankingLayerView;
    @Bind(R.id.streamer_ranking)
    TextView streamerRanking;
    @Bind(R.id.streamer_profile)
    ImageView streamerProfile;
    @Bind(R.id.streamer_name)
    TextView streamerName;
    @Bind(R.id.streamer_level)
    LevelTextView streamerLevel;
    @Bind(R.id.streamer_score)
    TextView streamerScore;

    @Bind(R.id.counting_layout)
    ViewGroup countingLayout;

    /**
     * Moves an overlay view in step with list scrolling; the constructor attaches it to
     * countingLayout or to streamerRankingLayerView, at most one of them.
     */
    FooterSlideScrollListener footerSlideScrollListener = new FooterSlideScrollListener();

    /**
     * listingAdapter holds the ranking rows; adapterWrapper wraps it so a footer row can follow
     * them, and it is the adapter the RecyclerView actually uses.
     */
    ListingAdapter2 listingAdapter;
    AdapterWrapper adapterWrapper;

    /**
     * streamer supplies the name, image and level for the own-rank bar; eventInfo supplies the
     * event state, ranking list and stat that decide which views appear.
     */
    final UserView streamer;
    final RankingEventInfoView eventInfo;
    private RecyclerItemViewApngManager apngManager;

    public RankingEventOngoingRankingListViewHolder(View itemView, UserView streamer, RankingEventInfoView eventInfo, RecyclerItemViewApngManager apngManager) {
        super(itemView);
        // Must run before any bound field is touched, since the rest of the constructor uses those
        // views.
        ButterKnife.bind(this, itemView);

        listingAdapter = new ListingAdapter2();
        adapterWrapper = new AdapterWrapper(listingAdapter);

        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        recyclerView.setAdapter(adapterWrapper);

        this.streamer = streamer;
        this.eventInfo = eventInfo;
        this.apngManager = apngManager;

        // While the event is calculating, the counting overlay is shown and slides with scrolling,
        // the own-rank bar is hidden, and a footer row is added.
        if (eventInfo.getEventInfo().isCalculating()) {
            footerSlideScrollListener.attach(recyclerView, countingLayout);
            countingLayout.setVisibility(View.VISIBLE);
            streamerRankingLayerView.setVisibility(View.GONE);

            adapterWrapper.setFooterFactory(parent -> {
                View footerView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.view_ranking_event_rankings_ongoing_footer, parent, false);
                return new SimpleViewHolder(footerView);
            });
            adapterWrapper.setFooterVisible(true);

            // Only the empty-state view is added here; the footer enabled just above stays on even
            // with no rankings.
            if (eventInfo.getRankingList().isEmpty()) {
                zeroItemView.setVisibility(View.VISIBLE);
                return;
            }

        } else {
            // For a non-calculating event the counting overlay is hidden; an empty ranking list
            // shows the empty-state view, hides the own-rank bar and adds no footer.
            countingLayout.setVisibility(View.GONE);
            if (eventInfo.getRankingList().isEmpty()) {
                zeroItemView.setVisibility(View.VISIBLE);
                streamerRankingLayerView.setVisibility(View.GONE);
                return;
            }
            // With no stat, or a stat that belongs to another event, the own-rank bar is hidden
            // and no footer is added.
            if (eventInfo.getStreamerEventStat() == null || eventInfo.getStreamerEventStat().getEventId() != eventInfo.getEventInfo().getId()) {
                streamerRankingLayerView.setVisibility(View.GONE);
                return;
            }

            // Only this path leaves the bar at its layout visibility, which bind checks before
            // filling it.
            footerSlideScrollListener.attach(recyclerView, streamerRankingLayerView);
            adapterWrapper.setFooterFactory(parent -> {
                View footerView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.view_ranking_event_rankings_ongoing_footer, parent, false);
                return new SimpleViewHolder(footerView);
            });
            adapterWrapper.setFooterVisible(true);
        }
    }

    @Override
    public final void bind(Object rankings) {
        // Unchecked cast: the page item must be a List of StreamerRankingView, or a
        // ClassCastException follows.
        List<StreamerRankingView> streamerRankingViewList = (List<StreamerRankingView>) rankings;
        ScoreMetric metric = eventInfo.getEventInfo().getScoreMetric();

        ArrayList<ItemView> items = new ArrayList<>();
        RankingEventLargeItem rankingSummaryItem = null;
        // Index 0 creates the large summary item, and indexes 1 and 2 are handed to it as ranks 2
        // and 3. From index 3 on, each entry gets its own row with rank index + 1, so index 3
        // becomes rank 4. A two-entry list yields one item and an empty list yields none.
        // rankingSummaryItem is set by the time index 1 is reached because index 0 is handled
        // first in the same pass.
        for (int position = 0; position < streamerRankingViewList.size(); position++) {
            StreamerRankingView streamerRanking = streamerRankingViewList.get(position);
            if (position == 0) {
                rankingSummaryItem = new RankingEventLargeItem(
                    streamerRanking,
                    metric,
                    eventInfo.getEventInfo().isFinished(),
                    apngManager,
                    null);
                items.add(rankingSummaryItem);
            } else if (position == 1 || position == 2) {
                // Second and third places are shown inside the large first-place item
                rankingSummaryItem.setRanking(streamerRanking, position + 1);
            } else {
                items.add(new RankingEventItem(streamerRanking, metric, position + 1, null, apngManager));
            }
        }

        // The visibility chosen in the constructor acts as the switch: the bar is filled only when
        // the constructor left it shown.
        if (streamerRankingLayerView.getVisibility() == View.VISIBLE) {
            RankingEventStatView rankingView = eventInfo.getStreamerEventStat();
            if (rankingView != null) {
                String rankPositionText = rankingView.getRankPositionText();
                streamerRanking.setText(rankPositionText);
                ImageSize.ProfileM.load(streamerProfile, streamer.getProfileImageUrl(), true);
                streamerName.setText(streamer.getName());
                // Level is set only for users carrying grade data; celebrities get the CELEB type
                // and others STREAMER, both in compact style.
                if (streamer instanceof StreamerGradeView) {
                    StreamerGradeView streamerGrade = (StreamerGradeView) streamer;
                    streamerLevel.setLevel(
                        streamerGrade.isCelebrity() ?
                            LevelTextView.LevelType.CELEB :
                            LevelTextView.LevelType.STREAMER,
                        LevelTextView.LevelStyle.COMPACT,
                        streamerGrade.getStreamerLevel());
                }
                ScoreMetric scoreMetric = eventInfo.getEventInfo().getScoreMetric();
                // -1 marks a metric with no badge; the score's compound drawables are then left as
                // they were.
                int badgeResId = -1;
                if (scoreMetric.equals(ScoreMetric.RUBY)) {
                    badgeResId = R.drawable.ic_ranking_ruby_badge_10;
                } else if (scoreMetric.equals(ScoreMetric.HEART)) {
                    badgeResId = R.drawable.ic_ranking_heart_badge_02;
                }

                if (badgeResId != -1) {
                    // The badge goes on the right in RTL layouts and on the left otherwise.
                    if (ViewLayoutUtils.isViewRtl(streamerScore)) {
                        streamerScore.setCompoundDrawablesWithIntrinsicBounds(0, 0, badgeResId, 0);
                    } else {
                        streamerScore.setCompoundDrawablesWithIntrinsicBounds(badgeResId, 0, 0, 0);
                    }
                }
                streamerScore.setText(CountFormatter.formatCount(rankingView.getRankScore()));
            }
        }
        // The item list is replaced in full on each bind, after the bar is filled.
        listingAdapter.setItems(items);
    }
}
