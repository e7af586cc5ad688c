/*
 * Binds each EGLNativeInterface operation to a private static native method of the same shape, so
 * every public override only forwards its arguments and returns the native result unchanged. All
 * objects live on the native side and travel through Java as long handles: a core handle from
 * coreCreateInstance, contexts and window surfaces created against that core, a render thread
 * created from the core's address, and producer, consumer and filter handles that the thread links
 * together. RenderNativeInstanceFactory calls the create methods through the single INSTANCE, and
 * RenderSharedLibrary pairs that instance with the factory.
 */
package com.linecorp.andromeda.render.jni;

import com.linecorp.andromeda.render.egl.EGLNativeInterface;
import com.linecorp.andromeda.render.egl.GLTextureConsumer;

final class EGLJNIImpl extends EGLNativeInterface {

    /**
     * Single shared binding; RenderNativeInstanceFactory and RenderSharedLibrary both reach the
     * natives through this field, and the private constructor keeps it the only instance.
     */
    static final EGLJNIImpl INSTANCE = new EGLJNIImpl();

    private EGLJNIImpl() {
    }

    /**
     * Returns the core handle that RenderNativeInstanceFactory stores as an EGLCore's native
     * address; every core* call below takes that value as its first argument, named glCore on the
     * native side.
     */
    private static native long nCoreCreateInstance();
    @Override
    public long coreCreateInstance() {
        return nCoreCreateInstance();
    }

    /**
     * Called from RenderNativeInstanceFactory.deleteInstance for EGLCore with the same address
     * that coreCreateInstance returned.
     */
    private static native void nCoreDestroyInstance(long instance);
    @Override
    public void coreDestroyInstance(long instance) {
        nCoreDestroyInstance(instance);
    }

    /**
     * The boolean result is passed back as is; the mock binding in RenderSharedLibrary always
     * answers false here.
     */
    private static native boolean nCoreInit(long glCore);
    @Override
    public boolean coreInit(long instance) {
        return nCoreInit(instance);
    }

    private static native void nCoreRelease(long glCore);
    @Override
    public void coreRelease(long instance) {
        nCoreRelease(instance);
    }

    /**
     * The context handle returned here and the surface handle from coreCreateWindowSurface are
     * what coreMakeCurrent, coreSwapBuffer and the matching destroy calls take back, each time
     * together with the core handle that made them.
     */
    private static native long nCoreCreateContext(long glCore);
    @Override
    public long coreCreateContext(long instance) {
        return nCoreCreateContext(instance);
    }

    private static native void nCoreDestroyContext(long glCore, long context);
    @Override
    public void coreDestroyContext(long instance, long context) {
        nCoreDestroyContext(instance, context);
    }

    /**
     * The window crosses as a plain Object, so its type is not checked on the Java side.
     */
    private static native long nCoreCreateWindowSurface(long glCore, Object window);
    @Override
    public long coreCreateWindowSurface(long instance, Object window) {
        return nCoreCreateWindowSurface(instance, window);
    }

    private static native void nCoreDestroyWindowSurface(long glCore, long surface);
    @Override
    public void coreDestroyWindowSurface(long instance, long surface) {
        nCoreDestroyWindowSurface(instance, surface);
    }

    private static native boolean nCoreMakeCurrent(long glCore, long context, long surface);
    @Override
    public boolean coreMakeCurrent(long instance, long context, long surface) {
        return nCoreMakeCurrent(instance, context, surface);
    }

    private static native boolean nCoreSwapBuffer(long glCore, long surface);
    @Override
    public boolean coreSwapBuffer(long instance, long surface) {
        return nCoreSwapBuffer(instance, surface);
    }

    private static native long nCoreGetCurrentContext(long glCore);
    @Override
    public long coreGetCurrentContext(long instance) {
        return nCoreGetCurrentContext(instance);
    }

    private static native long nCoreGetCurrentSurface(long glCore);
    @Override
    public long coreGetCurrentSurface(long instance) {
        return nCoreGetCurrentSurface(instance);
    }

    /**
     * The int error code is returned as is, with no mapping on the Java side.
     */
    private static native int nCoreGetErrorCode(long glCore);
    @Override
    public int coreGetErrorCode(long instance) {
        return nCoreGetErrorCode(instance);
    }

    /**
     * The whole array of filter handles is passed as given, in one call.
     */
    private static native void nFilterRendererUpdateFilters(long renderer, long[] filters);
    @Override
    public void filterRendererUpdateFilters(long renderer, long[] filters) {
        nFilterRendererUpdateFilters(renderer, filters);
    }

    private static native void nRendererOnGLCreated(long renderer);
    @Override
    public void rendererOnGLCreated(long renderer) {
        nRendererOnGLCreated(renderer);
    }

    private static native void nRendererOnGLDestroyed(long renderer);
    @Override
    public void rendererOnGLDestroyed(long renderer) {
        nRendererOnGLDestroyed(renderer);
    }

    /**
     * One destroy entry serves four kinds: RenderNativeInstanceFactory.deleteInstance routes
     * producer, consumer, Java filter and native filter addresses all here.
     */
    private static native void nRendererDestroyInstance(long renderer);
    @Override
    public void rendererDestroyInstance(long renderer) {
        nRendererDestroyInstance(renderer);
    }

    /**
     * Takes the core's native address, so RenderNativeInstanceFactory needs the EGLCore to exist
     * before a GLRenderThread is built from it.
     */
    private static native long nThreadCreateNativeInstance(long pCoreCore);
    @Override
    public long threadCreateNativeInstance(long core) {
        return nThreadCreateNativeInstance(core);
    }

    private static native void nThreadDestroyNativeInstance(long renderThread);
    @Override
    public void threadDestroyNativeInstance(long thread) {
        nThreadDestroyNativeInstance(thread);
    }

    /**
     * The runnable crosses as an untyped Object.
     */
    private static native void nThreadAttachThread(long renderThread, Object runnable);
    @Override
    public void threadAttachThread(long thread, Object runnable) {
        nThreadAttachThread(thread, runnable);
    }

    private static native void nThreadDetachThread(long renderThread);
    @Override
    public void threadDetachThread(long thread) {
        nThreadDetachThread(thread);
    }

    /**
     * The producer is set, while consumers and filters go through add and remove pairs whose
     * remove call takes the same handle that was given to add.
     */
    private static native void nThreadSetTextureProducer(long renderThread, long producer);
    @Override
    public void threadSetTextureProducer(long thread, long producer) {
        nThreadSetTextureProducer(thread, producer);
    }

    private static native void nThreadAddTextureConsumer(long renderThread, long consumer);
    @Override
    public void threadAddTextureConsumer(long thread, long consumer) {
        nThreadAddTextureConsumer(thread, consumer);
    }

    private static native void nThreadRemoveTextureConsumer(long renderThread, long consumer);
    @Override
    public void threadRemoveTextureConsumer(long thread, long consumer) {
        nThreadRemoveTextureConsumer(thread, consumer);
    }

    private static native void nThreadSetSystemFrameBufferId(long renderThread, int frameBufferId);
    @Override
    public void threadSetSystemFrameBufferId(long thread, int frameBufferId) {
        nThreadSetSystemFrameBufferId(thread, frameBufferId);
    }

    private static native void nThreadAddFilter(long renderThread, long filter);
    @Override
    public void threadAddFilter(long thread, long filter) {
        nThreadAddFilter(thread, filter);
    }

    private static native void nThreadRemoveFilter(long renderThread, long filter);
    @Override
    public void threadRemoveFilter(long thread, long filter) {
        nThreadRemoveFilter(thread, filter);
    }

    private static native void nThreadDraw(long renderThread);
    @Override
    public void threadDraw(long thread) {
        nThreadDraw(thread);
    }

    /**
     * Only the texture type int reaches the native create; RenderNativeInstanceFactory reads it
     * from the GLTextureConsumer's first constructor argument.
     */
    private static native long nConsumerCreateInstance(int textureType);
    @Override
    public long consumerCreateInstance(int textureType) {
        return nConsumerCreateInstance(textureType);
    }

    private static native void nConsumerSetEGLSurfaceHandle(long consumer, long windowSurface, int width, int height) ;
    @Override
    public void consumerSetEGLSurfaceHandle(long consumer, long windowSurface, int width, int height) {
        nConsumerSetEGLSurfaceHandle(consumer, windowSurface, width, height);
    }

    private static native void nConsumerSetFlipType(long consumer, int flipType);
    @Override
    public void consumerSetFlipType(long consumer, int flipType) {
        nConsumerSetFlipType(consumer, flipType);
    }

    private static native void nConsumerSetScaleType(long consumer, int scalingType);
    @Override
    public void consumerSetScaleType(long consumer, int scaleType) {
        nConsumerSetScaleType(consumer, scaleType);
    }

    private static native void nConsumerSetRotationType(long consumer, int rotatingType);
    @Override
    public void consumerSetRotationType(long consumer, int rotationType) {
        nConsumerSetRotationType(consumer, rotationType);
    }

    /**
     * The Java override types the listener as GLTextureConsumer but the native signature takes
     * Object, so a GLTextureConsumer is what native code receives as the callback target;
     * disabling needs only the consumer handle.
     */
    private static native void nConsumerEnablePostDrawEvent(long consumer, Object callbackListener);
    @Override
    public void consumerEnablePostDrawEvent(long consumer, GLTextureConsumer callbackListener) {
        nConsumerEnablePostDrawEvent(consumer, callbackListener);
    }

    private static native void nConsumerDisablePostDrawEvent(long consumer);
    @Override
    public void consumerDisablePostDrawEvent(long consumer) {
        nConsumerDisablePostDrawEvent(consumer);
    }

    /**
     * View width and height come from GLTextureProducer's first two constructor arguments in
     * RenderNativeInstanceFactory.
     */
    private static native long nProducerCreateInstance(int viewWidth, int viewHeight);
    @Override
    public long producerCreateInstance(int viewWidth, int viewHeight) {
        return nProducerCreateInstance(viewWidth, viewHeight);
    }

    private static native void nProducerSetAttachedThread(long producer, long renderThread);
    @Override
    public void producerSetAttachedThread(long producer, long renderThread) {
        nProducerSetAttachedThread(producer, renderThread);
    }

    private static native long nProducerGetWrapper(long producer);
    @Override
    public long producerGetWrapper(long producer) {
        return nProducerGetWrapper(producer);
    }

    private static native void nProducerUpdateFrameInfo(long producer, Object frame);
    @Override
    public void producerUpdateFrameInfo(long producer, Object frame) {
        nProducerUpdateFrameInfo(producer, frame);
    }

    /**
     * The two producerUpdateFrame overloads map to natives with distinct names, this one for a
     * byte array with its own width and height and nProducerUpdateSurfaceFrame for a texture id
     * and type, so Java overload resolution on the argument types picks which native runs.
     */
    private static native void nProducerUpdateRawFrame(long producer, byte [] yuvBytes, int width, int height, int rotation, int pxStride, boolean flipVertical);
    @Override
    public void producerUpdateFrame(long producer, byte [] yuvBytes, int width, int height, int rotation, int pxStride, boolean flipVertical) {
        nProducerUpdateRawFrame(producer, yuvBytes, width, height, rotation, pxStride, flipVertical);
    }

    private static native void nProducerUpdateSurfaceFrame(long producer, int textureId, int textureType, int rotation, int pxStride, boolean flipVertical);
    @Override
    public void producerUpdateFrame(long producer, int textureId, int textureType, int rotation, int pxStride, boolean flipVertical) {
        nProducerUpdateSurfaceFrame(producer, textureId, textureType, rotation, pxStride, flipVertical);
    }

    private static native void nProducerUpdateTextureSize(long producer, int width, int height);
    @Override
    public void producerUpdateTextureSize(long producer, int width, int height) {
        nProducerUpdateTextureSize(producer, width, height);
    }


    // Filter
    private static native long nFilterCreateJavaFilter(Object filter);

    /**
     * The filter object crosses as a plain Object; RenderNativeInstanceFactory passes the first
     * GLJavaFilter constructor argument here.
     */
    @Override
    public long filterCreateJavaFilter(Object filter) {
        return nFilterCreateJavaFilter(filter);
    }

    /**
     * Takes a long closure value, which RenderNativeInstanceFactory unboxes from a GLNativeFilter
     * constructor argument that must be a Long.
     */
    private static native long nFilterCreateNativeFilter(long filterClosure);

    @Override
    public long filterCreateNativeFilter(long filterClosure) {
        return nFilterCreateNativeFilter(filterClosure);
    }
}
