/*
 * Camera-side native filter that creates its native instance only after the filter library loads.
 * It frees that instance through a single static deleter that calls the native delete function,
 * and it exposes a static native call for front-camera and flip-encoding parameters.
 */
package com.linecorp.yuki.andromeda.video.filter;

import android.content.Context;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.linecorp.andromeda.common.jni.NativeInstanceDeleter;
import com.linecorp.andromeda.render.RenderFilter;
import com.linecorp.yuki.andromeda.nativeloader.NativeLibraryLoader;

public class YukiCameraFilter extends YukiFilter{

    public YukiCameraFilter(Context ctxt, RenderFilter.RenderResource renderResource){
        super(ctxt, renderResource);
    }

    @Override
    public long newNativeInstance() {
        // If the library fails to load, 0 is returned in place of a native handle and the native
        // create function is not called.
        if(NativeLibraryLoader.loadFilterLibrary(this.context)){
            return nCreateNativeInstance();
        }
        return 0;
    }

    @Keep
    static private native long nCreateNativeInstance();

    @NonNull
    @Override
    public NativeInstanceDeleter getDeleter() {
        return deleter;
    }

    /**
     * Public and static, so any caller holding a native address can pass the camera-facing and
     * flip state without an instance.
     */
    @Keep
    static public native void nSetDrawEffectParameter(long nativeInstance, boolean isFront, boolean flipEncoding);

    @Keep
    static  private  native void nDeleteNativeInstance(long nativeInstance);

    /**
     * One stateless deleter shared by every instance and returned from getDeleter.
     */
    static private final NativeInstanceDeleter deleter = new NativeInstanceDeleter() {
        @Override
        public final void delete(long nativeInstance) {
            nDeleteNativeInstance(nativeInstance);
        }
    };
}
