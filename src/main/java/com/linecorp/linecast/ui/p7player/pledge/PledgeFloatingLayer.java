/*
 * A pledge progress gauge drawn from numbered frame images. bindPledge takes each pledge update:
 * the first draws the gauge directly and creates a CountAnimator for the percentage text, and
 * later ones animate that text toward the new value. The animator's listener feeds every counted
 * value to applyProgress, which moves both frame gauges. When the value rises to 100, a one-shot
 * clear animation plays and a COMPLETED event is posted to the default EventBus; its coroutines
 * are children of one supervisor job, cancelled on detach.
 */
package com.linecorp.linecast.ui.p7player.pledge;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.linecorp.linecast.ViewIds;
import com.linecorp.linecast.apiclient.p7model.PledgeInfoView;
import com.linecorp.linecast.apiclient.p7model.enums.PledgeStatus;
import com.linecorp.linecast.ui.common.CountAnimator;
import com.linecorp.linecast.util.NumberUtil;
import com.linecorp.linecast.util.ApngHelper;
import com.linecorp.linecast.util.apnghelper.IApngPlayer;
import com.linecorp.linecast.widget.FrameProgressView;
import com.linecorp.live.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;
import kotlinx.coroutines.SupervisorKt;

import org.greenrobot.eventbus.EventBus;

public class PledgeFloatingLayer extends FrameLayout {
    @Bind(R.id.pledge_background)
    ImageView background;
    @Bind(R.id.pledge_progress)
    FrameProgressView progress;
    @Bind(R.id.pledge_progress_timeover)
    FrameProgressView progressTimerOver;
    @Bind(R.id.pledge_effect_completed)
    ImageView pledgeEffectCompleted;
    @Bind(R.id.pledge_percentage)
    TextView percentage;

    /**
     * Value seen by the previous applyProgress call, so a rise to 100 can be told apart from
     * staying at 100.
     */
    private int lastProgressValue;
    private boolean backgroundSet = false;
    /**
     * A SupervisorJob keeps one failed child from cancelling the others; only its children are
     * cancelled on detach, so the job stays usable if the view is attached again.
     */
    private Job job = SupervisorKt.SupervisorJob(null);

    public PledgeFloatingLayer(@NonNull Context context) {
        super(context);
        init(context, null, 0, 0);
    }

    public PledgeFloatingLayer(@NonNull Context context, @Nullable AttributeSet set) {
        super(context, set);
        init(context, set, 0, 0);
    }

    public PledgeFloatingLayer(@NonNull Context context, @Nullable AttributeSet set, int defStyleAttr) {
        super(context, set, defStyleAttr);
        init(context, set, defStyleAttr, 0);
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    public PledgeFloatingLayer(Context context, AttributeSet set, int defStyleAttr, int defStyleRes) {
        super(context, set, defStyleAttr, defStyleRes);
        init(context, set, defStyleAttr, defStyleRes);
    }

    public void setLastProgressValue(int lastValue) {
        this.lastProgressValue = lastValue;
    }

    /**
     * Once true, playClearEffect does nothing; bindPledge sets it when the first value is already
     * 100 or more, so a pledge shown complete from the start plays no effect.
     */
    public boolean effectPlayed = false;

    public void setEffectPlayed(boolean effectPlayed) {
        this.effectPlayed = effectPlayed;
    }

    private void playClearEffect() {
        if (this.effectPlayed) return;
        effectPlayed = true;
        // Loads the clear animation into pledgeEffectCompleted on the main dispatcher; when the
        // listener's onFrame fires, the view is hidden and the completion event is posted.
        ApngHelper.INSTANCE.launchFromUrl(
                CoroutineScopeKt.CoroutineScope(Dispatchers.getMain().plus(job)),
                "PledgeFloatingLayer",
                getContext(),
                "gauge_clear.png",
                pledgeEffectCompleted,
                new IApngPlayer.NoOpApngAnimationListener() {
                    @Override
                    public void onFrame(Drawable drawable) {
                        if (pledgeEffectCompleted != null) pledgeEffectCompleted.setVisibility(View.GONE);
                        EventBus.getDefault().post(new PledgeEffectEvent(PledgeEffectEvent.EffectType.COMPLETED));
                    }
                }
        );

        // Made visible right after launch so the animation shows until the listener hides it.
        pledgeEffectCompleted.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        JobKt.cancelChildren(job, (java.util.concurrent.CancellationException) null);
    }

    private void init(Context context, AttributeSet set, int defStyleAttr, int defStyleRes) {
        // Index 0 of the styled attributes may name a replacement layout; without it
        // view_pledge_floating_layer is inflated into this view.
        TypedArray array = context.obtainStyledAttributes(set, ViewIds.StyleableAttrs.PledgeFloatingLayer, defStyleAttr, defStyleRes);
        if (array == null) return;
        View wrapper = LayoutInflater.from(context).inflate(array.getResourceId(0, R.layout.view_pledge_floating_layer), this);
        // Binding must come before loadGaugeFrames, which calls setPaths on the bound gauge views.
        ButterKnife.bind(this, wrapper);
        array.recycle();
        loadGaugeFrames();
    }

    /**
     * The time-over gauge has no frame for 100%.
     */
    private void loadGaugeFrames() {
        List<String> progressPaths = new ArrayList<>();
        List<String> progressTimeOverPaths = new ArrayList<>();
        // Builds 101 normal frames for 0 to 100 and 100 time-over frames for 0 to 99; e.g. i = 42
        // gives gauge/gauge_00042.png.
        for (int i=0; i<=100; i++) {
            progressPaths.add("gauge/gauge_" + String.format(Locale.ENGLISH, "%05d", i) + ".png");
            if (i != 100) progressTimeOverPaths.add("gauge_timeover/gauge_timeover_" + String.format(Locale.ENGLISH, "%05d", i) + ".png");
        }
        this.progress.setPaths(progressPaths);
        this.progressTimerOver.setPaths(progressTimeOverPaths);
    }

    private final CountAnimator.CountListener progressListener = new CountAnimator.CountListener() {
        @Override
        public void onCountChanged(long count) {
            applyProgress((int) count);
        }
    };

    private void applyProgress(final int currentValue) {
        if (!backgroundSet && currentValue > 0) {
            Drawable drawable = getResources().getDrawable(R.drawable.bg_gauge_player2);
            this.background.setImageDrawable(drawable);
        }

        // Values above 100 are clamped for drawing, so 130 draws frame 100, but the raw 130 is
        // what the effect check and lastProgressValue see; the time-over gauge is not set to 100
        // because it has no such frame.
        final int newValue = Math.min(100, currentValue);
        this.progress.setProgress(newValue);
        if (newValue != 100)
            this.progressTimerOver.setProgress(newValue);
        if (currentValue >= 100 && currentValue > this.lastProgressValue) {
            // Posting to the main looper defers the effect to a later main-thread message instead
            // of running it inside this update.
            new Handler(Looper.getMainLooper()).post(this::playClearEffect);
        }
        this.lastProgressValue = currentValue;
    }

    public int getPercent() {
        return this.progress.getProgress();
    }

    private final CountAnimator.CountFormatter formatter = new CountAnimator.CountFormatter() {
        @Override
        public Long parse(String str) {
            // Reads text like "45%" by dropping the last character and parsing "45"; empty text
            // counts as 0. format does the reverse, turning 45 into "45%".
            if (TextUtils.isEmpty(str))
                return 0L;
            else
                return NumberUtil.parseCount(str.substring(0, str.length() - 1));
        }

        @Override
        public String format(long value) {
            return value + "%";
        }
    };

    private CountAnimator counter;

    /**
     * Returns false for null; otherwise returns whether the gauge shown before this call differs
     * from the new gauge value.
     */
    public final boolean bindPledge(@Nullable PledgeInfoView pledge) {
        if (pledge == null) {
            return false;
        }

        int oldValue = getPercent();
        int newValue = pledge.getGauge();

        // A failed pledge shows the time-over gauge with grey text; otherwise the normal gauge
        // shows, with red text only when the current amount is above zero.
        if (pledge.getStatus() == PledgeStatus.FAILED) {
            this.progress.setAlpha(0.f);
            this.progressTimerOver.setAlpha(1.f);
            this.percentage.setTextColor(getResources().getColor(R.color.grey30));
        } else {
            this.progress.setAlpha(1.f);
            this.progressTimerOver.setAlpha(0.f);
            if (pledge.getCurrentAmount() > 0) {
                this.percentage.setTextColor(getResources().getColor(R.color.red_04));
            } else {
                this.percentage.setTextColor(getResources().getColor(R.color.grey30));
            }
        }

        // With no counter yet the value is drawn at once; a failed pledge creates no counter, so
        // its next bind also draws directly instead of animating.
        if (this.counter == null) {
            if (newValue >= 100) effectPlayed = true;
            applyProgress(newValue);
            this.percentage.setText(formatter.format(newValue));

            if (pledge.getStatus() == PledgeStatus.FAILED) {
                // Not counting when status is 'fail'
            } else {
                // Animates the percentage text over 1000 ms at 30 fps with linear timing, and each
                // counted value reaches applyProgress through progressListener.
                final CountAnimator counter = new CountAnimator(this.percentage, 1000L, true, formatter);
                this.counter = counter;
                counter.listener = this.progressListener;
                counter.interpolator = new LinearInterpolator();
                counter.fps = 30;
            }
        } else {
            counter.animateTo(newValue);
        }

        return oldValue != newValue;
    }

    public static final class PledgeEffectEvent {
        public static final class EffectType {
            public static final int COMPLETED = 1;
        }

        public final int type;
        private PledgeEffectEvent(int type) {
            this.type = type;
        }
    }
}
