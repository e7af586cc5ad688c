/*
 * Declares the native entry points of the render engine, grouped by prefix: texture producer,
 * render thread, EGL core, renderer, texture consumer and filter. Each native object crosses as a
 * long handle, and the first argument names the object acted on. Subclasses supply the bindings.
 * In the shown code, EGLCore drives the core group with its native instance address,
 * GLFilterRenderer pushes filter lists, and GLNativeContextResource and GLNativeFilter report GL
 * creation and destruction.
 */
package com.linecorp.andromeda.render.egl;

public abstract class EGLNativeInterface {
    protected abstract long producerCreateInstance(int inputType, int pixelFormat);
    /**
     * This overload takes a raw byte frame with stride, rotation and mirror flag. The next one
     * takes a texture id with size, format and flip instead.
     */
    protected abstract void producerUpdateFrame(long producer, byte[] buffer, int width, int height, int stride, int rotation, boolean isMirror);
    protected abstract void producerUpdateFrame(long producer, int texId, int width, int height, int format, boolean flip);
    protected abstract void producerUpdateFrameInfo(long producer, Object frameInfo);
    protected abstract void producerUpdateTextureSize(long producer, int width, int height);
    /**
     * producerSetAttachedThread and producerGetWrapper, like threadCreateNativeInstance below,
     * pass handles between producer and thread objects as plain longs.
     */
    protected abstract void producerSetAttachedThread(long producer, long threadHandle);
    protected abstract long producerGetWrapper(long producer);

    protected abstract long threadCreateNativeInstance(long wrapper);
    protected abstract void threadDestroyNativeInstance(long thread);
    protected abstract void threadDetachThread(long thread);
    /**
     * threadAttachThread takes an untyped Object bridge, so the binding must check its type.
     */
    protected abstract void threadAttachThread(long thread, Object nativeBridge);
    protected abstract void threadAddTextureConsumer(long thread, long textureConsumer);
    protected abstract void threadRemoveTextureConsumer(long thread, long consumer);
    protected abstract void threadAddFilter(long thread, long filter);
    protected abstract void threadRemoveFilter(long thread, long filter);
    protected abstract void threadDraw(long thread);
    protected abstract void threadSetTextureProducer(long thread, long producer);
    protected abstract void threadSetSystemFrameBufferId(long thread, int fbo);

    /**
     * EGLCore checks its own initialized flag before each of these calls. It treats 0 from
     * coreCreateContext or coreCreateWindowSurface as failure.
     */
    protected abstract long coreCreateInstance();
    protected abstract void coreDestroyInstance(long core);
    protected abstract boolean coreInit(long core);
    protected abstract void coreRelease(long core);
    protected abstract long coreCreateContext(long core);
    protected abstract void coreDestroyContext(long core, long contextHandle);
    protected abstract long coreCreateWindowSurface(long core, Object surfaceObj);
    protected abstract void coreDestroyWindowSurface(long core, long surfaceHandle);
    protected abstract boolean coreMakeCurrent(long core, long surfaceHandle, long contextHandle);
    protected abstract boolean coreSwapBuffer(long core, long surfaceHandle);
    protected abstract long coreGetCurrentContext(long core);
    protected abstract long coreGetCurrentSurface(long core);
    protected abstract int coreGetErrorCode(long core);

    /**
     * GLNativeContextResource and GLNativeFilter call rendererOnGLCreated and
     * rendererOnGLDestroyed from their GL init and release hooks, passing their own native
     * address.
     */
    protected abstract void rendererDestroyInstance(long renderer);
    protected abstract void rendererOnGLCreated(long renderer);
    protected abstract void rendererOnGLDestroyed(long renderer);

    /**
     * consumerEnablePostDrawEvent passes the Java consumer object itself across, next to its
     * native handle.
     */
    protected abstract void consumerEnablePostDrawEvent(long consumer, GLTextureConsumer javaConsumer);
    protected abstract void consumerDisablePostDrawEvent(long consumer);
    protected abstract void consumerSetScaleType(long consumer, int scaleType);
    protected abstract void consumerSetFlipType(long consumer, int flipType);
    protected abstract void consumerSetRotationType(long consumer, int rotationType);
    protected abstract long consumerCreateInstance(int type);
    protected abstract void consumerSetEGLSurfaceHandle(long consumer, long surfaceHandle, int width, int height);

    /**
     * filterRendererUpdateFilters takes the whole ordered filter list on each call, not just a
     * change; GLFilterRenderer rebuilds that array every time.
     */
    protected abstract long filterCreateNativeFilter(long nativeObject);
    protected abstract long filterCreateJavaFilter(Object obj);
    protected abstract void filterRendererUpdateFilters(long renderer, long[] filters);
}
