/*
 * Shows one ranking event a streamer can choose, with the streamer's rank in it, the event title
 * and its schedule range. bind fills a recycled LocalViewHolder and installs click and long-click
 * listeners. Each listener posts a SelectionEvent carrying this item itself, so a subscriber reads
 * the event back through getRankingEventInfo or the public eventInfo field.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.linecorp.linecast.apiclient.p7model.RankingEventInfoView;
import com.linecorp.linecast.apiclient.p7model.RankingEventStatView;
import com.linecorp.linecast.apiclient.p7model.ServerTime;
import com.linecorp.linecast.ui.common.listing.ItemView;
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewMarker;
import com.linecorp.linecast.util.date.DateFormats;
import com.linecorp.live.R;

import org.greenrobot.eventbus.EventBus;

@RecyclerItemViewMarker(layoutId = R.layout.item_ranking_event_selection, holderClass = RankingEventSelectionItem.LocalViewHolder.class)
public final class RankingEventSelectionItem implements ItemView {

    public RankingEventSelectionItem(@NonNull RankingEventInfoView eventInfo,
                                     @Nullable EventBus eventBus) {
        this.eventInfo = eventInfo;
        this.eventBus = eventBus;
    }

    public static class LocalViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.ranking)
        TextView ranking;

        @Bind(R.id.event_time)
        TextView eventTime;

        @Bind(androidx.media.R.id.title)
        TextView title;

        public LocalViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Pairs the gesture with the row item it came from. Instances are only built through create.
     */
    public static final class SelectionEvent {

        public enum Action {Click, LongClick}

        public final Action action;
        public final RankingEventSelectionItem item;

        private SelectionEvent(Action action, RankingEventSelectionItem item) {
            this.action = action;
            this.item = item;
        }

        protected static SelectionEvent create(Action action, RankingEventSelectionItem item) {
            return new SelectionEvent(action, item);
        }

        @Override
        public final String toString() {
            return String.format("Type:%s, name : %s", action.name(), item.eventInfo.getEventInfo().getTitle());
        }
    }

    public final RankingEventInfoView eventInfo;
    /**
     * May be null; both listeners check it at tap time and post nothing when it is absent.
     */
    final EventBus eventBus;

    @Override
    public final void bind(RecyclerView.ViewHolder holder) {
        LocalViewHolder hld = (LocalViewHolder) holder;
        final View view = hld.itemView;
        final RankingEventStatView eventStat = eventInfo.getStreamerEventStat();
        // A missing stat shows "-" instead of a position, and the result is inserted into the
        // localized rank string.
        final String rankingPosition = eventStat == null ? "-" : eventStat.getRankPositionText();
        final Context context = view.getContext();
        hld.ranking.setText(context.getString(R.string.liveglobal_startstream_desc_streamerrankinfo, rankingPosition));
        hld.title.setText(eventInfo.getEventInfo().getTitle());
        final ServerTime serverTime = eventInfo.getEventInfo().getEventScheduleTimeInfo();
        hld.itemView.getContext();
        // The schedule must be non-null here because both its start and end times are read for the
        // formatted range.
        hld.eventTime.setText(DateFormats.formatRange(serverTime.getStartTime(), serverTime.getEndTime(), true));
        hld.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View _v) {
                if (eventBus != null) {
                    eventBus.post(SelectionEvent.create(SelectionEvent.Action.Click, RankingEventSelectionItem.this));
                }
            }
        });
        hld.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public final boolean onLongClick(View _v) {
                if (eventBus != null) {
                    eventBus.post(SelectionEvent.create(SelectionEvent.Action.LongClick, RankingEventSelectionItem.this));
                }
                // Returning false leaves the long press unconsumed by this listener.
                return false;
            }
        });
    }

    public final RankingEventInfoView getRankingEventInfo() {
        return eventInfo;
    }
}
