/*
 * Keeps the receiving-channel state for multi-channel effects and switches channels off. The
 * constructor registers one cached image per channel, plus a default image when a connecting
 * bitmap is given. Disabling a channel clears its FrameSyncer pool, restores a default rectangle,
 * removes it from the effect service and drops its image. Every channel operation is rejected
 * until started is true, which the code here never sets.
 */
package com.linecorp.yuki.live.android;

import android.graphics.RectF;
import android.graphics.SurfaceTexture;

import com.linecorp.yuki.camera.effect.android.YukiCameraEffectService;
import com.linecorp.yuki.effect.android.YukiEffectService;
import com.linecorp.yuki.effect.android.YukiLog2;
import com.linecorp.yuki.effect.android.channel.ChannelInfo;
import com.linecorp.yuki.live.android.model.ChannelParam;
import com.linecorp.yuki.live.android.util.EffectBackgroundManager;

public class ChannelReceiver {
  static final String TAG = "c";

  /**
   * Normalised rectangles stacked in the right-hand column, x from 0.65 to 0.9, each a quarter of
   * the height; channel 5 gets entry 5 % 4 = 1, the 0.5 to 0.75 band.
   */
  static final RectF[] defaultRects = new RectF[]{
      new RectF(0.65f, 0.25f, 0.9f, 0.5f),
      new RectF(0.65f, 0.50f, 0.9f, 0.75f),
      new RectF(0.65f, 0.00f, 0.9f, 0.25f),
      new RectF(0.65f, 0.75f, 0.9f, 1.f),
  };

  YukiCameraEffectService cameraEffectService;
  ChannelParam channelParam;
  EffectBackgroundManager imageCache;

  boolean[] channelEnabled;
  int[] textureIds;
  SurfaceTexture[] textures;
  ChannelInfo[] channelInfos;
  boolean[] channelLayerRemoved;

  boolean started = false;

  public ChannelReceiver(YukiCameraEffectService cameraEffectService,
                         ChannelParam channelParam,
                         EffectBackgroundManager imageCache) {
    // Invalid parameters leave every field null; nothing else fails, but isValidChannel will then
    // throw if reached with started true.
    if (channelParam == null || channelParam.getReceivingChannelMax() <= 0 || imageCache == null) {
      return;
    }

    this.cameraEffectService = cameraEffectService;
    this.channelParam = channelParam;
    this.imageCache = imageCache;

    // Register an image for each receiving channel
    int count = this.channelParam.getReceivingChannelMax();
    // Names follow channelImageName, so channel 2 uses "ChannelImage2", the same key removed when
    // that channel is disabled.
    for (int i = 0; i < count; i++) {
      this.imageCache.registerImage(channelImageName(i), false);
    }

    if (channelParam.getConnectingBitmap() != null) {
      this.imageCache.registerImage("DefaultBitmap", true);
      this.imageCache.setImage("DefaultBitmap", channelParam.getConnectingBitmap());
    }
  }

  static String channelImageName(int index) {
    return "ChannelImage" + index;
  }

  public final void updateChannelRect(int channelIndex, ChannelInfo channelInfo) {
    if (!isValidChannel(channelIndex)) {
      return;
    }

    // Copies display rect, mix rect and ratio from the given info into this receiver's own
    // ChannelInfo rather than storing the given object.
    channelInfos[channelIndex].updateRect(
        channelInfo.rectForDisplay, channelInfo.rectForMix, channelInfo.ratio);
  }

  public final void setChannelEnabled(int channelIndex, boolean enabled) {
    if (!isValidChannel(channelIndex)) {
      return;
    }

    YukiLog2.debug(TAG, "[MultiChannelLog] receiver texture "
        + "enabled: " + channelIndex + ", enabled: " + enabled);

    channelEnabled[channelIndex] = enabled;

    // Enabling only sets the flag; all teardown happens on disable.
    if (enabled == false) {
      YukiEffectService effectService = cameraEffectService.getEffectService();
      // Drops frames already queued for this channel so none are shown after it is disabled.
      FrameSyncer.getInstance().resetChannel(channelIndex);

      ChannelInfo channelInfo = channelInfos[channelIndex];
      channelInfo.updateRect(defaultRects[channelIndex % defaultRects.length]);

      if (effectService != null) {
        effectService.removeChannel(channelIndex);

        // The layer is removed at most once per channel, while removeChannel runs on every
        // disable.
        if (channelLayerRemoved[channelIndex] == false) {
          effectService.removeChannelLayer(channelIndex);
          channelLayerRemoved[channelIndex] = true;
        }
      }

      imageCache.removeImage(channelImageName(channelIndex));
    }
  }

  final boolean isValidChannel(int channelIndex) {
    // Requires started and an index below getReceivingChannelMax, so negative or too-large indices
    // are ignored silently.
    return started
        && channelIndex >= 0
        && channelIndex < channelParam.getReceivingChannelMax();
  }
}
