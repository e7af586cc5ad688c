/*
 * Bounded pool of offscreen framebuffers for one receiving channel, each with its own texture.
 * populate fills freeBuffers, the frame listener moves rendered frames into readyBuffers, and a
 * channel reset moves them back.
 */
package com.linecorp.yuki.live.android;

import com.linecorp.yuki.live.android.model.ChannelFrame;
import com.linecorp.yuki.live.android.model.ChannelParam;
import com.linecorp.yuki.live.android.opengl.GlUtils;

import java.util.concurrent.LinkedBlockingQueue;

public final class ChannelFboPool {
  // [start] instance members
  private int capacity = 50;
  /**
   * Both queues are bounded by capacity, which equals the number of frames populate creates, so
   * either queue can hold every frame.
   */
  LinkedBlockingQueue<ChannelFrame> freeBuffers = new LinkedBlockingQueue(capacity);
  LinkedBlockingQueue<ChannelFrame> readyBuffers = new LinkedBlockingQueue(capacity);
  // [end] instance members

  public final void populate(ChannelParam param) {
    // Issues GL calls, so it must run on a thread with a current GL context.
    for (int i = 0; i < capacity; i++) {
      ChannelFrame frameBuffer = new ChannelFrame();

      int outputWidth = param.getChannelOutputWidth();
      int outputHeight = param.getChannelOutputHeight();

      // A one-slot array because createFramebuffer hands back the texture id through it.
      int[] textureId = new int[1];
      frameBuffer.framebufferId = GlUtils.createFramebuffer(outputWidth, outputHeight, textureId, false);
      frameBuffer.textureId = textureId[0];
      freeBuffers.offer(frameBuffer);
    }
  }
}
