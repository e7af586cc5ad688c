/*
 * Declares the render engine's SharedLibrary with two ready RenderNativeInterface values: the one
 * given to the constructor, wired to RenderNativeInstanceFactory and EGLJNIImpl, and
 * MOCK_INTERFACE, whose factory and EGL binding do nothing. In the mock, every create or query
 * that returns a long or int yields 0 and every boolean call yields false, so code run against it
 * sees zero handles and failed EGL operations instead of reaching native methods.
 */
package com.linecorp.andromeda.render.jni;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.linecorp.andromeda.common.jni.NativeInstanceFactory;
import com.linecorp.andromeda.common.jni.NativeInstanceHolder;
import com.linecorp.andromeda.common.jni.SharedLibrary;
import com.linecorp.andromeda.render.egl.EGLNativeInterface;
import com.linecorp.andromeda.render.egl.GLTextureConsumer;

public class RenderSharedLibrary extends SharedLibrary<RenderNativeInterface> {

    /**
     * The only library instance, since the constructor is private.
     */
    public static final RenderSharedLibrary INSTANCE = new RenderSharedLibrary();

    /**
     * Neither anonymous implementation holds state, so no call changes what later calls return.
     */
    public static final RenderNativeInterface MOCK_INTERFACE = new RenderNativeInterface (new NativeInstanceFactory() {
        @Override
        public long createInstance(@NonNull Class<? extends NativeInstanceHolder> clazz, @Nullable Object... args) { return 0;}
        @Override
        public void deleteInstance(@NonNull Class<? extends NativeInstanceHolder> clazz, long address){ }
    }, new EGLNativeInterface() {
        @Override
        public long coreCreateInstance() {
            return 0;
        }

        @Override
        public void coreDestroyInstance(long instance) {

        }

        // Returns false, so a caller that checks the result sees core initialization fail under
        // the mock.
        @Override
        public boolean coreInit(long instance) {
            return false;
        }

        @Override
        public void coreRelease(long instance) {

        }

        @Override
        public long coreCreateContext(long instance) {
            return 0;
        }

        @Override
        public void coreDestroyContext(long instance, long context) {

        }

        @Override
        public long coreCreateWindowSurface(long instance, Object surface) {
            return 0;
        }

        @Override
        public void coreDestroyWindowSurface(long instance, long surface) {

        }

        // Making current and swapping buffers both report failure in the same way.
        @Override
        public boolean coreMakeCurrent(long instance, long context, long surface) {
            return false;
        }

        @Override
        public boolean coreSwapBuffer(long instance, long surface) {
            return false;
        }

        @Override
        public long coreGetCurrentContext(long instance) {
            return 0;
        }

        @Override
        public long coreGetCurrentSurface(long instance) {
            return 0;
        }

        // Error code 0 is returned even after the false results above.
        @Override
        public int coreGetErrorCode(long instance) {
            return 0;
        }

        // GLRenderer

        @Override
        public void rendererOnGLCreated(long renderer) {
        }

        @Override
        public void rendererOnGLDestroyed(long renderer) {
        }

        @Override
        public void rendererDestroyInstance(long renderer) {

        }

        @Override
        public void filterRendererUpdateFilters(long renderer, long[] filters) {
        }


        // GLRenderThread
        @Override
        public long threadCreateNativeInstance(long pCoreCore) {
            return 0;
        }

        @Override
        public void threadDestroyNativeInstance(long renderThread) {

        }

        @Override
        public void threadAttachThread(long renderThread, Object runnable) {

        }

        @Override
        public void threadDetachThread(long renderThread) {

        }

        @Override
        public void threadSetTextureProducer(long renderThread, long texture) {

        }

        @Override
        public void threadAddTextureConsumer(long renderThread, long consumer) {

        }

        @Override
        public void threadRemoveTextureConsumer(long renderThread, long consumer) {

        }

        @Override
        public void threadSetSystemFrameBufferId(long renderThread, int frameBufferId) {

        }

        @Override
        public void threadAddFilter(long renderThread, long filter) {

        }

        @Override
        public void threadRemoveFilter(long renderThread, long filter) {

        }

        @Override
        public void threadDraw(long renderThread) {
        }

        // Consumer, producer and both filter creators likewise return 0.
        @Override
        public long consumerCreateInstance(int textureType) {
            return 0;
        }

        @Override
        public void consumerSetEGLSurfaceHandle(long consumer, long eglSurfaceHandle, int surfaceWidth, int surfaceHeight) {

        }

        @Override
        public void consumerSetFlipType(long consumer, int flipType) {

        }

        @Override
        public void consumerSetScaleType(long consumer, int scalingType) {

        }

        @Override
        public void consumerSetRotationType(long consumer, int rotationType) {

        }

        @Override
        public void consumerEnablePostDrawEvent(long consumer, GLTextureConsumer callbackListener) {

        }

        @Override
        public void consumerDisablePostDrawEvent(long consumer) {

        }

        @Override
        public long producerCreateInstance(int viewWidth, int viewHeight) {
            return 0;
        }

        @Override
        public void producerSetAttachedThread(long producer, long renderThread) {

        }

        @Override
        public long producerGetWrapper(long producer) {
            return 0;
        }

        @Override
        public void producerUpdateFrameInfo(long producer, Object frame) {

        }

        @Override
        public void producerUpdateFrame(long producer, byte[] yuvBytes, int width, int height, int rotation, int pxStride, boolean flipVertical) {

        }

        @Override
        public void producerUpdateFrame(long producer, int textureId, int textureType, int rotation, int pxStride, boolean flipVertical) {
        }

        @Override
        public void producerUpdateTextureSize(long producer, int width, int height) {

        }

        @Override
        public long filterCreateJavaFilter(Object filter) {
            return 0;
        }

        @Override
        public long filterCreateNativeFilter(long filterClosure) {
            return 0;
        }
    });

    private RenderSharedLibrary() {
        // Passes the library name to SharedLibrary and wires the real interface from the two
        // package singletons, RenderNativeInstanceFactory.INSTANCE for creation and deletion and
        // EGLJNIImpl.INSTANCE for the native calls.
        super("andromeda-renderengine", new RenderNativeInterface(RenderNativeInstanceFactory.INSTANCE, EGLJNIImpl.INSTANCE));
    }
}
