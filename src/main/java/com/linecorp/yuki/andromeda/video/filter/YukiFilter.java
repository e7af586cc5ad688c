/*
 * Base for native-backed filters. It wraps the native instance in a RenderFilter at construction,
 * and lets the native side point at an effect service's native wrapper or at none.
 */
package com.linecorp.yuki.andromeda.video.filter;

import android.content.Context;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.linecorp.andromeda.common.jni.AbstractNativeInstanceHolder;
import com.linecorp.andromeda.render.RenderFilter;
import com.linecorp.yuki.effect.android.YukiEffectService;

public abstract class YukiFilter extends AbstractNativeInstanceHolder {
    @NonNull
    public final RenderFilter renderFilter;
    protected Context context;

    public YukiFilter(Context ctxt, RenderFilter.RenderResource resource){
        // context is assigned before the RenderFilter is built from the native instance on the
        // next line.
        this.context = ctxt;
        renderFilter = new RenderFilter(this.getNativeInstance(), resource);
    }

    @Keep
    static private native void nSetYukiEffectServiceHandle(long nativeInstance, long effectServiceHandle);

    public final void setEffectService(YukiEffectService yukiEffectService) {
        // A null service sends address 0, so the native side gets no service handle.
        long addr = 0;
        if(yukiEffectService != null){
            addr = yukiEffectService.getNativeWrapperAddr();
        }
        nSetYukiEffectServiceHandle(this.getNativeInstanceAddress(), addr);
    }
}
