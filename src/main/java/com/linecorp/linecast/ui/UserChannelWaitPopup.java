/*
 * Shows a modal, non-cancelable dialog for a scheduled user broadcast. show() inflates and binds
 * the layout, stores the schedule and displays the dialog, which runs onCreate. onCreate prints
 * the start and end clock range and starts a TimeUpdater toward the schedule's end time, with
 * this popup as its listener. Each onUpdateTime redraws the time relative to the start: it counts down
 * before the start and up after it. The popup closes itself when the timer reports no time left,
 * or when the start button sends the user to the program.
 */
package com.linecorp.linecast.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.text.BidiFormatter;
import androidx.core.text.TextDirectionHeuristicsCompat;
import androidx.fragment.app.FragmentActivity;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.linecorp.linecast.apiclient.p7model.UserScheduleView;
import com.linecorp.linecast.config2.GlobalConfigManager;
import com.linecorp.linecast.log.AppLogger;
import com.linecorp.linecast.p7creator.pk.TimeUpdater;
import com.linecorp.linecast.util.SystemUiHelper;
import com.linecorp.live.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class UserChannelWaitPopup extends Dialog implements TimeUpdater.TimeUpdateListener {

    @Bind(R.id.remain_time)
    TextView remainTime;
    @Bind(R.id.start_btn) Button startBtn;
    @Bind(R.id.schedule_time) TextView scheduleTime;
    @Bind(R.id.popup_desc) TextView popupDesc;

    /**
     * Started in onCreate; stopped by the start button, by onUpdateTime once the remaining time
     * reaches zero, and whenever the window detaches.
     */
    TimeUpdater countdown = new TimeUpdater();

    UserScheduleView schedule;
    Activity activity;

    /**
     * Private so that instances come only from show(), which also assigns schedule before onCreate
     * can read it.
     */
    private UserChannelWaitPopup(@NonNull Activity activity) {
        super(activity, R.style.P7DialogStyle);
        this.activity = activity;
    }

    /**
     * Returns null instead of throwing when the window cannot be added (BadTokenException), so
     * callers must handle a null popup. The layout is inflated with context, while the dialog
     * itself is tied to activity.
     */
    public static UserChannelWaitPopup show(Activity activity, Context context, UserScheduleView schedule) {
        try {
            UserChannelWaitPopup dialog = new UserChannelWaitPopup(activity);
            View view = LayoutInflater.from(context).inflate(R.layout.user_channel_wait_popup, null);

            // The title feature must be requested before setContentView, which is why this comes
            // first.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            SystemUiHelper.syncDialogUi(dialog);
            dialog.setContentView(view);
            // Fills the @Bind fields through the generated view binder; they stay null until this
            // runs.
            ButterKnife.bind(dialog, view);

            // Must be set before show(), because show() triggers onCreate, which reads schedule at
            // once.
            dialog.schedule = schedule;
            dialog.show();

            return dialog;
        } catch (WindowManager.BadTokenException e) {
            AppLogger.logException(e);
            return null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLogger.verbose("init");

        // Offset-corrected current time: the device clock minus the stored offset, the same
        // correction onUpdateTime applies again.
        final long now = System.currentTimeMillis() - GlobalConfigManager.getInstance().timeDiffPref.getCachedValue();
        final Date start = new Date(schedule.getTimeInfo().getStartTime());
        final Date end = new Date(schedule.getTimeInfo().getEndTime());

        BidiFormatter bidiFormatter = BidiFormatter.getInstance();
        // Formatted in the default time zone, then wrapped as left-to-right text so that a range
        // such as 20:00 ~ 21:00 keeps its order in right-to-left locales.
        String timeRange = new SimpleDateFormat("HH:mm", Locale.ENGLISH).format(start) + " ~ " + new SimpleDateFormat
                ("HH:mm", Locale.ENGLISH).format(end);
        scheduleTime.setText(bidiFormatter.unicodeWrap(timeRange, TextDirectionHeuristicsCompat.LTR));

        // The listener must be set before start for ticks to reach onUpdateTime.
        countdown.listener = this;
        // The target passed is the end time, not the start time; the comparison with the start is
        // made inside onUpdateTime.
        countdown.start(now, schedule.getTimeInfo().getEndTime(), GlobalConfigManager.getInstance()
                .timeDiffPref.getCachedValue());

        // Stops the timer before dismissing so that no further tick updates the closed dialog,
        // then opens the program. activity must be a FragmentActivity, or the cast fails.
        startBtn.setOnClickListener(view -> {
            countdown.stop();
            dismiss();
            AppNavigator.playProgramById((FragmentActivity) activity, String.valueOf(schedule.getScheduleId()));
        });
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        countdown.stop();
    }

    @Override
    public final void onUpdateTime(TimeUpdater countdownTimer, long passedTime, long remainingMillis) {

        final Date date = new Date();
        long now = System.currentTimeMillis() - GlobalConfigManager.getInstance().timeDiffPref.getCachedValue();

        // After the start, shows elapsed time with a plus sign. Example: start 10:00:00 and now
        // 11:05:30 give diff 3,930,000 ms, which is one hour, so HH:mm:ss yields +01:05:30; under
        // an hour the format is +mm:ss. The button and description switch to the started wording.
        if (schedule.getTimeInfo().getStartTime() < now) {
            long diff = now - schedule.getTimeInfo().getStartTime();
            date.setTime(diff);

            SimpleDateFormat formatter;
            if (TimeUnit.MILLISECONDS.toHours(diff) > 0) {
                formatter = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
            } else {
                formatter = new SimpleDateFormat("mm:ss", Locale.ENGLISH);
            }
            // GMT makes the formatter print the duration's own hour, minute and second fields
            // instead of shifting them by the local offset.
            formatter.setTimeZone(TimeZone.getTimeZone("GMT"));

            String remainTimeText = "+" + formatter.format(date);
            remainTimeText = String.format(remainTimeText, Locale.ENGLISH);
            SpannableStringBuilder spanBuilder = new SpannableStringBuilder(remainTimeText);
            spanBuilder.setSpan(new ForegroundColorSpan(0xFFFF1E46), 0, spanBuilder.length(), Spannable
                    .SPAN_EXCLUSIVE_EXCLUSIVE);
            remainTime.setText(spanBuilder);

            startBtn.setText(R.string.liveglobal_streamtimepopup_button_start);
            popupDesc.setText(R.string.liveglobal_streamtimepopup_desc_starttime);
        } else {
            date.setTime(schedule.getTimeInfo().getStartTime() - now);

            SimpleDateFormat formatter = new SimpleDateFormat(TimeUnit.MILLISECONDS.toHours(date.getTime()) > 0
                    ? "HH:mm:ss" : "mm:ss", Locale.ENGLISH);
            formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
            SpannableStringBuilder spanBuilder = new SpannableStringBuilder(formatter.format(date));
            spanBuilder.setSpan(new ForegroundColorSpan(0xFF000000), 0, spanBuilder.length(), Spannable
                    .SPAN_EXCLUSIVE_EXCLUSIVE);
            remainTime.setText(spanBuilder);
        }

        // Closes the popup once the timer reports no remaining time, stopping the timer first.
        if (remainingMillis <= 0) {
            countdown.stop();
            dismiss();
        }
    }
}
