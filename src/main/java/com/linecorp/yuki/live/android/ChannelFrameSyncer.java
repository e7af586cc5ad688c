/*
 * Copies frames arriving on per-channel SurfaceTextures into pooled offscreen frames and hands
 * them to a consumer that waits on each channel. The caller fills the public per-channel arrays
 * for channelCount channels, then calls initializeShaders on the GL thread. Each FrameSyncSlot
 * draws a new frame on the render thread into a free pool frame, queues it as decoded, sets the
 * channel's flag and wakes any waiter. awaitFrame waits on that same lock, sets the timestamp the
 * next frame will carry, and clears the flag. recycleChannelFrames returns drawn frames to the
 * free queue.
 */
package com.linecorp.yuki.live.android;

import static android.opengl.GLES20.*;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;

import com.linecorp.yuki.base.android.DebugLog;
import com.linecorp.yuki.camera.effect.android.preview.CameraPreviewController;
import com.linecorp.yuki.live.android.common.Size;
import com.linecorp.yuki.live.android.model.ChannelParam;
import com.linecorp.yuki.live.android.model.PooledFrame;
import com.linecorp.yuki.live.android.render.TexCoordData;
import com.linecorp.yuki.live.android.render.VertexData;
import com.linecorp.yuki.live.android.gl.TextureHelper;

import java.nio.FloatBuffer;

public final class ChannelFrameSyncer {

    public int channelCount;
    public ChannelParam channelParam;

    /**
     * One monitor per channel; awaitFrame and the render-thread task both hold it while reading or
     * changing that channel's frameAvailable and frameTimestamps entries.
     */
    public Object[] frameLocks;
    /**
     * Set by the render thread after each incoming frame, cleared by awaitFrame when it takes the
     * signal.
     */
    public boolean[] frameAvailable;
    /**
     * Written by awaitFrame and copied onto the next frame the render thread stores for that
     * channel.
     */
    public long[] frameTimestamps;

    public ChannelFrameBuffer[] fboPools;
    public FrameSyncSlot[] frameListeners;

    public Size[] outputSizes;

    public CameraPreviewController cameraRenderControl;

    private static final FloatBuffer texCoordBuffer = TextureHelper.createFloatBuffer(TexCoordData.texCoordsFor(VertexData.NORMAL));

    /**
     * Per-channel textures that the SurfaceTextures feed, indexed by channel and supplied through
     * initializeShaders.
     */
    private int[] textureIds;

    private static ChannelFrameSyncer instance = new ChannelFrameSyncer();
    private final FloatBuffer vertexBuffer = TextureHelper.createFloatBuffer(TexCoordData.VERTICES);

    /**
     * Running sums for reportStats, added to only on successful waits and reset after each report.
     */
    private long totalWaitTime = 0;
    private long frameCount = 0;
    private long lastReportTime = 0;

    /**
     * Stay -1 until initializeShaders sets them; a shader that fails to compile is set back to -1.
     */
    int programId = -1;
    int vertexShaderId = -1;
    int fragmentShaderId = -1;

    /**
     * Averages wait time over a window of at least 5000 ms. For example, waits of 10, 20 and 30 ms
     * log 20 ms. The first call only starts the window, and frameCount is at least 1 here because
     * awaitFrame increments it just before calling.
     */
    private void reportStats() {
        long curr = System.currentTimeMillis();
        if (lastReportTime == 0) {
            lastReportTime = curr;
        }

        if (curr - lastReportTime >= 5000) {
            long avgWaitTime = totalWaitTime / frameCount;

            StringBuffer fboStat = new StringBuffer();
            for (int i = 0; i < channelCount; i++) {
                // Counts, per channel, the drawn frames not yet recycled.
                fboStat.append(String.format(", [%d]: %d", i, fboPools[i].decodedFrames.size()));
            }

            DebugLog.logDebug("FrameSyncer",
                              String.format("[VideoHCLog] avg. available wait time: %d ms, avg. FBO stat: %s",
                                            avgWaitTime, fboStat.toString())
            );

            frameCount = totalWaitTime = 0;
            lastReportTime = curr;
        }
    }

    /**
     * Listener for one channel's SurfaceTexture; channelIndex selects which entries of the shared
     * arrays it uses.
     */
    public final class FrameSyncSlot implements SurfaceTexture.OnFrameAvailableListener {

        public int channelIndex;

        public FrameSyncSlot(int channelIndex) {
            this.channelIndex = channelIndex;
        }

        @Override
        public final void onFrameAvailable(final SurfaceTexture texture) {
            // Without a render engine there is no render thread to post to, so the image is left
            // unread.
            if (cameraRenderControl == null || cameraRenderControl.renderEngine == null) {
                return;
            }

            // Drawing needs the GL context, so the work is posted to the render thread instead of
            // running on the callback thread.
            cameraRenderControl.renderEngine.runOnRenderThread(new Runnable() {
                @Override
                public final void run() {
                    synchronized (frameLocks[channelIndex]) {
                        // A null pool means this channel's frames are gone, so nothing is drawn
                        // for it.
                        if (fboPools[channelIndex] == null) {
                            DebugLog.logDebug("FrameSyncer", "[GLObjects] channelFBOManager is already released.");
                            return;
                        }

                        // The waiter has not yet taken the previous signal, so that frame may be
                        // overtaken by this one.
                        if (frameAvailable[channelIndex]) {
                            DebugLog.logWarning("FrameSyncer", "Decoded frame may be skipped.");
                        }

                        // Returns without latching the image or signalling, so a waiter in
                        // awaitFrame times out.
                        if (!cameraRenderControl.renderEngine.isStarted()) {
                            DebugLog.logDebug("FrameSyncer", "cameraRenderControl is stopped");
                            return;
                        }

                        // Non-blocking: when no free frame exists, the else branch drops the image
                        // instead of stalling the render thread.
                        PooledFrame availFrame = fboPools[channelIndex].availableFrames.poll();
                        if (availFrame != null) {
                            int fbo = availFrame.framebuffer;
                            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fbo);
                            GLES20.glViewport(0, 0,
                                              outputSizes[channelIndex].getWidth(),
                                              outputSizes[channelIndex].getHeight()
                            );

                            ChannelFrameSyncer syncer = ChannelFrameSyncer.this;
                            int index = channelIndex;
                            SurfaceTexture surfaceTexture = texture;
                            int channelTexture = textureIds[channelIndex];
                            int program = programId;
                            FloatBuffer vertexBuffer = syncer.vertexBuffer;
                            FloatBuffer texCoordBuffer = ChannelFrameSyncer.texCoordBuffer;
                            // Latches the newest image into the channel's external texture before
                            // it is drawn.
                            surfaceTexture.updateTexImage();


                            TextureHelper.renderTexture(fbo, program,
                                                        channelTexture,
                                                        true,
                                                        vertexBuffer,
                                                        texCoordBuffer
                            );
                            // Tags the copy with the timestamp awaitFrame last set for this
                            // channel.
                            availFrame.timestamp = syncer.frameTimestamps[index];

                            // If the decoded queue refuses the frame, it goes back to the free
                            // queue so the pool keeps every frame.
                            boolean res = fboPools[channelIndex].decodedFrames.offer(availFrame);
                            if (!res) {
                                fboPools[channelIndex].availableFrames.offer(availFrame);
                            }

                            if (!res) {
                                DebugLog.logWarning("FrameSyncer",
                                        "ChannelRenderer [MultiChannelLog] Too past frame is decoded uiIndex: "
                                        + channelIndex
                                );
                            }
                        } else { // No free buffer: consume the decoded image so the frame is dropped
                            DebugLog.logWarning("FrameSyncer",
                                    "ChannelRenderer [MultiChannelLog] Dropping frame"
                            );

                            // Latching still moves the SurfaceTexture past this image even though
                            // nothing is drawn.
                            ChannelFrameSyncer.updateTexImage(texture);
                        }

                        // Signalled in both branches, so a waiter wakes even when the frame was
                        // dropped.
                        frameAvailable[channelIndex] = true;
                        frameLocks[channelIndex].notifyAll();
                    }

                }
            });
        }
    }

    /**
     * Needs a current GL context, channelParam set, and fboPools already sized for channelCount,
     * because each channel's pool is allocated here at the channel output size.
     */
    public final void initializeShaders(int[] textureIds) {
        vertexShaderId = glCreateShader(GL_VERTEX_SHADER);
        glShaderSource(vertexShaderId, 
                       "attribute vec2 vPosition;\n" + 
                       "attribute vec2 vTexCoord;\n" + 
                       "varying vec2 texCoord;\n" + 
                       "void main() {\n" + 
                       "  texCoord = vTexCoord;\n" + 
                       "  gl_Position = vec4 ( vPosition.x, vPosition.y, 0.0, 1.0 );\n" + 
                       "}"
                      );
        glCompileShader(vertexShaderId);

        int[] ret = new int[1];
        glGetShaderiv(vertexShaderId, GL_COMPILE_STATUS, ret, 0);
        if (ret[0] == 0) {
            DebugLog.logError("Shader", "Could not compile vshader");
            DebugLog.log("Shader", "Could not compile vshader:" + glGetShaderInfoLog(vertexShaderId));
            glDeleteShader(vertexShaderId);
            vertexShaderId = -1;
        }

        fragmentShaderId = glCreateShader(GL_FRAGMENT_SHADER);
        // Uses the external sampler unless TEXTURE_2D is defined, and this source defines nothing;
        // that matches the external texture a SurfaceTexture fills.
        glShaderSource(fragmentShaderId, 
                       "#extension GL_OES_EGL_image_external : require\n" + 
                       "precision mediump float;\n" + 
                       "#ifndef TEXTURE_2D\n" + 
                       "uniform samplerExternalOES sTexture;\n" + 
                       "#else\n" + 
                       "uniform sampler2D sTexture;\n" + 
                       "#endif\n" + 
                       "varying vec2 texCoord;\n" + 
                       "void main() {\n" + 
                       "  gl_FragColor = texture2D(sTexture,vec2(texCoord.x,  texCoord.y));\n" + 
                       "}"
                      );
        glCompileShader(fragmentShaderId);

        glGetShaderiv(fragmentShaderId, GL_COMPILE_STATUS, ret, 0);
        if (ret[0] == 0) {
            DebugLog.logError("Shader", "Could not compile fshader");
            DebugLog.log("Shader", "Could not compile fshader:" + glGetShaderInfoLog(fragmentShaderId));
            glDeleteShader(fragmentShaderId);
            fragmentShaderId = -1;
        }

        programId = glCreateProgram();
        glAttachShader(programId, vertexShaderId);
        glAttachShader(programId, fragmentShaderId);
        glLinkProgram(programId);

        // The three ids are logged together so compile results can be matched to this program.
        DebugLog.logDebug("FrameSyncer",
                String.format("[GLObjects] created CFS vss: %d, fss: %d, cs: %d",
                                              vertexShaderId, fragmentShaderId, programId)
        );

        this.textureIds = textureIds;
        for (int i = 0; i < channelCount; i++) {
            fboPools[i] = new ChannelFrameBuffer();
            fboPools[i].allocateFrames(channelParam);
        }
    }

    /**
     * Moves every drawn frame of one channel back to the free queue; for example, 5 decoded and 45
     * free become 0 and 50. A channel whose pool is null is skipped.
     */
    public final void recycleChannelFrames(int uiIndex) {
        if (fboPools[uiIndex] == null) {
            return;
        }
        ChannelFrameBuffer pool = fboPools[uiIndex];

        while (!pool.decodedFrames.isEmpty()) {
            PooledFrame frame = pool.decodedFrames.poll();
            // Guards against another thread emptying the queue between isEmpty and poll.
            if (frame == null) {
                break;
            }

            pool.availableFrames.offer(frame);
        }

        DebugLog.logDebug("ChannelFBOManager",
                "[MultiChannelLog] ChannelFBOReset, remain buffer: "
                        + pool.decodedFrames.size()
                        + ", current availables: "
                        + pool.availableFrames.size()
        );
    }

    public static ChannelFrameSyncer getInstance() {
        return instance;
    }

    /**
     * Used to consume an image that has no free frame to be drawn into.
     */
    public static void updateTexImage(SurfaceTexture texture) {
        texture.updateTexImage();
    }

    private ChannelFrameSyncer() {}

    /**
     * Returns 0 once a frame signal for uiIndex is taken, or -1 if none arrives within one 50 ms
     * wait or the wait is interrupted. If the flag is already set, it returns at once without
     * waiting.
     */
    public final int awaitFrame(int uiIndex, long timestamp) {

        long start = System.currentTimeMillis();

        synchronized (frameLocks[uiIndex]) {
            // Set under the lock so the next frame drawn on the render thread carries this
            // timestamp.
            frameTimestamps[uiIndex] = timestamp;

            while (!frameAvailable[uiIndex]) {
                try {
                    frameLocks[uiIndex].wait(50);
                    // Any wake-up without the flag set, a timeout included, ends the call instead
                    // of waiting again.
                    if (!frameAvailable[uiIndex]) {
                        return -1;
                    }
                } catch (InterruptedException e) {
                    DebugLog.logWarning("FrameSyncer",
                            "FrameAvailable check interrupted: " + e.getMessage()
                    );
                    e.printStackTrace();
                    return -1;
                }
            }

            // Clearing the flag takes the signal, so each signal satisfies one call.
            frameAvailable[uiIndex] = false;
        }

        long end = System.currentTimeMillis();

        // Wait time is measured from before the lock is taken, so lock contention is included in
        // the average.
        frameCount++;
        totalWaitTime += end - start;
        reportStats();

        return 0;
    }
}
