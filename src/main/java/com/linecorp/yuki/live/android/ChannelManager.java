/*
 * Tracks layout and state for up to getReceivingChannelMax() received video channels and passes
 * changes on to the effect service. The constructor registers one image name per channel with
 * MediaSettings and builds a ChannelInfo per channel from the slot rects. updateChannel and
 * setLayout later rewrite those rects and infos, and setChannelEnabled tears a channel down when
 * it is switched off. The slot rects and mixRect are static, so every instance reads and writes
 * the same objects.
 */
package com.linecorp.yuki.live.android;

import android.graphics.RectF;
import android.graphics.SurfaceTexture;

import com.linecorp.yuki.base.android.DebugLog;
import com.linecorp.yuki.effect.android.YukiEffectService;
import com.linecorp.yuki.effect.android.channel.ChannelInfo;
import com.linecorp.yuki.live.android.model.ChannelParam;
import com.linecorp.yuki.live.android.util.MediaSettings;

public final class ChannelManager {

    public static final String logTag = "d";

    /**
     * Region of the mixed output, the top half by default; setLayout overwrites it in place while
     * mixing is on.
     */
    final static RectF mixRect = new RectF(0f, 0f, 1f, 0.5f);

    /**
     * Four layout slots in normalized coordinates: the two halves of the bottom half, then two
     * quarter-size slots. Channel i uses slot i % 4, so channel 5 shares slot 1.
     */
    private final static RectF[] channelRects = new RectF[]{
            new RectF(0f, 0.5f, 0.5f, 1f),
            new RectF(0.5f, 0.5f, 1f, 1f),
            new RectF(0.25f, 0.75f, 0.5f, 1f),
            new RectF(0.75f, 0.75f, 1f, 1f),
    };

    public ChannelParam channelParam;
    MediaSettings mediaSettings;

    public boolean active = false;

    public SurfaceTexture[] surfaceTextures;
    public int[] textureIds;
    public boolean[] textureEnabled;

    ChannelInfo[] channelInfos;

    public Object lock = new Object();

    boolean mixEnabled = false;

    int numChannels;
    int pendingCount = 0;
    int slotWidth;
    int slotHeight;

    boolean[] layerRemoved;

    com.linecorp.yuki.camera.effect.android.ServiceProvider effectController;

    public ChannelManager(com.linecorp.yuki.camera.effect.android.ServiceProvider effectController, ChannelParam channelParam, MediaSettings mediaSettings) {
        // With a null channelParam, no receiving channels or a null mediaSettings, nothing is
        // stored and channelInfos stays null.
        if ((channelParam != null) && (channelParam.getReceivingChannelMax() > 0) && (mediaSettings != null)) {
            this.effectController = effectController;
            this.channelParam = channelParam;
            this.mediaSettings = mediaSettings;
            int channelNum = this.channelParam.getReceivingChannelMax();
            for (int i = 0; i < channelNum; i++) {
                mediaSettings.register(channelImageName(i), false);
            }
            if (channelParam.getConnectingBitmap() != null) {
                mediaSettings.register("DefaultBitmap", true);
                mediaSettings.setBitmap("DefaultBitmap", channelParam.getConnectingBitmap());
            }
            initChannelInfos();
        }
    }

    static String channelImageName(int index) {
        return "ChannelImage" + index;
    }

    private void initChannelInfos() {
        int channelNum = channelParam.getReceivingChannelMax();
        channelInfos = new ChannelInfo[channelNum];
        for (int i = 0; i < channelNum; i++) {
            int outputWidth = channelParam.getChannelOutputWidth();
            int outputHeight = channelParam.getChannelOutputHeight();
            // Example: a 640x480 output and slot 0 (0.5 by 0.5) give (640*0.5)/(480*0.5) = 1.33,
            // the slot's aspect ratio in output pixels.
            RectF rect = channelRects[i % channelRects.length];
            float ratio = (outputWidth * rect.width()) / (outputHeight * rect.height());
            channelInfos[i] = new ChannelInfo(rect, outputWidth, outputHeight, ratio);
        }
    }

    /**
     * userId must pass isValidChannel; channels beyond four reuse slots by index modulo the
     * length of channelRects.
     */
    public final void updateChannel(int userId, ChannelInfo info) {
        if (!isValidChannel(userId)) return;

        // The display rect is written into the shared slot, which initChannelInfos and setLayout
        // read for every channel mapped to it.
        channelRects[userId % channelRects.length].set(info.rectForDisplay);
        channelInfos[userId].updateRect(info.rectForDisplay, info.rectForMix, info.ratio);
        // Any channel update ends mixing: the flag is cleared and the mixed channel removed, and
        // mixing stays off until setLayout is called with a non-null mixRect.
        if (mixEnabled) {
            mixEnabled = false;
            YukiEffectService service = effectController.getEffectService();
            if (service != null) {
                // 99: mixed channel
                service.removeChannel(99);
            }
        }
    }

    public final void setChannelEnabled(int channelId, boolean enabled) {
        if (!isValidChannel(channelId)) return;

        DebugLog.logDebug(logTag, "[MultiChannelLog] receiver texture enabled: " + channelId + ", enabled: " + enabled);

        // Enabling only sets the flag; disabling also recycles the channel's frames in
        // ChannelFrameSyncer, removes the channel from the effect service and clears its bitmap.
        textureEnabled[channelId] = enabled;
        if (!enabled) {
            YukiEffectService service = effectController.getEffectService();
            ChannelFrameSyncer.getInstance().recycleChannelFrames(channelId);
            if (service != null) {
                service.removeChannel(channelId);
                // layerRemoved makes removeChannelLayer run at most once while the flag stays set,
                // even if the channel is disabled repeatedly.
                if (!layerRemoved[channelId]) {
                    service.removeChannelLayer(channelId);
                    layerRemoved[channelId] = true;
                }
            }
            // The bitmap is cleared even when the effect service is null.
            mediaSettings.clearBitmap(channelImageName(channelId));
        }
    }

    /**
     * A null mixRect disables mixing; rects longer than four entries would overrun channelRects.
     * An empty or null rects array, or a manager built without channelParam, only updates
     * mixEnabled.
     */
    public final void setLayout(RectF[] rects, RectF mixRect) {
        mixEnabled = (mixRect != null);
        if (rects != null && rects.length > 0 && channelParam != null) {
            int width = channelParam.getChannelOutputWidth();
            int height = channelParam.getChannelOutputHeight();
            for (int i = 0; i < rects.length; i++) {
                // Slots are overwritten in place in order, so passing two rects changes slots 0
                // and 1 and leaves slots 2 and 3 as they were.
                channelRects[i].set(rects[i]);
            }
            // channelInfos is rebuilt from the updated slots with the same ratio formula as
            // initChannelInfos.
            if (channelInfos != null) {
                int channelCount = channelParam.getReceivingChannelMax();
                for (int i = 0; i < channelCount; i++) {
                    RectF rect = channelRects[i % channelRects.length];
                    float ratio = (width * rect.width()) / (height * rect.height());
                    channelInfos[i] = new ChannelInfo(rect, width, height, ratio);
                }
            }
            if (mixEnabled) {
                ChannelManager.mixRect.set(mixRect);
            } else {
                YukiEffectService service = effectController.getEffectService();
                if (service != null) {
                    // 99: mixed channel
                    service.removeChannel(99);
                }
            }
        }
    }

    final boolean isValidChannel(int channelId) {
        // Also false for negative ids and for ids equal to or above the receiving maximum, e.g. 4
        // when the maximum is 4.
        return active && (0 <= channelId) && (channelId < channelParam.getReceivingChannelMax());
    }

    /**
     * Preview texture and size used for the mixed channel; set from setPreviewSize.
     */
    public int previewTextureId = -1;
    public int previewWidth;
    public int previewHeight;
    /**
     * Number of enabled channels seen by the last surface-texture update.
     */
    public int lastActiveChannelCount;
}
