/*
 * Fills a recycled row with one ongoing pledge and keeps its countdown current. A full bind fills
 * the date range, progress view, title, earned and goal amounts and remaining time. It also hides
 * the profile container and title arrow, and records the pledge id and the item on the holder. A
 * later bind of the same item on the same holder only refreshes the remaining-time text. Long
 * presses on the row are posted to the EventBus as OngoingEvent objects that carry this item,
 * unless the bus is null.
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
import com.linecorp.linecast.config2.GlobalConfigManager;
import com.linecorp.linecast.ui.common.listing.ItemView;
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewMarker;
import com.linecorp.linecast.ui.p7player.pledge.StaticPledgeProgressView;
import com.linecorp.linecast.util.CountFormatter;
import com.linecorp.linecast.util.TimeFormatUtils;
import com.linecorp.linecast.util.date.DateFormats;
import com.linecorp.live.R;

import org.greenrobot.eventbus.EventBus;

import java.util.Date;

@RecyclerItemViewMarker(layoutId = R.layout.item_pledge_ongoing, holderClass = PledgeListOngoingItem.LocalViewHolder.class)
public final class PledgeListOngoingItem implements ItemView {
    /**
     * May be null; the long-press listener checks it before posting.
     */
    EventBus eventBus;

    /**
     * Public so that an OngoingEvent receiver and toString can read the pledge from the item.
     */
    public PledgeInfoView pledgeInfo;

    @Override
    public final void bind(RecyclerView.ViewHolder holder) {
        LocalViewHolder localViewHolder = (LocalViewHolder) holder;

        // Read before the shortcut check because both the short and the full path need it for
        // getRemainTime.
        long serverTime = GlobalConfigManager.getInstance().getServerTime2();

        // The same item is already bound: only the remaining time needs refreshing.
        if (localViewHolder.boundItem == this && localViewHolder.pledgeId != null && localViewHolder.pledgeId == pledgeInfo.getPledgeId()) {
            // Only the countdown changes between binds of the same item, so the full rebind is
            // skipped.
            localViewHolder.remainTime.setText(TimeFormatUtils.formatDurationOptions(pledgeInfo.getRemainTime(serverTime), true));
            // Ends the short path; date range, amounts and listener stay as the earlier full bind
            // left them.
            return;
        }

        // Recorded before the views are filled, so the next bind of this same item on this holder
        // takes the short path and only refreshes remainTime.
        localViewHolder.pledgeId = pledgeInfo.getPledgeId();
        localViewHolder.boundItem = this;
        View rootView = localViewHolder.itemView;
        // Ongoing rows always hide the profile container, which the history row shows.
        localViewHolder.profileImageContainer.setVisibility(View.GONE);

        rootView.getContext();
        String startTime = DateFormats.monthDayTimeFormat().format(new Date(pledgeInfo.getPledgeTimeInfo().getStartTime()));
        rootView.getContext();
        String endTime = DateFormats.monthDayTimeFormat().format(new Date(pledgeInfo.getPledgeTimeInfo().getEndTime()));
        BidiFormatter bidiFormatter = BidiFormatter.getInstance();
        localViewHolder.period.setText(bidiFormatter.unicodeWrap(startTime + " ~ " + endTime));
        localViewHolder.pledgeProgressView.setPledgeInfo(pledgeInfo);
        localViewHolder.title.setText(pledgeInfo.getTitle());
        // The title arrow is hidden on each full bind, so a recycled view never keeps it visible.
        localViewHolder.titleArrow.setVisibility(View.GONE);
        localViewHolder.earned_ruby.setText(CountFormatter.formatCount(pledgeInfo.getCurrentAmount()));
        localViewHolder.goal_ruby.setText(CountFormatter.formatCount(pledgeInfo.getTargetAmount()));

        // Same remaining-time text as the short path, so the row looks the same whichever path
        // ran.
        localViewHolder.remainTime.setText(TimeFormatUtils.formatDurationOptions(pledgeInfo.getRemainTime(serverTime), true));

        // Made visible only on a full bind; the short path relies on this earlier setting.
        localViewHolder.remainTime.setVisibility(View.VISIBLE);

        // Only a long-press listener is set; ongoing rows post no click events. It is set on full
        // binds only, since the item does not change on the short path.
        rootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public final boolean onLongClick(View v) {
                if (eventBus != null) {
                    eventBus.post(new OngoingEvent(OngoingEvent.OngoingEventType.LongClick, PledgeListOngoingItem.this));
                }
                // Returns true even with no bus, so the long press is always consumed.
                return true;
            }
        });
    }

    public PledgeListOngoingItem(PledgeInfoView pledgeInfo, EventBus eventBus) {
        this.pledgeInfo = pledgeInfo;
        this.eventBus = eventBus;
    }

    public static class LocalViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.profile_image_container) ViewGroup profileImageContainer;

        @Bind(R.id.period) TextView period;
        @Bind(R.id.pledge_icon) StaticPledgeProgressView pledgeProgressView;
        @Bind(R.id.remain_time) TextView remainTime;

        @Bind(androidx.media.R.id.title) TextView title;
        @Bind(R.id.title_arrow) ImageView titleArrow;
        @Bind(R.id.earned_ruby) TextView earned_ruby;
        @Bind(R.id.goal_ruby) TextView goal_ruby;

        /**
         * A boxed Long so null can mean the holder has not yet had a full bind.
         */
        Long pledgeId = null;

        /**
         * Null until the first full bind; afterwards the item last fully bound to this holder.
         */
        PledgeListOngoingItem boundItem = null;

        /**
         * pledgeId and boundItem start null, so the first bind on a new holder always takes the
         * full path.
         */
        public LocalViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Posted on the item's EventBus for a long press on an ongoing row; it carries the item that
     * was pressed.
     */
    public static final class OngoingEvent {
        public final OngoingEventType type;
        public final PledgeListOngoingItem item;

        private OngoingEvent(OngoingEventType type, PledgeListOngoingItem item) {
            this.type = type;
            this.item = item;
        }

        @Override
        public final String toString() {
            // Reads the title through item.pledgeInfo, so both must be non-null when the event is
            // printed.
            return "Type:" + this.type.name() + ", name : " + this.item.pledgeInfo.getTitle();
        }

        /**
         * LongClick is the only event type, matching the single listener that bind attaches.
         */
        public enum OngoingEventType {
            LongClick
        }
    }
}
