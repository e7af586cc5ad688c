/*
 * Process-wide coordinator that turns decoded frames from several channel SurfaceTextures into
 * timestamped offscreen copies. Callers size the per-channel arrays and set channelCount and
 * channelParam, then call initGlObjects on the GL thread to compile the copy program and build one
 * ChannelFboPool per channel. Each channel's FrameListener copies a new frame into a free buffer,
 * stamps it with the timestamp last recorded by waitForFrame, queues it as ready, then raises
 * frameAvailable and notifies. waitForFrame blocks on the same per-channel lock until that flag is
 * raised, so every per-channel array is guarded by frameLocks[channelIndex].
 */
package com.linecorp.yuki.live.android;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;

import com.linecorp.yuki.effect.android.YukiLog2;
import com.linecorp.yuki.live.android.common.Size;
import com.linecorp.yuki.live.android.model.ChannelFrame;
import com.linecorp.yuki.live.android.model.ChannelParam;
import com.linecorp.yuki.live.android.opengl.GlCoordinates;
import com.linecorp.yuki.live.android.opengl.TextureOrientation;
import com.linecorp.yuki.live.android.opengl.GlUtils;

import java.nio.FloatBuffer;

public final class FrameSyncer {
  // [start] static members
  private static final FloatBuffer textureCoordBuffer =
      GlUtils.createFloatBuffer(GlCoordinates.textureCoords(TextureOrientation.DEFAULT));
  private static FrameSyncer instance = new FrameSyncer();
  // [end] static members

  // [start] local resources
  public int channelCount;
  public Size[] channelSizes;
  public ChannelParam channelParam;

  /**
   * One lock per channel guards that channel's flag, timestamp and pool between waitForFrame and
   * the frame listener.
   */
  public Object[] frameLocks;
  public boolean[] frameAvailable;

  public FrameListener[] channelListeners;

  /**
   * Written by waitForFrame and read by the listener, so each copied frame carries the latest
   * requested timestamp rather than a decode time.
   */
  public long[] frameTimestamps;

  public ChannelFboPool[] channelPools;
  // [end] local resources

  // [start] gl objects resources
  private int[] fboTextureIds;

  int programId = -1;
  int vertexShader = -1;
  int fragmentShader = -1;
  private final FloatBuffer vertexCoordBuffer = GlUtils.createFloatBuffer(
      GlCoordinates.VERTEX_COORDS);
  // [end] gl objects resources

  public final void initGlObjects(int[] fboTextureIds) {
    // Pass-through vertex shader: positions go straight to clip space and texture coordinates to
    // the fragment stage.
    vertexShader = GLES20.glCreateShader(GLES20.GL_VERTEX_SHADER);
    GLES20.glShaderSource(vertexShader,
        "attribute vec2 vPosition;\n"
            + "attribute vec2 vTexCoord;\n"
            + "varying vec2 texCoord;\n"
            + "void main() {\n"
            + "  texCoord = vTexCoord;\n"
            + "  gl_Position = vec4 ( vPosition.x, vPosition.y, 0.0, 1.0 );\n"
            + "}");
    GLES20.glCompileShader(vertexShader);
    int[] compiled = new int[1];
    GLES20.glGetShaderiv(vertexShader, GLES20.GL_COMPILE_STATUS, compiled, 0);
    // On a compile failure the error is logged, the shader deleted and the handle set to -1, which
    // the debug line below then reports.
    if (compiled[0] == 0) {
      YukiLog2.error("Shader", "Could not compile vshader");
      YukiLog2.verbose("Shader", "Could not compile vshader:" + GLES20.glGetShaderInfoLog(vertexShader));
      GLES20.glDeleteShader(vertexShader);
      vertexShader = -1;
    }
    fragmentShader = GLES20.glCreateShader(GLES20.GL_FRAGMENT_SHADER);
    // Samples an external OES texture, as SurfaceTexture produces, unless TEXTURE_2D is defined,
    // in which case a plain 2D sampler is used.
    GLES20.glShaderSource(fragmentShader,
        "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "#ifndef TEXTURE_2D\n"
            + "uniform samplerExternalOES sTexture;\n"
            + "#else\n"
            + "uniform sampler2D sTexture;\n"
            + "#endif\n"
            + "varying vec2 texCoord;\n"
            + "void main() {\n"
            + "  gl_FragColor = texture2D(sTexture,vec2(texCoord.x,"
            + "  texCoord.y));\n"
            + "}");
    GLES20.glCompileShader(fragmentShader);
    GLES20.glGetShaderiv(fragmentShader, GLES20.GL_COMPILE_STATUS, compiled, 0);
    if (compiled[0] == 0) {
      YukiLog2.error("Shader", "Could not compile fshader");
      YukiLog2.verbose("Shader", "Could not compile fshader:" + GLES20.glGetShaderInfoLog(fragmentShader));
      GLES20.glDeleteShader(fragmentShader);
      fragmentShader = -1;
    }
    programId = GLES20.glCreateProgram();
    GLES20.glAttachShader(programId, vertexShader);
    GLES20.glAttachShader(programId, fragmentShader);
    GLES20.glLinkProgram(programId);
    YukiLog2.debug("FrameSyncer",
        String.format("[GLObjects] created CFS vss: %d, fss: %d, cs: %d", vertexShader,
            fragmentShader, programId));

    this.fboTextureIds = fboTextureIds;

    // channelPools must already be sized to at least channelCount; populate creates the
    // framebuffers, which is why this runs here on the GL thread.
    for (int i = 0; i < channelCount; i++) {
      channelPools[i] = new ChannelFboPool();
      channelPools[i].populate(channelParam);
    }
  }

  public final void resetChannel(int channelIndex) {
    // A channel whose pool was never built has nothing to reset.
    if (channelPools[channelIndex] == null) {
      return;
    }

    ChannelFboPool pool = channelPools[channelIndex];
    // Returns every queued frame to the free queue, discarding stale content; a null poll ends the
    // loop if the queue empties in between.
    while (!pool.readyBuffers.isEmpty()) {
      ChannelFrame buffer = pool.readyBuffers.poll();
      if (buffer == null) {
        break;
      }

      pool.freeBuffers.offer(buffer);
    }

    YukiLog2.debug("ChannelFBOManager", "[MultiChannelLog] ChannelFBOReset, remain buffer: "
        + pool.readyBuffers.size() + ", current availables: " + pool.freeBuffers.size());
  }

  // region Performance
  private long totalWaitMillis = 0;
  private long frameCount = 0;
  private long lastLogTime = 0;

  private void logWaitStats() {
    long current = System.currentTimeMillis();
    // The first call only starts the five-second window.
    if (lastLogTime == 0) {
      lastLogTime = current;
    }

    if (current - lastLogTime >= 5000L) {
      // frameCount is at least 1 here because waitForFrame increments it before calling this; for
      // example 150 frames that waited 300 ms in total average 2 ms.
      long average = totalWaitMillis / frameCount;

      StringBuffer format = new StringBuffer();

      int count = channelCount;
      for (int i = 0; i < count; i++) {
        // Appends how many ready frames each channel holds, giving text like ", [0]: 3, [1]: 0".
        format.append(String.format(", [%d]: %d", i, channelPools[i].readyBuffers.size()));
      }

      YukiLog2.debug("FrameSyncer", String.format("[VideoHCLog] avg. available wait time: "
          + "%d ms, avg. FBO stat: %s", average, format.toString()));

      frameCount = 0;
      totalWaitMillis = 0;
      lastLogTime = current;
    }
  }
  // endregion Performance

  private FrameSyncer() {
  }

  public static FrameSyncer getInstance() {
    return instance;
  }

  public static void updateTexture(SurfaceTexture texture) {
    texture.updateTexImage();
  }

  /**
   * Records the requested timestamp for the channel's next copy, then waits until the listener
   * reports a new frame and clears the flag to consume it.
   */
  public final int waitForFrame(int channelIndex, long timestamp) {
    long start = System.currentTimeMillis();

    synchronized (frameLocks[channelIndex]) {
      frameTimestamps[channelIndex] = timestamp;

      // Only one wait of up to 1000 ms is made: any wakeup that leaves the flag unset, timeout or
      // spurious, is treated as a timeout.
      while (frameAvailable[channelIndex] == false) {
        try {
          frameLocks[channelIndex].wait(1000L);
          if (frameAvailable[channelIndex] == false) {
            YukiLog2.warn("FrameSyncer", "Frame available waits time out!!");
            return -1;
          }
        } catch (InterruptedException e) {
          YukiLog2.warn("FrameSyncer", "FrameAvailable check interrupted: " + e.getMessage());
          e.printStackTrace();
          return -1;
        }
      }

      // Consumes the signal, so the next call waits for a newer frame.
      frameAvailable[channelIndex] = false;
    }

    long end = System.currentTimeMillis();
    // Timed-out and interrupted calls return early and count neither a frame nor wait time.
    frameCount++;
    totalWaitMillis += (end - start);

    logWaitStats();

    return 0;
  }

  /**
   * Runs on the SurfaceTexture callback thread, which must have the GL context current because it
   * binds framebuffers and draws.
   */
  public final class FrameListener implements SurfaceTexture.OnFrameAvailableListener {
    public int channelIndex;

    @Override
    public final void onFrameAvailable(SurfaceTexture texture) {
      synchronized (frameLocks[channelIndex]) {
        // A released channel pool means the frame is ignored, and waitForFrame is not woken.
        if (channelPools[channelIndex] == null) {
          YukiLog2.debug("FrameSyncer", "[GLObjects] channelFBOManager is already released.");
          return;
        }

        // The previous signal was never consumed by waitForFrame, so that frame will not be waited
        // for separately.
        if (frameAvailable[channelIndex] == true) {
          YukiLog2.warn("FrameSyncer", "Decoded frame may be skipped.");
        }

        ChannelFrame buffer = channelPools[channelIndex].freeBuffers.poll();
        if (buffer != null) {
          int framebuffer = buffer.framebufferId;
          GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
          GLES20.glViewport(0, 0, channelSizes[channelIndex].getWidth(), channelSizes[channelIndex].getHeight());
          // Latches the new image into the external texture before drawing it into the bound
          // framebuffer.
          FrameSyncer.updateTexture(texture);

          GlUtils.drawTexture(framebuffer, programId, fboTextureIds[channelIndex],
              true, vertexCoordBuffer, textureCoordBuffer);
          buffer.timestamp = frameTimestamps[channelIndex];

          ChannelFboPool pool = channelPools[channelIndex];
          // If the ready queue is full the frame goes back to the free queue, so no buffer leaves
          // the pool.
          boolean added = pool.readyBuffers.offer(buffer);
          if (!added) {
            pool.freeBuffers.offer(buffer);
          }

          if (!added) {
            YukiLog2.warn("FrameSyncer", "[MultiChannelLog] Too past "
                + "frame is decoded uiIndex: " + channelIndex);
          }
        } else {
          YukiLog2.warn("FrameSyncer", "[MultiChannelLog] Dropping frame");
          // With no free buffer the image is still latched and discarded, so the source keeps
          // delivering frames.
          FrameSyncer.updateTexture(texture);
        }

        // Set on both paths, so a waiting caller wakes even when the frame was dropped.
        frameAvailable[channelIndex] = true;
        frameLocks[channelIndex].notifyAll();
      }
    }

    public FrameListener(int channelIndex) {
      this.channelIndex = channelIndex;
    }
  }
}
