/*
 * Process-wide holder for the current camera, filter, sticker, encoder and broadcast status. Other
 * code fills it through setters and public fields, and DebugInfoTextView's timer thread reads it
 * every second. ensureInstance creates the single instance on first use and records the device
 * quality level once. Several setters turn objects into display strings when called, such as
 * filter label with scale, sticker JSON and an encoder preset summary, so readers only concatenate
 * text. buildReport returns a short summary of version, preset, URL and session status.
 */
package com.linecorp.linecast.yuki.debugging.debug;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.yuki.camera.effect.android.media.CaptureIntents.AspectRatio2;
import com.linecorp.yuki.camera.effect.android.media.CaptureIntents.CameraFacing2;
import com.linecorp.yuki.camera.effect.android.media.CaptureIntents.FlashMode;
import com.linecorp.yuki.camera.effect.android.media.CaptureIntents.RecordLimit;
import com.linecorp.yuki.camera.effect.android.media.CaptureIntents.RecordState;
import com.linecorp.yuki.camera.effect.android.model.EffectItem;
import com.linecorp.yuki.camera.effect.android.model.StickerItem;
import com.linecorp.yuki.content.android.ContentService;
import com.linecorp.yuki.content.android.common.Dimensions;
import com.linecorp.yuki.content.android.util.DeviceInfo;
import com.linecorp.yuki.content.android.util.JsonHelper;
import com.linecorp.yuki.content.android.util.QualityLevel;
import com.linecorp.yuki.live.android.YukiLiveService;
import com.linecorp.yuki.live.android.model.DebugParam;
import com.linecorp.yuki.live.android.model.EncoderPreset;

public final class DebugState {
    public DebugParam debugParam = null;
    /**
     * Created on the first ensureInstance call; no shown code ever clears it.
     */
    private static DebugState instance;
    public boolean enabled = false;
    public ContentService stickerService = null;
    public ContentService.ServerZone serverZone = null;
    public CameraFacing2 cameraEffect = null;
    RecordState recordState = null;
    public String screenFilterName = null;
    public AspectRatio2 cameraRatio = null;
    public RecordLimit cameraTimer = null;
    public FlashMode cameraFlash = null;
    String faceTrigger = null;
    public float faceDistortion = 0.0f;
    String faceSticker = null;
    public String collaboSessionStatus = null;
    String collaboEncoderPreset = null;
    public String collaboUrl = null;
    public boolean useAdaptiveBitrate = false;
    public String segmentType = null;
    public String sessionStatus = null;
    String encoderPreset = null;
    public String broadcastUrl = null;
    /**
     * Milliseconds shown by DebugInfoTextView as HH:mm:ss in UTC; the default 0 shows 00:00:00.
     */
    long broadcastStartTime = 0;
    public Dimensions contentStatus;
    /**
     * Computed once, when the instance is created.
     */
    QualityLevel deviceLevel;

    public static DebugState getInstance() {
        return ensureInstance();
    }

    public static DebugState ensureInstance() {
        // The first call creates the instance and fills deviceLevel before returning it; later
        // calls return the same object.
        if (instance == null) {
            instance = new DebugState();
            instance.deviceLevel = DeviceInfo.buildDeviceLevel();
        }
        return instance;
    }

    public final void setContentStatus(Dimensions dimensions) {
        this.contentStatus = dimensions;
    }

    public final void setCameraEffect(CameraFacing2 cameraFacing2) {
        this.cameraEffect = cameraFacing2;
    }

    public final void setScreenFilterName(EffectItem effectItem) {
        if (effectItem != null) {
            // Builds the label, two spaces, then the entry's scale, or nothing after the spaces
            // when entry is null, e.g. "Soft" with scale 0.5 gives "Soft  0.5". A null item clears
            // the name.
            this.screenFilterName = LineCastApp.getInstance().getString(effectItem.labelRes);
            this.screenFilterName += "  ";
            this.screenFilterName += effectItem.entry == null ? "" : Float.valueOf(effectItem.entry.scale);
            return;
        }
        this.screenFilterName = null;
    }

    public final void setCameraRatio(AspectRatio2 aspectRatio2) {
        this.cameraRatio = aspectRatio2;
    }

    public final void setCameraFlash(FlashMode flashMode) {
        this.cameraFlash = flashMode;
    }

    public final void setFaceSticker(StickerItem stickerItem) {
        // Stores the sticker as JSON text so the debug view can print it; null clears it.
        this.faceSticker = stickerItem == null ? null : JsonHelper.toJson(stickerItem.sticker);
    }

    public final void setFaceDistortion(float f) {
        this.faceDistortion = f;
    }

    public final void setSegmentType(String str) {
        this.segmentType = str;
    }

    public final void setEncoderPreset(EncoderPreset encoderPreset) {
        // The output resolution indexes resolutionLabels, so it must be 0 to 4. Example: 1, 30
        // fps, video 1500, audio 64000, keyframe 2 gives "R:480p, fps=30, vb=1500, ab=64000,
        // keyf=2".
        this.encoderPreset = "R:" + DebugPreferences.PresetOptions.resolutionLabels[encoderPreset.getOutputResolution()] + ", fps=" + encoderPreset.getVideoFps() + ", vb=" + encoderPreset.getVideoBitrate() + ", ab=" + encoderPreset.getAudioBitrate() + ", keyf=" + encoderPreset.getKeyFrameInterval();
    }

    public final void setCollaboEncoderPreset(EncoderPreset preset) {
        // Same format as setEncoderPreset, but the labels come from collaboResolutionLabels.
        this.collaboEncoderPreset = "R:" + DebugPreferences.PresetOptions.collaboResolutionLabels[preset.getOutputResolution()] + ", fps=" + preset.getVideoFps() + ", vb=" + preset.getVideoBitrate() + ", ab=" + preset.getAudioBitrate() + ", keyf=" + preset.getKeyFrameInterval();
    }

    public final void setUseAdaptiveBitrate(boolean z) {
        this.useAdaptiveBitrate = z;
    }

    public final void setBroadcastUrl(String str) {
        this.broadcastUrl = str;
    }

    public final void setCollaboUrl(String str) {
        this.collaboUrl = str;
    }

    public final void setSessionStatus(String str) {
        this.sessionStatus = str;
    }

    public final void setCollaboSessionStatus(String str) {
        this.collaboSessionStatus = str;
    }

    public final void setDebugParam(DebugParam debugParam) {
        this.debugParam = debugParam;
    }

    public final String buildReport() {
        // Four lines with no trailing newline; fields that were never set print as "null".
        return "-YukiVersion:" + YukiLiveService.getVersion() + "\n" + "-EncoderPreset:" + this.encoderPreset + "\n" + "-BroadcastUrl:" + this.broadcastUrl + "\n" + "-SessionStatus:" + this.sessionStatus;
    }
}
