/*
 * Maps a holder class and its constructor arguments to the matching EGLJNIImpl create call, and a
 * class and address to the matching destroy call. Classes are compared with ==, so a subclass of a
 * listed type matches no branch.
 */
package com.linecorp.andromeda.render.jni;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.linecorp.andromeda.common.jni.NativeInstanceFactory;
import com.linecorp.andromeda.common.jni.NativeInstanceHolder;
import com.linecorp.andromeda.render.egl.EGLCore;
import com.linecorp.andromeda.render.egl.GLJavaFilter;
import com.linecorp.andromeda.render.egl.GLNativeFilter;
import com.linecorp.andromeda.render.egl.GLRenderThread;
import com.linecorp.andromeda.render.egl.GLTextureConsumer;
import com.linecorp.andromeda.render.egl.GLTextureProducer;

final class RenderNativeInstanceFactory extends NativeInstanceFactory {

    private static final String TAG = "RenderNativeInstanceFactory";

    static final RenderNativeInstanceFactory INSTANCE = new RenderNativeInstanceFactory();

    private RenderNativeInstanceFactory() {
    }

    @Override
    public long createInstance(@NonNull Class<? extends NativeInstanceHolder> clazz, @Nullable Object... args) {
        if (clazz == EGLCore.class) {
            return EGLJNIImpl.INSTANCE.coreCreateInstance();
        } else if (clazz == GLRenderThread.class) {
            // args[0] must be the EGLCore, whose existing native address seeds the thread, so the
            // core has to be created first; any other argument type throws ClassCastException.
            final EGLCore glCore = (EGLCore)args[0];
            return EGLJNIImpl.INSTANCE.threadCreateNativeInstance(glCore.getNativeInstance().address);
        } else if (clazz == GLTextureProducer.class) {
            // The casts unbox from Object, so both arguments must be Integer; 1280 and 720 passed
            // as Integer work, while a Long or a missing argument throws.
            return EGLJNIImpl.INSTANCE.producerCreateInstance((int)args[0], (int)args[1]);
        } else if (clazz == GLTextureConsumer.class) {
            return EGLJNIImpl.INSTANCE.consumerCreateInstance((int)args[0]);
        } else if (clazz == GLJavaFilter.class) {
            return EGLJNIImpl.INSTANCE.filterCreateJavaFilter(args[0]);
        } else if (clazz == GLNativeFilter.class) {
            // Casting an Object to long needs a boxed Long; an Integer closure value throws
            // ClassCastException.
            return EGLJNIImpl.INSTANCE.filterCreateNativeFilter((long)args[0]);
        }
        // Any class not listed above gets address 0.
        return 0;
    }

    @Override
    public void deleteInstance(@NonNull Class<? extends NativeInstanceHolder> clazz, long address) {
        if (clazz == EGLCore.class) {
            EGLJNIImpl.INSTANCE.coreDestroyInstance(address);
        } else if (clazz == GLRenderThread.class) {
            EGLJNIImpl.INSTANCE.threadDestroyNativeInstance(address);
        } else if (clazz == GLTextureProducer.class
                || clazz == GLTextureConsumer.class
                || clazz == GLJavaFilter.class
                || clazz == GLNativeFilter.class) {
            // Producer, consumer and both filter kinds share one destroy entry; classes not listed
            // are ignored.
            EGLJNIImpl.INSTANCE.rendererDestroyInstance(address);
        }
    }

    @Override
    public String getLogTag() {
        return TAG;
    }
}
