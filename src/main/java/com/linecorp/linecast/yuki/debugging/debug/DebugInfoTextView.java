/*
 * Shows a live debug status panel that refreshes about once a second while the view is visible and
 * is still being drawn. A background Timer builds a multi-line string from the shared DebugState
 * singleton and posts it to the UI thread for setText. Refreshing starts on attach when visible,
 * on setVisibility(VISIBLE), and from onDraw when visible with no timer running. It stops on
 * detach, on any other visibility, or from inside the task once no draw has happened for three
 * seconds; the next onDraw then restarts it. lastDrawTime and infoText are shared between the UI
 * thread and the timer thread.
 */
package com.linecorp.linecast.yuki.debugging.debug;

import android.content.Context;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.linecorp.yuki.content.android.ContentService;
import com.linecorp.yuki.content.android.util.DeviceInfo;
import com.linecorp.yuki.live.android.YukiLiveService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public final class DebugInfoTextView extends AppCompatTextView {
    /**
     * Null whenever no refresh is scheduled; created and cleared only inside the synchronized
     * start and stop methods.
     */
    private Timer refreshTimer;
    /**
     * Uptime in milliseconds of the latest onDraw. It stays 0 until the first draw, so the timer's
     * stall check cannot stop refreshing before the view has ever been drawn.
     */
    private long lastDrawTime;
    /**
     * When true, each refresh also appends the broadcast and collabo lines.
     */
    private boolean live;
    /**
     * Latest text built on the timer thread; the runnable posted to the UI thread reads it.
     */
    private String infoText;

    @Override
    protected final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // An invisible view is not refreshed on attach; it starts later when
        // setVisibility(VISIBLE) is called.
        if (getVisibility() == View.VISIBLE) {
            startRefreshing();
        }
    }

    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopRefreshing();
    }

    @Override
    public final void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Any other value, INVISIBLE or GONE, cancels the timer.
        if (visibility == View.VISIBLE) {
            startRefreshing();
        } else {
            stopRefreshing();
        }
    }

    private synchronized void startRefreshing() {
        // The null check makes repeated calls no-ops, so at most one timer runs at a time.
        if (refreshTimer == null) {
            refreshTimer = new Timer();
            // The first run comes 500 ms after scheduling and then every 1000 ms, on the Timer's
            // own thread rather than the UI thread.
            refreshTimer.schedule(new TimerTask() {
                @Override
                public final void run() {
                    long uptimeMillis = SystemClock.uptimeMillis();
                    // Stop when the view has not been drawn for three seconds
                    if (lastDrawTime != 0 && uptimeMillis - lastDrawTime >= 3000) {
                        // Example: last draw at uptime 10000, task runs at 13200; 3200 >= 3000, so
                        // the timer is cancelled and this run ends without updating the text.
                        stopRefreshing();
                        return;
                    }
                    DebugInfoTextView owner = DebugInfoTextView.this;
                    DebugState state = DebugState.ensureInstance();
                    // Reads the flag once so the whole pass uses one consistent value.
                    boolean isLive = live;
                    StringBuilder sb = new StringBuilder();
                    // Fields that are null print as the text "null", except the server zone and
                    // segment type, which print as empty. A zone outside the four known values
                    // also prints empty.
                    String appendForLive = sb.append("-DeviceInfo:").append(
                            DeviceInfo.getDeviceInfoString(state.deviceLevel)).append(
                            "\n-DeviceStatus:cpu:todo% mem:").append(
                            DeviceInfo.getMemoryUsageInfo()).append(
                            "\n-DisplaySize:").append(state.contentStatus).append(
                            "\n-FlipEncoding:").append(state.enabled).append(
                            "\n-StickerService:").append(
                            state.stickerService == null ? state.stickerService : state.stickerService.label).append(
                            "\n-StickerServer:").append(
                            state.serverZone == null ? "" : state.serverZone == ContentService.ServerZone.kServerZoneAlpha ? "Alpha" : state.serverZone == ContentService.ServerZone.kServerZoneBeta
                                    ? "Beta" : state.serverZone == ContentService.ServerZone.kServerZoneRC ? "RC" : state.serverZone == ContentService.ServerZone.kServerZoneReal
                                            ? "Real" : "").append(
                            "\n-CameraFacing:").append(
                            state.cameraEffect).append(
                            "\n-CameraRecordState:").append(
                            state.recordState).append(
                            "\n-ScreenFilterName:").append(
                            state.screenFilterName).append(
                            "\n-CameraRatio:").append(
                            state.cameraRatio).append(
                            "\n-CameraTimer:").append(
                            state.cameraTimer).append(
                            "\n-CameraFlash:").append(
                            state.cameraFlash).append(
                            "\n-FaceDistortion:").append(
                            state.faceDistortion).append(
                            "\n-FaceSticker:").append(
                            state.faceSticker).append(
                            "\n-FaceTrigger:").append(
                            state.faceTrigger).append(
                            "\n-segmentType:").append(
                            state.segmentType == null ? "" : state.segmentType).append("\n")
                            .toString();
                    if (isLive) {
                        String encoderPreset = state.encoderPreset;
                        boolean useAdaptiveBitrate = state.useAdaptiveBitrate;
                        String broadcastUrl = state.broadcastUrl;
                        String sessionStatus = state.sessionStatus;
                        long broadcastStartTime = state.broadcastStartTime;
                        // The UTC pattern prints the stored millisecond count as hours, minutes
                        // and seconds, e.g. 3723000 gives 01:02:03; counts of a day or more wrap
                        // back to 00.
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
                        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                        appendForLive = appendForLive + "-EncoderPreset:" + encoderPreset + "\n-UseAdaptiveBitrate:" + useAdaptiveBitrate + "\n-broadcastUrl:" + broadcastUrl + "\n-sessionStatus:" + sessionStatus + "\n-broadcastElapsedTime:" + simpleDateFormat.format(new Date(broadcastStartTime)) + "\n";
                        // The transfer rate and live service version are shown only once a
                        // DebugParam has been stored.
                        if (state.debugParam != null) {
                            appendForLive = appendForLive + "-transferRate=" + state.debugParam.getTransferRate() + "\n";
                            appendForLive = appendForLive + "-live.ver=" + YukiLiveService.getVersion() + "\n";
                        }
                        // The collabo block appears only when a collabo URL is set; its transfer
                        // rate again needs a DebugParam.
                        if (state.collaboUrl != null) {
                            appendForLive = appendForLive + "-----------collabo-----------\n-broadcastUrl=" + state.collaboUrl + "\n-EncoderPreset:" + state.collaboEncoderPreset + "\n-sessionStatus:" + state.collaboSessionStatus + "\n";
                            if (state.debugParam != null) {
                                appendForLive = appendForLive + "-transferRate=" + state.debugParam.getCollaboTransferRate() + "\n";
                            }
                        }
                    }
                    // The text is handed over through the field. The runnable reads it when it
                    // runs, so it shows the newest text even if a later pass has already replaced
                    // it.
                    owner.infoText = appendForLive;
                    // setText must run on the UI thread, so it is queued there instead of called
                    // from the timer thread.
                    DebugInfoTextView.this.post(new Runnable() {
                        @Override
                        public final void run() {
                            setText(infoText);
                        }
                    });
                }
            }, 500, 1000);
        }
    }

    /**
     * Called from the UI thread and the timer thread; synchronized with startRefreshing so a
     * restart and a stop at the same moment do not race.
     */
    private synchronized void stopRefreshing() {
        // Safe to call twice. A cancelled Timer cannot be reused, so clearing the field lets
        // startRefreshing create a fresh one.
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Records the draw time that the timer task compares against.
        lastDrawTime = SystemClock.uptimeMillis();
        // Restarts refreshing after the task stopped itself because the view was not drawn. The
        // unlocked null read is rechecked inside the synchronized startRefreshing.
        if (getVisibility() == View.VISIBLE && refreshTimer == null) {
            startRefreshing();
        }
    }

    /**
     * Takes effect on the next timer pass; the current pass keeps the value it already read.
     */
    public final void setLive(boolean z) {
        live = z;
    }

    protected DebugInfoTextView() {
        super(null);
    }

    public DebugInfoTextView(Context context) {
        super(context);
    }

    public DebugInfoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
