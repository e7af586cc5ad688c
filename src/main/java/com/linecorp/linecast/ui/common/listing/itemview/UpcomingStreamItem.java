/*
 * Shows one scheduled upcoming stream as a list row: a day and time label, the schedule title, the
 * streamer's profile image and name, and a follow toggle. The constructor unpacks the schedule
 * into its streamer-and-following record, time info and streamer, stopping at the first null. It
 * also records the streamer's follow state in the app data store. bind fills the holder with the
 * same null guards. A row tap posts a Click event with the schedule, and a checked follow tap
 * posts a Follow event; both log to the event tracker only when trackingEnabled is set.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.text.BidiFormatter;
import androidx.core.text.TextDirectionHeuristicsCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.p7model.ProgramScheduleFollowingView;
import com.linecorp.linecast.apiclient.p7model.ServerTime;
import com.linecorp.linecast.apiclient.p7model.StreamerAndFollowingView;
import com.linecorp.linecast.apiclient.p7model.StreamerTinyView;
import com.linecorp.linecast.network.obs.ImageSize;
import com.linecorp.linecast.ui.common.FollowButtonController;
import com.linecorp.linecast.ui.common.component.FollowCheckBox;
import com.linecorp.linecast.ui.common.listing.ItemView;
import com.linecorp.linecast.ui.common.listing.PageCursor;
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewMarker;
import com.linecorp.linecast.util.date.TimeFormats;
import com.linecorp.live.R;

import org.greenrobot.eventbus.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;

@RecyclerItemViewMarker(layoutId = R.layout.item_upcoming_stream, holderClass = UpcomingStreamItem.LocalViewHolder.class)
public final class UpcomingStreamItem implements ItemView{
    //----------------------------------------------------------------
    // 1. p7 model
    //----------------------------------------------------------------
    ProgramScheduleFollowingView schedule;
    private StreamerAndFollowingView streamerAndFollowing;
    private ServerTime serverTime;
    StreamerTinyView streamer;
    EventBus eventBus;

    //----------------------------------------------------------------
    // 2. Logic
    //----------------------------------------------------------------
    boolean trackingEnabled = false;

    /**
     * Rebuilt on every bind for the current follow button and streamer id; the follow click
     * listener reads whichever controller the latest bind created.
     */
    FollowButtonController followController;

    // 1. next stream binder
    private TimeFormats timeFormatter;

    /**
     * Forwarded unchanged into Click events; it may be null.
     */
    @Nullable
    PageCursor listener;

    public UpcomingStreamItem(ProgramScheduleFollowingView schedule, boolean trackingEnabled,
                              EventBus eventBus) {
        this.eventBus = eventBus;
        timeFormatter = new TimeFormats();

        this.schedule = schedule;
        this.trackingEnabled = trackingEnabled;

        // Each lookup depends on the one before: a null schedule leaves streamerAndFollowing,
        // serverTime and streamer all null.
        if(schedule != null) {
            this.streamerAndFollowing = schedule.getStreamerAndFollowing();
            this.serverTime = schedule.getTimeInfo();
        }
        if(streamerAndFollowing != null) {
            streamer = streamerAndFollowing.getStreamer();
        }
        if(streamerAndFollowing != null && streamer != null) {
            // Stores the streamer's following status in the data store under the streamer id.
            LineCastApp.getDataStore().setFlag(streamer.getId(), streamerAndFollowing.isFollowing());
        }
    }

    public static final class UpcomingStreamEvent {

        public enum UpcomingActionType {
            Click,
            Follow
        }

        public final UpcomingActionType type;
        public final ProgramScheduleFollowingView schedule;
        /**
         * Null for Follow events, which also carry a null schedule.
         */
        @Nullable public final PageCursor listener;

        private UpcomingStreamEvent(UpcomingActionType type,
                                    ProgramScheduleFollowingView schedule,
                                    @Nullable PageCursor listener) {
            this.type = type;
            this.schedule = schedule;
            this.listener = listener;
        }

        protected static UpcomingStreamEvent create(
                UpcomingActionType type,
                ProgramScheduleFollowingView schedule,
                @Nullable PageCursor listener) {

            return new UpcomingStreamEvent(type, schedule, listener);
        }

        @Override
        public final String toString() {
            return String.format("Type:" + type.name());
        }
    }

    @Override
    public final void bind(RecyclerView.ViewHolder holder) {
        LocalViewHolder viewHolder = (LocalViewHolder) holder;

        // Without time info the time view is not touched, so it keeps whatever text it already
        // had.
        if (serverTime != null) {
            TextView time = viewHolder.time;
            long currentTime = this.serverTime.getCurrentTime();
            long startTime = this.serverTime.getStartTime();
            long endTime = this.serverTime.getEndTime();
            BidiFormatter bidiFormatter = BidiFormatter.getInstance();
            StringBuilder builder = new StringBuilder();
            // The yy/MM/dd strings are used only to compare the calendar days of start and current
            // time in the device's default time zone.
            SimpleDateFormat format = new SimpleDateFormat("yy/MM/dd");
            String startDate = format.format(new Date(startTime));
            String currentDate = format.format(new Date(currentTime));

            // day label: now, today, tomorrow or the start date
            String dayLabel;
            // Both bounds are inclusive, and this check runs first, so a stream running today
            // shows "now" rather than "today". Example: with current time 08:00, start 10:00 and
            // end 11:00 on the same day, the test fails, the day strings match, and the today
            // label is used.
            if (startTime <= currentTime && currentTime <= endTime) {
                dayLabel = LineCastApp.getInstance().getResources()
                        .getString(R.string.liveglobal_channelprofilepopup_desc_now);
            } else if (currentDate.equals(startDate)) {
                dayLabel = LineCastApp.getInstance().getResources()
                        .getString(R.string.liveglobal_channelprofilepopup_desc_today);
            } else if (TimeFormats.isOnNextDay(startTime, currentTime)) {
                dayLabel = LineCastApp.getInstance().getResources()
                        .getString(R.string.liveglobal_channelprofilepopup_desc_tomorrow);
            } else {
                dayLabel = TimeFormats.formatDayAndMonth(startTime);
            }

            // Builds the label, three spaces, then the "start - end" hour range wrapped as
            // left-to-right text so it keeps its order in right-to-left locales.
            time.setText(builder.append(dayLabel).append("   ")
                    .append(bidiFormatter.unicodeWrap(TimeFormats.formatHourMinute(startTime) + " - "
                            + TimeFormats.formatHourMinute(endTime), TextDirectionHeuristicsCompat.LTR)).toString());
        }
        // A null schedule leaves the title unset and attaches no row click listener.
        if (schedule != null) {
            viewHolder.streamerTitle.setText(schedule.getTitle());
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    eventBus.post(UpcomingStreamEvent.create(
                            UpcomingStreamEvent.UpcomingActionType.Click,
                            schedule,
                            listener
                    ));
                    // The tracker entry needs a streamer id, so it is skipped when the streamer is
                    // null even if tracking is on.
                    if (trackingEnabled && streamer != null) {
                        LineCastApp.getEventTracker()
                                .logActionWithAndroidPairs("ChannelPage", "UpcomingStreamer_Click", null,
                                        new Pair<Integer, String>(2, streamer.getId()));
                    }
                }
            });
        }

        if(streamer != null) {
            ImageSize.ProfileS.load(viewHolder.ivStreamThumbnail, streamer.getProfileImageUrl(), true);

            followController = new FollowButtonController(viewHolder.followButton, streamer.getId());

            viewHolder.streamerName.setText(streamer.getName());

            // The follow button is hidden when the streamer is the signed-in user, so no user can
            // follow themselves.
            if (LineCastApp.isCurrentUser(streamer.getId())) { // hide follow button if current user
                viewHolder.followButton.setVisibility(View.GONE);
            } else {
                viewHolder.followButton.setVisibility(View.VISIBLE);
                viewHolder.followButton.setClickable(true);

                // The initial checked state is taken from the streamer id.
                viewHolder.followButton.setCheckedByUserId(streamer.getId());
                viewHolder.followButton.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.live_btn_ic_follow, 0, 0, 0);

                viewHolder.followButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The branch depends on the button's checked state at click time. When
                        // checked, the controller toggles the follow, a Follow event is posted and
                        // the action may be logged. When unchecked, the controller only unfollows,
                        // with no event or log.
                        if (viewHolder.followButton.isChecked()) {
                            followController.toggleFollow();
                            eventBus.post(UpcomingStreamEvent.create(
                                    UpcomingStreamEvent.UpcomingActionType.Follow,
                                    null,
                                    null
                            ));
                            if (trackingEnabled) {
                                LineCastApp.getEventTracker()
                                        .logActionWithAndroidPairs("ChannelPage", "Follow_Click", "UpcomingStreamer",
                                                new Pair<Integer, String>(2, streamer.getId()));
                            }
                        } else {
                            followController.unfollow();
                        }
                    }
                });
            }

        }
    }

    /**
     * Fields are package-private so the generated binder in the same package can assign them, and
     * bind reads them directly.
     */
    public static class LocalViewHolder extends RecyclerView.ViewHolder {
        // 1. next stream binder
        @Bind(R.id.iv_stream_thumbnail)
        ImageView ivStreamThumbnail;
        @Bind(R.id.streamer_name) TextView streamerName;
        @Bind(R.id.streamer_title) TextView streamerTitle;
        @Bind(R.id.follow_image)
        FollowCheckBox followButton;
        @Bind(R.id.time_text) TextView time;

        public LocalViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
