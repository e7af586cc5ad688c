/*
 * Feeds frames into the native filter chain from either an external OES texture backed by a
 * SurfaceTexture or caller-supplied byte arrays. Producer threads set size, rotation, mirroring,
 * texture size and raw data under frameLock and flag pending work. On the render thread,
 * prepareDraw takes the lock only when it is free and pushes pending changes to the native
 * producer. GL resource callbacks create the external texture and attach the SurfaceTexture to it,
 * then detach and delete it on release. TEXTURE sources always use RGBA.
 */
package com.linecorp.andromeda.render.egl;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import androidx.annotation.NonNull;

import com.linecorp.andromeda.common.AndromedaLog;
import com.linecorp.andromeda.render.common.RenderFrameInfo;
import com.linecorp.andromeda.render.common.RenderPixelFormat;
import com.linecorp.andromeda.render.common.RenderRotation;
import com.linecorp.andromeda.render.common.RenderSourceType;

import java.util.concurrent.locks.ReentrantLock;

import javax.microedition.khronos.opengles.GL10;

public final class GLTextureProducer extends GLFilterRenderer {

    public interface OnNewFrameListener {
        void onNewFrame(byte[] data);
    }

    private final RenderSourceType renderSourceType;
    private final RenderPixelFormat pixelFormat;
    private final ReentrantLock frameLock = new ReentrantLock();
    /**
     * Built with texture name 0 and treated as attached, so onInitGLResource detaches it before
     * attaching it to the texture it creates.
     */
    private final SurfaceTexture surfaceTexture = new SurfaceTexture(0);
    private OnNewFrameListener frameListener = null;
    private boolean surfaceTextureAttached = true;
    private int textureWidth;
    private int textureHeight;

    /**
     * Latest raw frame, swapped in by setRawData and cleared by clearCache.
     */
    private byte[] currentData = null;
    private int glTextureId = 0;
    private long nativeRenderer = 0L;
    private int width = 0;
    private int height = 0;
    private RenderRotation renderRotation = RenderRotation.ORIENTATION_0;
    private boolean mirrorRequired;
    /**
     * Set by producers and reset by prepareDraw. It survives frames where prepareDraw could not
     * take the lock, so the change is applied later.
     */
    private boolean invalidate = false;
    private boolean invalidateTexSize = false;

    public GLTextureProducer(@NonNull RenderSourceType sourceType, @NonNull RenderPixelFormat pixelFormat) {
        // TEXTURE sources ignore the requested format and use RGBA, both here and in the
        // pixelFormat field.
        super(sourceType.id, (sourceType == RenderSourceType.TEXTURE ? RenderPixelFormat.RGBA : pixelFormat).id);
        this.renderSourceType = sourceType;
        this.pixelFormat = sourceType == RenderSourceType.TEXTURE ? RenderPixelFormat.RGBA : pixelFormat;
        AndromedaLog.debug(toString(), "created - " + sourceType + ", " + this.pixelFormat);
    }

    public void setOnNewFrameListener(OnNewFrameListener listener) {
        this.frameListener = listener;
    }

    /**
     * Takes effect at the next prepareDraw that gets the lock.
     */
    public void setGeneratedTextureSize(int width, int height) {
        frameLock.lock();

        this.textureWidth = width;
        this.textureHeight = height;
        this.invalidateTexSize = true;

        frameLock.unlock();
    }

    /**
     * Negative values clamp to 0, e.g. (-5, 720) becomes (0, 720).
     */
    public void setSourceSize(int width, int height) {
        width = width >= 0 ? width : 0;
        height = height >= 0 ? height : 0;

        frameLock.lock();
        setSourceSizeLock(width, height);
        frameLock.unlock();
    }

    public void setSourceRotation(@NonNull RenderRotation rotation) {
        frameLock.lock();
        setSourceRotationLock(rotation);
        frameLock.unlock();
    }

    public void setSourceMirrored(boolean mirrored) {
        frameLock.lock();
        setSourceMirroredLock(mirrored);
        frameLock.unlock();
    }


    /**
     * All three values change under one lock hold, so prepareDraw never sees a mix of old and new
     * source info.
     */
    public void setSourceInfo(int width, int height, @NonNull RenderRotation rotation, boolean mirrored) {
        width = width >= 0 ? width : 0;
        height = height >= 0 ? height : 0;

        frameLock.lock();
        setSourceSizeLock(width, height);
        setSourceRotationLock(rotation);
        setSourceMirroredLock(mirrored);
        frameLock.unlock();
    }

    private void setSourceSizeLock(int width, int height) {
        if (this.width == width && this.height == height) {
            return;
        }
        this.width = width;
        this.height = height;
        AndromedaLog.debug(toString(), "setSourceSize : " + width + ", " + height);
    }


    private void setSourceRotationLock(@NonNull RenderRotation renderRotation) {
        if (this.renderRotation == renderRotation) {
            return;
        }
        this.renderRotation = renderRotation;
        AndromedaLog.debug(toString(), "setSourceRotation : " + renderRotation);
    }

    private void setSourceMirroredLock(boolean mirrorRequired) {
        if (this.mirrorRequired == mirrorRequired) {
            return;
        }
        this.mirrorRequired = mirrorRequired;
        AndromedaLog.debug(toString(), "setSourceMirrored : " + this.mirrorRequired);
    }

    /**
     * Fetched lazily and cached. A 0 result is not cached, so the next call asks native again.
     */
    public long getNativeRenderer() {
        if (nativeRenderer == 0) {
            nativeRenderer = nativeInterface.getEGLInterface().producerGetWrapper(getNativeInstance().address);
        }
        return nativeRenderer;
    }

    @NonNull
    public RenderSourceType getSourceType() {
        return renderSourceType;
    }

    public RenderPixelFormat getPixelFormat() {
        return pixelFormat;
    }

    @NonNull
    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    public void updateFrameInfo(RenderFrameInfo frameInfo) {
        nativeInterface.getEGLInterface().producerUpdateFrameInfo(getNativeInstance().address, frameInfo);
    }

    /**
     * Swaps buffers and returns one for the caller to refill. First call with 100 bytes:
     * currentData is null, so a fresh 100-byte array is returned and data becomes current. Next
     * call with 100 bytes: the previous data array is returned. A length change returns a fresh
     * array of the new length.
     */
    public byte[] setRawData(byte[] data) {
        byte[] old;

        frameLock.lock();

        if (currentData == null || currentData.length != data.length) {
            // allocate new data
            currentData = new byte[data.length];
        }
        old = currentData;
        currentData = data;

        // For TEXTURE sources the data is still stored, but a redraw waits for markInvalidate.
        if (renderSourceType == RenderSourceType.RAW_DATA) {
            markInvalidateLocked();
        }

        frameLock.unlock();

        return old;
    }

    public void markInvalidate() {
        frameLock.lock();
        markInvalidateLocked();
        frameLock.unlock();
    }

    public void clearCache() {
        frameLock.lock();
        currentData = null;
        markInvalidateLocked();
        frameLock.unlock();

        AndromedaLog.debug(toString(), "clearCache");
    }

    private void markInvalidateLocked() {
        invalidate = true;
    }

    /*package*/ void prepareDraw() {
        // Skip the update for this frame if the frame data is being changed.
        if (frameLock.tryLock()) {

            // Pushed before any frame update in the same call.
            if (invalidateTexSize) {
                invalidateTexSize = false;
                nativeInterface.getEGLInterface().producerUpdateTextureSize(getNativeInstance().address, textureWidth, textureHeight);
            }

            if (invalidate) {
                invalidate = false;

                if (renderSourceType == RenderSourceType.TEXTURE) {
                    // Latches the newest SurfaceTexture image into glTextureId; this needs the GL
                    // context current on this thread.
                    surfaceTexture.updateTexImage();
                    nativeInterface.getEGLInterface().producerUpdateFrame(getNativeInstance().address, glTextureId, width, height,
                            renderRotation.normalized, mirrorRequired);

                } else {
                    // A null buffer is sent with length 0.
                    nativeInterface.getEGLInterface().producerUpdateFrame(getNativeInstance().address, currentData,
                            currentData != null ? currentData.length : 0, width, height, renderRotation.normalized, mirrorRequired);
                }

                // Runs on the render thread while frameLock is held, and also fires for TEXTURE
                // sources whenever raw data has been set.
                if (frameListener != null && currentData != null) {
                    frameListener.onNewFrame(currentData);
                }
            }

            frameLock.unlock();
        }
    }

    @Override
    protected final void onThreadAttached(@NonNull GLRenderThread thread) {
        super.onThreadAttached(thread);
        // Gives the native producer the thread's native address; onThreadDetached passes 0.
        nativeInterface.getEGLInterface().producerSetAttachedThread(getNativeInstance().address, thread.getNativeInstance().address);
    }

    @Override
    protected final void onThreadDetached(@NonNull GLRenderThread thread) {
        super.onThreadDetached(thread);
        nativeInterface.getEGLInterface().producerSetAttachedThread(getNativeInstance().address, 0L);
    }

    @Override
    protected final void onInitGLResource() {
        // attachToGLContext requires a detached SurfaceTexture, so any earlier attachment is
        // dropped first.
        if (surfaceTextureAttached) {
            surfaceTexture.detachFromGLContext();
            surfaceTextureAttached = false;
        }
        glTextureId = createGLTexture();
        surfaceTexture.attachToGLContext(glTextureId);
        surfaceTextureAttached = true;
        // The texture exists and is attached before the base class initializes its resources.
        super.onInitGLResource();
    }

    @Override
    protected final void onReleaseGLResource() {
        // Base resources are released first. The check on glTextureId makes a repeated release a
        // no-op.
        super.onReleaseGLResource();
        if (glTextureId != 0) {
            surfaceTexture.detachFromGLContext();
            destroyGLTexture(glTextureId);
            surfaceTextureAttached = false;
            glTextureId = 0;
        }
    }

    /**
     * Generates one external OES texture with clamp-to-edge wrapping and linear filtering, leaving
     * it bound. A current GL context is required.
     */
    private int createGLTexture() {
        int[] textureIds = new int[1];
        GLES20.glGenTextures(1, textureIds, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureIds[0]);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        AndromedaLog.debug(toString(), "createGLTexture : " + textureIds[0]);

        return textureIds[0];
    }

    private void destroyGLTexture(int texture) {
        GLES20.glDeleteTextures(1, new int[]{ texture }, 0);
    }

    @Override
    public String toString() {
        return "GLTextureProducer(" + getNativeInstance() + ")";
    }
}
