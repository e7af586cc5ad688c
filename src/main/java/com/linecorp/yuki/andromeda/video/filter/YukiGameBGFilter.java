/*
 * Native filter constructed with no context and no render resource. It creates its native instance
 * through the filter library loader, just as the camera filter does, and hands out a single static
 * deleter shared across instances.
 */
package com.linecorp.yuki.andromeda.video.filter;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.linecorp.andromeda.common.jni.NativeInstanceDeleter;
import com.linecorp.yuki.andromeda.nativeloader.NativeLibraryLoader;

public class YukiGameBGFilter extends YukiFilter{
    /**
     * Both arguments are null, so context is null when newNativeInstance passes it to the library
     * loader.
     */
    protected YukiGameBGFilter(){
        super(null, null);
    }

    @Override
    public long newNativeInstance() {
        // A failed library load returns 0 and no native instance is created.
        if(NativeLibraryLoader.loadFilterLibrary(this.context)) {
            return nCreateNativeInstance();
        }
        return 0;
    }

    @Keep
    static private native long nCreateNativeInstance();

    @Keep
    static private native void nSetSurfaceSize(long nativeInstance, int width, int height);

    @NonNull
    @Override
    public NativeInstanceDeleter getDeleter() {
        return deleter;
    }

    static private final NativeInstanceDeleter deleter = new NativeInstanceDeleter() {
        @Override
        public final void delete(long nativeInstance) {
            // no native instance is released here
        }
    };

}
