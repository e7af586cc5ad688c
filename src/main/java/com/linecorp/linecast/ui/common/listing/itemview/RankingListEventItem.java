/*
 * Shows one ranking event as a list row. bind always loads the event's big banner image. It shows
 * the title and the scheduled start to end range only when showSchedule is set, and hides both
 * views otherwise. Tapping the row posts an EventClickEvent with the event and the current label
 * to the EventBus, if one was given. label and showSchedule are public fields the caller sets
 * after construction; the constructor takes only the event and the bus.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.linecorp.linecast.apiclient.p7model.RankingEventTinyInfoView;
import com.linecorp.linecast.apiclient.p7model.ServerTime;
import com.linecorp.linecast.ui.common.listing.ItemView;
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewMarker;
import com.linecorp.linecast.util.date.DateFormats;
import com.linecorp.linecast.util.image.ImageLoader;
import com.linecorp.live.R;

import org.greenrobot.eventbus.EventBus;

@RecyclerItemViewMarker(
        layoutId = R.layout.item_ranking_list_event,
        holderClass = RankingListEventItem.LocalViewHolder.class
)
public final class RankingListEventItem implements ItemView {

    RankingEventTinyInfoView eventInfo;
    /**
     * Passes through to the click event unchanged. It may still be null if the caller never set
     * it.
     */
    public String label;
    /**
     * Defaults to false, which hides the title and time views.
     */
    public boolean showSchedule;
    EventBus eventBus;

    public RankingListEventItem(RankingEventTinyInfoView eventInfo, EventBus eventBus) {
        this.eventInfo = eventInfo;
        this.eventBus = eventBus;
    }

    @Override
    public final void bind(RecyclerView.ViewHolder vh) {
        LocalViewHolder holder = (LocalViewHolder) vh;

        // Loads the big banner into a Glide drawable target for the image view, with the default
        // live banner drawable as the fallback resource.
        ImageLoader.loadAnimated(holder.itemView.getContext(), eventInfo.getBigBannerImageUrl(), R.drawable.img_live_banner_default, new com.bumptech.glide.request.target.GlideDrawableImageViewTarget(holder.eventImageView), false);

        if (showSchedule) {
            holder.titleView.setText(eventInfo.getTitle());
            // The schedule is read only on this branch, so rows with showSchedule off never touch
            // the time info.
            ServerTime time = eventInfo.getEventScheduleTimeInfo();
            holder.timeView.setText(DateFormats.formatRange(
                    time.getStartTime(),
                    time.getEndTime(),
                    false));
            holder.titleView.setVisibility(View.VISIBLE);
            holder.timeView.setVisibility(View.VISIBLE);
        } else {
            holder.titleView.setVisibility(View.GONE);
            holder.timeView.setVisibility(View.GONE);
        }

        // The listener reads label when the click happens, so a label changed after bind is the
        // one sent.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (eventBus != null) {
                    eventBus.post(new EventClickEvent(eventInfo, label));
                }
            }
        });
    }

    public static class LocalViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.event_image)
        ImageView eventImageView;

        @Bind(R.id.event_title)
        TextView titleView;

        @Bind(R.id.event_time)
        TextView timeView;

        public LocalViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * The event bus payload for a tap on an event row, holding the event and its label.
     */
    public final static class EventClickEvent {
        public final RankingEventTinyInfoView eventInfo;
        public String label;

        public EventClickEvent(RankingEventTinyInfoView eventInfo, String label) {
            this.eventInfo = eventInfo;
            this.label = label;
        }

    }
}
