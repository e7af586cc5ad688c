/*
 * Page holder that fills one schedule page from a FeaturedScheduleView. It shows a blurred copy of
 * the streamer's profile image as background, a small profile thumbnail, on-air markers, the name
 * and a start-time label. The label starts with today, tomorrow, or a day and month, chosen by
 * comparing the start time with the current time carried in the schedule, and then adds the hour
 * and minute. Tapping the page posts a ScheduleClickEvent.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.text.BidiFormatter;
import androidx.core.text.TextDirectionHeuristicsCompat;

import com.bumptech.glide.Glide;
import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.p7model.FeaturedScheduleView;
import com.linecorp.linecast.network.obs.ImageSize;
import com.linecorp.linecast.ui.common.UiUtil;
import com.linecorp.linecast.ui.common.pager.RecyclePagerAdapter;
import com.linecorp.linecast.util.DisplayUtil;
import com.linecorp.linecast.util.date.TimeFormats;
import com.linecorp.live.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

final class FeaturedScheduleItem$1 extends RecyclePagerAdapter.PageHolder {

    final FeaturedScheduleItem this$0;

    final View val$root;

    FeaturedScheduleItem$1(FeaturedScheduleItem item, View view, View root) {
        super(view);
        this$0 = item;
        this.val$root = root;
    }

    @Override
    public void bind(Object obj) {
        FeaturedScheduleView schedule = (FeaturedScheduleView) obj;
        ImageView background = (ImageView) val$root.findViewById(R.id.background);
        ImageView profileThumbnail = (ImageView) val$root.findViewById(R.id.profileThumbnail);
        ImageView liveIndicator = (ImageView) val$root.findViewById(R.id.live_indicator);
        ImageView liveBadge = (ImageView) val$root.findViewById(R.id.live_badge);
        TextView userName = (TextView) val$root.findViewById(R.id.userName);
        TextView scheduleTime = (TextView) val$root.findViewById(R.id.scheduleTime);
        // The same profile URL is loaded twice: here blurred and sized to a square of screen width
        // for the background, and below as a thumbnail.
        Glide.with(background.getContext())
                .load(schedule.getStreamerView().getProfileImageUrl())
                .asBitmap()
                .transform(new jp.wasabeef.glide.transformations.BlurTransformation(background.getContext(), Glide.get(background.getContext()).getBitmapPool()))
                .override(DisplayUtil.getScreenWidth(), DisplayUtil.getScreenWidth())
                .into(background);
        ImageSize.ProfileS.loadWithDefaults(profileThumbnail, schedule.getStreamerView().getProfileImageUrl(), true);
        // INVISIBLE keeps the markers' space, so the layout does not shift between live and
        // off-air streamers.
        UiUtil.setViewsVisibility(schedule.getStreamerView().isOnAir() ? View.VISIBLE : View.INVISIBLE, liveIndicator,
                liveBadge);
        userName.setText(schedule.getStreamerView().getName());
        // The reference time comes from the schedule's time info, not the device clock, so today
        // and tomorrow are judged against that value.
        long currentTime = schedule.getTimeInfo().getCurrentTime();
        final long scheduleStartTime = schedule.getTimeInfo().getStartTime();
        BidiFormatter bidiFormatter = BidiFormatter.getInstance();
        StringBuilder bidiScheduleTime = new StringBuilder();
        // A fixed numeric pattern with an English locale gives comparable day keys. Both times are
        // formatted in the device's default time zone.
        SimpleDateFormat localDateTimeFormatter = new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH);
        String scheduleDay = localDateTimeFormatter.format(new Date(scheduleStartTime));
        String scheduleDayWeb = localDateTimeFormatter.format(new Date(currentTime));
        // Equal day keys mean the show starts on the same calendar day as the reference time.
        if (scheduleDayWeb.equals(scheduleDay)) {
            bidiScheduleTime.append(LineCastApp.getInstance().getResources()
                    .getString(R.string.liveglobal_channelprofilepopup_desc_today));
        } else {
            // Otherwise TimeFormats decides whether the start falls on the following day. Any
            // other day, earlier or later, shows the day and month.
            if (TimeFormats.isOnNextDay(scheduleStartTime, currentTime)) {
                bidiScheduleTime.append(LineCastApp.getInstance().getResources()
                        .getString(R.string.liveglobal_channelprofilepopup_desc_tomorrow));
            } else {
                String formatScheduleStartEndDate = TimeFormats.formatDayAndMonth(scheduleStartTime);
                bidiScheduleTime.append(formatScheduleStartEndDate);
            }
        }
        // A space separates the day part from the time, giving for example the today string, a
        // space, then the hour and minute.
        bidiScheduleTime.append(" ");
        // Wrapping forces left-to-right direction on the time, so its digits and separators keep
        // their order inside right-to-left text.
        bidiScheduleTime.append(bidiFormatter
                .unicodeWrap(TimeFormats.formatHourMinute(scheduleStartTime), TextDirectionHeuristicsCompat.LTR));

        scheduleTime.setText(bidiScheduleTime.toString());

        // Set on every bind, so the click reports the schedule now shown.
        val$root.setOnClickListener(new FeaturedScheduleItem$1$1(this, schedule));
    }
}
