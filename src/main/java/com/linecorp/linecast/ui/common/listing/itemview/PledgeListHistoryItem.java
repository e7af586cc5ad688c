/*
 * Fills a recycled row with one finished pledge from the history list. bind reads the
 * PledgeInfoView and fills the date range, progress view, title, earned and goal amounts, a
 * completion line for completed pledges, and up to three fan profile slots. The holder wraps its
 * three ranking containers and images in RankingSlot entries so bind can reach them by index.
 * Clicks and long clicks on the row are posted to the EventBus given at construction as
 * HistoryEvent objects that carry this item; with a null bus nothing is posted.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.text.BidiFormatter;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.linecorp.linecast.apiclient.p7model.PledgeInfoView;
import com.linecorp.linecast.apiclient.p7model.enums.PledgeStatus;
import com.linecorp.linecast.config2.GlobalConfigManager;
import com.linecorp.linecast.ui.common.listing.ItemView;
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewMarker;
import com.linecorp.linecast.ui.p7player.pledge.StaticPledgeProgressView;
import com.linecorp.linecast.util.CountFormatter;
import com.linecorp.linecast.util.TimeFormatUtils;
import com.linecorp.linecast.util.date.DateFormats;
import com.linecorp.linecast.util.image.CircleBorderTransformation;
import com.linecorp.linecast.util.image.ImageLoader;
import com.linecorp.live.R;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Date;

@RecyclerItemViewMarker(layoutId = R.layout.item_pledge_history, holderClass = PledgeListHistoryItem.LocalViewHolder.class)
public final class PledgeListHistoryItem implements ItemView {
    /**
     * May be null; the click listeners check it before posting.
     */
    EventBus eventBus;

    /**
     * Public so that a HistoryEvent receiver and toString can read the pledge from the item.
     */
    public PledgeInfoView pledgeInfo;

    @Override
    public final void bind(RecyclerView.ViewHolder holder) {
        LocalViewHolder localViewHolder = (LocalViewHolder) holder;

        // Server time is read once per bind and used only for the elapsed duration of completed
        // pledges.
        long serverTime = GlobalConfigManager.getInstance().getServerTime2();

        View rootView = localViewHolder.itemView;
        rootView.getContext();
        String startTime = DateFormats.monthDayTimeFormat().format(new Date(pledgeInfo.getPledgeTimeInfo().getStartTime()));
        rootView.getContext();
        String endTime = DateFormats.monthDayTimeFormat().format(new Date(pledgeInfo.getPledgeTimeInfo().getEndTime()));
        BidiFormatter bidiFormatter = BidiFormatter.getInstance();
        // unicodeWrap wraps the whole "start ~ end" string as one unit, so surrounding text of the
        // other direction does not reorder it.
        localViewHolder.period.setText(bidiFormatter.unicodeWrap(startTime + " ~ " + endTime));
        localViewHolder.pledgeProgressView.setPledgeInfo(pledgeInfo);
        localViewHolder.title.setText(pledgeInfo.getTitle());
        localViewHolder.earned_ruby.setText(CountFormatter.formatCount(pledgeInfo.getCurrentAmount()));
        localViewHolder.goal_ruby.setText(CountFormatter.formatCount(pledgeInfo.getTargetAmount()));

        // Completed pledges get a line made of the complete label, a space and the formatted
        // duration from getPassedTime at server time; for any other status, passedTime is hidden.
        if (pledgeInfo.getStatus() == PledgeStatus.COMPLETED) {
            String passedTime = rootView.getResources().getString(R.string.liveglobal_missions_desc_complete) + " " + TimeFormatUtils.formatDurationOptions(pledgeInfo.getPassedTime(serverTime), true);
            localViewHolder.passedTime.setText(passedTime);
            localViewHolder.passedTime.setVisibility(View.VISIBLE);
        } else
            localViewHolder.passedTime.setVisibility(View.GONE);

        // Shown on every bind, since the history layout always displays the fan slots area.
        localViewHolder.profileImageContainer.setVisibility(View.VISIBLE);
        int i;
        // A null fan list leaves i at 0 through the else branch, so the loop below hides all three
        // slots.
        if (pledgeInfo.getPledgeFanList() != null) {
            for (i = 0; i < pledgeInfo.getPledgeFanList().size(); i++) {
                // Each fan takes the slot at the same index and loads into it with the default
                // profile drawable as placeholder and error image. Only three slots exist, so this
                // relies on the fan list holding at most three entries.
                localViewHolder.rankings.get(i).container.setVisibility(View.VISIBLE);
                ImageLoader.load(pledgeInfo.getPledgeFanList().get(i).getProfileImageUrl(), R.drawable.img_live_profile_default_01, R.drawable.img_live_profile_default_01, new CircleBorderTransformation(rootView.getContext()), localViewHolder.rankings.get(i).profile);
            }
        } else {
            i = 0;
        }
        // Continues from where the fan loop stopped and hides each leftover slot. For example,
        // with two fans i starts at 2 and only the third slot is hidden; this also clears slots
        // left visible by an earlier item on a recycled view.
        for (; i < localViewHolder.rankings.size(); i++) {
            localViewHolder.rankings.get(i).container.setVisibility(View.GONE);
        }

        // Both listeners are set again on each bind, replacing those of any item the recycled view
        // showed before, so each event carries the item now bound.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (eventBus != null) {
                    eventBus.post(new HistoryEvent(HistoryEvent.HistoryEventType.Click, PledgeListHistoryItem.this));
                }
            }
        });
        rootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public final boolean onLongClick(View v) {
                if (eventBus != null) {
                    eventBus.post(new HistoryEvent(HistoryEvent.HistoryEventType.LongClick, PledgeListHistoryItem.this));
                }
                // Returning true consumes the long press, even when no bus is set, so the click
                // listener does not also fire.
                return true;
            }
        });
    }

    public PledgeListHistoryItem(PledgeInfoView pledgeInfo, EventBus eventBus) {
        this.pledgeInfo = pledgeInfo;
        this.eventBus = eventBus;
    }

    public static class LocalViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.ranking_container1) ViewGroup rankingContainer1;
        @Bind(R.id.ranking_container2) ViewGroup rankingContainer2;
        @Bind(R.id.ranking_container3) ViewGroup rankingContainer3;
        @Bind(R.id.ranking_1_profile) ImageView ranking1Profile;
        @Bind(R.id.ranking_2_profile) ImageView ranking2Profile;
        @Bind(R.id.ranking_3_profile) ImageView ranking3Profile;

        @Bind(R.id.profile_image_container) ViewGroup profileImageContainer;

        @Bind(R.id.period) TextView period;
        @Bind(R.id.pledge_icon) StaticPledgeProgressView pledgeProgressView;
        @Bind(R.id.passed_time) TextView passedTime;

        @Bind(androidx.media.R.id.title) TextView title;
        @Bind(R.id.earned_ruby) TextView earned_ruby;
        @Bind(R.id.goal_ruby) TextView goal_ruby;

        /**
         * Index 0 to 2 maps to ranking containers 1 to 3; bind indexes this list by fan position.
         */
        ArrayList<RankingSlot> rankings;

        public LocalViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            // Built after ButterKnife.bind, so each slot holds the bound views instead of nulls.
            rankings = new ArrayList<>();
            rankings.add(new RankingSlot(rankingContainer1, ranking1Profile));
            rankings.add(new RankingSlot(rankingContainer2, ranking2Profile));
            rankings.add(new RankingSlot(rankingContainer3, ranking3Profile));
        }

        /**
         * Pairs one ranking container with its profile image, so bind can show or hide a slot and
         * load its image by a single index.
         */
        final class RankingSlot {
            ViewGroup container;
            ImageView profile;

            public RankingSlot(ViewGroup container, ImageView profile) {
                this.container = container;
                this.profile = profile;
            }
        }
    }

    /**
     * Posted on the item's EventBus for a click or long click on a history row; subscribers read
     * the type and the item.
     */
    public static final class HistoryEvent {
        public final HistoryEventType type;
        public final PledgeListHistoryItem item;

        /**
         * Private, so only code inside PledgeListHistoryItem creates these events.
         */
        private HistoryEvent(HistoryEventType type, PledgeListHistoryItem item) {
            this.type = type;
            this.item = item;
        }

        @Override
        public final String toString() {
            // Reads the title through item.pledgeInfo, so both must be non-null when the event is
            // printed.
            return "Type:" + this.type.name() + ", name : " + this.item.pledgeInfo.getTitle();
        }

        public enum HistoryEventType {
            Click,
            LongClick
        }
    }
}
