/*
 * Shows up to three streamers of a ranking event side by side as first, second and third place,
 * with an optional final label. First place comes through the constructor, and setRanking adds
 * second and third before bind runs. bind passes each present streamer, with its fixed place
 * number, to its RankingEventLargeLayout slot and makes a tap on that slot post a ClickEvent.
 * Empty slots are hidden but keep their space.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.linecorp.linecast.apiclient.p7model.StreamerRankingView;
import com.linecorp.linecast.apiclient.p7model.enums.ScoreMetric;
import com.linecorp.linecast.ui.common.listing.ItemView;
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewApngManager;
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewMarker;
import com.linecorp.linecast.widget.RankingEventLargeLayout;
import com.linecorp.live.R;

import org.greenrobot.eventbus.EventBus;

@RecyclerItemViewMarker(layoutId = R.layout.item_ranking_event_large, holderClass = RankingEventLargeItem.LocalViewHolder.class)
public final class RankingEventLargeItem implements ItemView {

    @NonNull
    private StreamerRankingView userOneRanking;
    @Nullable
    private StreamerRankingView userTwoRanking;
    @Nullable
    private StreamerRankingView userThreeRanking;
    @Nullable
    EventBus eventBus;
    private ScoreMetric scoreMetric;
    private boolean showFinalLabel;

    /**
     * The listener captures the streamer for this slot. eventBus is read at tap time, and a null
     * bus means no event is posted.
     */
    private void bindClickListener(@NonNull View view, @NonNull StreamerRankingView streamer) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View _v) {
                if(eventBus != null) {
                    eventBus.post(new ClickEvent(streamer));
                }
            }
        });
    }

    private RecyclerItemViewApngManager apngManager;

    @Override
    public final void bind(RecyclerView.ViewHolder holder) {
        LocalViewHolder hld = (LocalViewHolder) holder;
        // First place is bound on every call because it is required to be non-null.
        hld.userOneContainer.bindRanking(userOneRanking, scoreMetric, 1, apngManager);
        bindClickListener(hld.userOneContainer, userOneRanking);

        // INVISIBLE rather than GONE keeps the empty slot's space, so the other slots stay in
        // place. With only two streamers, for example, the third slot is blank but still occupies
        // its position.
        if(userTwoRanking == null) {
            hld.userTwoContainer.setVisibility(View.INVISIBLE);
        } else {
            hld.userTwoContainer.bindRanking(userTwoRanking, scoreMetric, 2, apngManager);
            hld.userTwoContainer.setVisibility(View.VISIBLE);
            bindClickListener(hld.userTwoContainer, userTwoRanking);
        }

        if(userThreeRanking == null) {
            hld.userThreeContainer.setVisibility(View.INVISIBLE);
        } else {
            hld.userThreeContainer.bindRanking(userThreeRanking, scoreMetric, 3, apngManager);
            hld.userThreeContainer.setVisibility(View.VISIBLE);
            bindClickListener(hld.userThreeContainer, userThreeRanking);
        }

        // The label is either shown or removed entirely, according to the flag fixed at
        // construction.
        if (showFinalLabel) {
            hld.finalLabel.setVisibility(View.VISIBLE);
        } else {
            hld.finalLabel.setVisibility(View.GONE);
        }
    }

    public static class LocalViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.user_one_container)
        RankingEventLargeLayout userOneContainer;

        @Bind(R.id.user_two_container)
        RankingEventLargeLayout userTwoContainer;

        @Bind(R.id.user_three_container)
        RankingEventLargeLayout userThreeContainer;

        @Bind(R.id.final_label)
        TextView finalLabel;

        public LocalViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    public static final class ClickEvent {
        public final StreamerRankingView streamer;

        private ClickEvent(StreamerRankingView streamer) {
            this.streamer = streamer;
        }
    }

    /**
     * item is the first-place streamer. The second and third places start null until setRanking
     * fills them.
     */
    public RankingEventLargeItem(@NonNull StreamerRankingView item,
                                 @NonNull ScoreMetric scoreMetric, boolean showFinalLabel,
                                 RecyclerItemViewApngManager apngManager, EventBus eventBus) {
        this.userOneRanking = item;
        this.eventBus = eventBus;
        this.scoreMetric = scoreMetric;
        this.showFinalLabel = showFinalLabel;
        this.apngManager = apngManager;
    }

    /**
     * Only positions 2 and 3 are stored, and any other value, including 1, is ignored. A later
     * call for the same position replaces the earlier streamer, and a null item empties that slot
     * so bind hides it. The call only affects binds made after it.
     */
    public final void setRanking(StreamerRankingView item, int position) {
        if (position == 2) {
            userTwoRanking = item;
        } else if (position == 3) {
            userThreeRanking = item;
        }
    }
}
