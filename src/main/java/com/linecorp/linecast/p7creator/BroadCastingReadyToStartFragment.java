/*
 * Shows a countdown to a scheduled broadcast start and tells the host activity when to preview and
 * when to play. onResume calls init, which starts a java.util.Timer ticking once a second. Each
 * tick is posted through a main-looper Handler to onUpdateTime, which writes the remaining mm:ss
 * and sends "play" once the time reaches zero. onPause cancels the timer and sets it to null, and
 * onUpdateTime treats null as paused. Events reach the host through ReadyToStartListener, which
 * onAttach requires the host Context to implement.
 */
package com.linecorp.linecast.p7creator;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.linecorp.linecast.apiclient.p7model.CheckScheduleView;
import com.linecorp.linecast.config2.GlobalConfigManager;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.live.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class BroadCastingReadyToStartFragment extends BaseFragment {
    /**
     * The tag is BroadCastingMenuFragment's simple name, so log lines from this class carry that
     * name.
     */
    public static final String TAG = BroadCastingMenuFragment.class.getSimpleName();
    /**
     * Created in onCreateView, so the timer must not tick before the view exists.
     */
    Handler handler;
    @Bind(R.id.loading_subtext_channel_text1)
    protected TextView loadingSubtextChannelText1 = null;
    @Bind(R.id.loading_subtext_channel_text2)
    protected TextView loadingSubtextChannelText2 = null;
    @Bind(R.id.loading_subtext_channel_text3)
    protected TextView loadingSubtextChannelText3 = null;
    private CheckScheduleView checkScheduleView;
    private ReadyToStartListener mListener;
    @Bind(R.id.record_countdown_remain_time)
    protected TextView recordCountdownText = null;
    /**
     * Replaced on every init and set to null on pause; a null value marks the countdown as
     * stopped.
     */
    Timer updateTimer = new Timer();

    public CheckScheduleView getCheckScheduleView() {
        return checkScheduleView;
    }

    public void setCheckScheduleView(CheckScheduleView checkScheduleView) {
        this.checkScheduleView = checkScheduleView;
    }

    /**
     * The schedule is stored directly on the instance; init does nothing while it is null.
     */
    public static BroadCastingReadyToStartFragment newInstance(CheckScheduleView checkScheduleView) {
        BroadCastingReadyToStartFragment fragment = new BroadCastingReadyToStartFragment();
        fragment.setCheckScheduleView(checkScheduleView);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_broad_casting_ready_to_start, container, false);
        ButterKnife.bind(this, view);
        // The handler lets timer ticks, which run on the Timer's background thread, update views
        // on the main thread.
        this.handler = new Handler(getContext().getMainLooper());
        return view;
    }

    @Override
    public void onResume() {
        // init runs before super.onResume, so the countdown and the "go_preview" event start on
        // every resume, not only the first.
        init();
        super.onResume();
    }

    @Override
    public void onPause() {
        // A cancelled Timer cannot be scheduled again, which is why init always builds a new one.
        if (this.updateTimer != null) {
            this.updateTimer.cancel();
        }
        this.updateTimer = null;
        super.onPause();
    }

    public void onUpdateTime() {
        // A tick queued before onPause arrives after the timer is gone; onResume starts the
        // countdown again.
        if (this.updateTimer == null) {
            return;
        }
        // The remaining time is startTime minus the adjusted now, where the adjusted now is
        // System.currentTimeMillis() minus the cached time difference. Example: start 1,000,000,
        // now 940,000, difference 0 gives 60,000 ms.
        long remainingTime = this.checkScheduleView.getProgramSchedule().getTimeInfo().getStartTime() - (System.currentTimeMillis() - GlobalConfigManager.getInstance().timeDiffPref.getCachedValue());
        Date date = new Date();
        if (remainingTime <= 0) {
            remainingTime = 0;
        }
        date.setTime(remainingTime);
        // The millisecond count is formatted as mm:ss in UTC so the local zone offset does not
        // shift it. 60,000 ms shows "01:00". Minutes wrap at one hour, so 3,725,000 ms shows
        // "02:05".
        SimpleDateFormat format = new SimpleDateFormat("mm:ss", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        this.recordCountdownText.setText(format.format(date));
        // At zero the timer stops ticking and the host is asked to play.
        if (remainingTime <= 0) {
            this.updateTimer.cancel();
            Logger.logTagged(TAG, "onUpdateTime onButtonPressed URI_PLAY");
            onButtonPressed(Uri.parse("play"));
        }
    }

    private void init() {
        if (this.checkScheduleView != null) {
            Logger.logTagged(TAG, "init");
            this.updateTimer = new Timer();
            // The same remaining-time formula as onUpdateTime decides the path. A future start
            // ticks at once and then every 1000 ms. A start already reached shows "00:00" and
            // sends "play" immediately.
            if (this.checkScheduleView.getProgramSchedule().getTimeInfo().getStartTime() - (System.currentTimeMillis() - GlobalConfigManager.getInstance().timeDiffPref.getCachedValue()) > 0) {
                this.updateTimer.schedule(new TimerTask() {
                    @Override
                    public final void run() {
                        BroadCastingReadyToStartFragment.this.handler.post(new Runnable() {
                            @Override
                            public final void run() {
                                BroadCastingReadyToStartFragment.this.onUpdateTime();
                            }
                        });
                    }
                }, 0, 1000);
            } else {
                onUpdateTime();
            }
            // When the start has already passed, "play" is sent before "go_preview".
            onButtonPressed(Uri.parse("go_preview"));
        }
    }

    @Override
    public void onButtonPressed(Uri uri) {
        // After onDetach the listener is null, and events are silently dropped.
        if (this.mListener != null) {
            this.mListener.onInteraction(uri);
        }
    }

    /**
     * true shows all three subtexts; false makes them INVISIBLE, so they keep their layout space.
     * A null argument throws on unboxing.
     */
    public void showLoadingSubtextChannelText(Boolean err) {
        if (err.booleanValue()) {
            this.loadingSubtextChannelText1.setVisibility(View.VISIBLE);
            this.loadingSubtextChannelText2.setVisibility(View.VISIBLE);
            this.loadingSubtextChannelText3.setVisibility(View.VISIBLE);
            return;
        }
        this.loadingSubtextChannelText1.setVisibility(View.INVISIBLE);
        this.loadingSubtextChannelText2.setVisibility(View.INVISIBLE);
        this.loadingSubtextChannelText3.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement ReadyToStartListener throws, so the listener
        // is always set while attached.
        if (context instanceof ReadyToStartListener) {
            this.mListener = (ReadyToStartListener) context;
            return;
        }
        throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.mListener = null;
    }

    /**
     * Receives the "go_preview" and "play" URIs built in this fragment.
     */
    public interface ReadyToStartListener {
        void onInteraction(Uri uri);
    }
}
