/*
 * Shows a finished ranking event as a list row. bind loads the small banner and always sets the
 * title and the scheduled time range. The winner's name, thumbnail and frame are shown only when
 * the event has a ranking winner. The thumbnail is loaded in one of two ways, depending on whether
 * the profile image reference looks like a web address. Tapping the row posts a
 * FinishedEventClickEvent carrying the event and the caller-set label to the EventBus, if one was
 * given.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.linecorp.linecast.apiclient.p7model.RankingEventTinyInfoView;
import com.linecorp.linecast.apiclient.p7model.ServerTime;
import com.linecorp.linecast.apiclient.p7model.StreamerTinyView;
import com.linecorp.linecast.network.obs.ImageSize;
import com.linecorp.linecast.ui.common.listing.ItemView;
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewMarker;
import com.linecorp.linecast.util.date.DateFormats;
import com.linecorp.linecast.util.image.CircleBorderTransformation;
import com.linecorp.linecast.util.image.ImageLoader;
import com.linecorp.live.R;

import jp.quatenex.common.android.notice.NoticeSdk;

import org.greenrobot.eventbus.EventBus;

@RecyclerItemViewMarker(
        layoutId = R.layout.item_ranking_list_finished_event,
        holderClass = RankingListFinishedEventItem.LocalViewHolder.class
)
public final class RankingListFinishedEventItem implements ItemView {

    RankingEventTinyInfoView eventInfo;
    /**
     * Set by the caller after construction and forwarded with each click event.
     */
    public String label;
    EventBus eventBus;

    public RankingListFinishedEventItem(RankingEventTinyInfoView eventInfo, EventBus eventBus) {
        this.eventInfo = eventInfo;
        this.eventBus = eventBus;
    }

    @Override
    public final void bind(RecyclerView.ViewHolder vh) {
        LocalViewHolder holder = (LocalViewHolder) vh;

        // Uses the small banner here, where the upcoming event row uses the big one, with the same
        // default drawable.
        ImageLoader.loadAnimated(holder.itemView.getContext(), eventInfo.getSmallBannerImageUrl(), R.drawable.img_live_banner_default, new com.bumptech.glide.request.target.GlideDrawableImageViewTarget(holder.eventImageView), false);

        holder.titleView.setText(eventInfo.getTitle());
        // The time info is read without a null check, so every finished event must carry a
        // schedule.
        ServerTime time = eventInfo.getEventScheduleTimeInfo();
        holder.timeView.setText(DateFormats.formatRange(
                time.getStartTime(),
                time.getEndTime(),
                false));

        StreamerTinyView streamerTinyView = eventInfo.getRankingWinner();
        // With no winner, the name, thumbnail and frame are all hidden together so no stale winner
        // from a reused row stays visible.
        if (streamerTinyView != null) {
            holder.userView.setText(streamerTinyView.getName());
            holder.userView.setVisibility(View.VISIBLE);
            holder.winnerThumbnail.setVisibility(View.VISIBLE);
            holder.winnerFrame.setVisibility(View.VISIBLE);

            String profileImageUrl = streamerTinyView.getProfileImageUrl();
            // Non-URL image references go through the loader with a circular border
            if (!TextUtils.isEmpty(profileImageUrl) && !Patterns.WEB_URL.matcher(profileImageUrl).matches()) {
                // Goes through ImageLoader with ProfileM's placeholder and error resources and a
                // circular border built from NoticeSdk's context.
                ImageLoader.load(profileImageUrl, ImageSize.ProfileM.placeholderRes, ImageSize.ProfileM.errorRes, new CircleBorderTransformation(NoticeSdk.getContext()), holder.winnerThumbnail);
            } else {
                // Empty references and strings that match Patterns.WEB_URL take this path. For
                // example, an empty string fails the first test of the condition above and ends
                // here.
                ImageSize.ProfileM.loadWithDefaults(holder.winnerThumbnail, profileImageUrl, true);
            }

        } else {
            holder.userView.setVisibility(View.GONE);
            holder.winnerThumbnail.setVisibility(View.GONE);
            holder.winnerFrame.setVisibility(View.GONE);
        }

        // label is read when the click happens, not when bind runs.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (eventBus != null) {
                    eventBus.post(new FinishedEventClickEvent(eventInfo, label));
                }
            }
        });
    }

    public static class LocalViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.imageview)
        ImageView eventImageView;

        /**
         * Bound from androidx.media.R IDs, matching the lookups in this holder's view binder.
         */
        @Bind(androidx.media.R.id.title)
        TextView titleView;

        @Bind(androidx.media.R.id.time)
        TextView timeView;

        @Bind(R.id.winner_name)
        TextView userView;

        @Bind(R.id.winner_thumbnail)
        ImageView winnerThumbnail;

        @Bind(R.id.winner_frame)
        ImageView winnerFrame;

        public LocalViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * The event bus payload for a tap on a finished event row, holding the event and its label.
     */
    public final static class FinishedEventClickEvent {
        public final RankingEventTinyInfoView eventInfo;
        public String label;

        public FinishedEventClickEvent(RankingEventTinyInfoView eventInfo, String label) {
            this.eventInfo = eventInfo;
            this.label = label;
        }

    }
}
