package com.linecorp.yuki.effect.android;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.linecorp.kuru.KuruEngine;
import com.linecorp.yuki.base.android.DebugLog;
import com.linecorp.yuki.base.android.YukiDebugService;
import com.linecorp.yuki.content.android.DocumentPathStore;
import com.linecorp.yuki.content.android.ContentService;
import com.linecorp.yuki.content.android.YukiContentNativeFactory;
import com.linecorp.yuki.content.android.YukiContentNativeService;
import com.linecorp.yuki.content.android.YukiEffectFilterService;
import com.linecorp.yuki.content.android.YukiMakeupService;
import com.linecorp.yuki.content.android.YukiModelFileService;
import com.linecorp.yuki.content.android.YukiPackageService;
import com.linecorp.yuki.content.android.YukiStickerService;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;

/**
 * <pre> YukiEffectService creation point.</pre>
 * <pre> the singleton service should be created from this service factory.</pre>
 */
public final class YukiServiceFactory {

    private static boolean prepared;

    private static float displayDensity = -1;



    /**
     * <pre><b>Create YukiEffectService.</b></pre>
     *
     * @param serviceType service type
     * @return YukiEffectService object, or null if not prepared or no EGL context is current
     */
    @Keep
    @Nullable
    public static YukiEffectService createEffectSerivce(YukiEffectService.ServiceType serviceType) {
        // Requires an EGL context current on the calling thread, so this must be called on the GL
        // thread.
        return (isReady() && ((EGL10) EGLContext.getEGL()).eglGetCurrentContext() != EGL10.EGL_NO_CONTEXT)
                ? new YukiEffectService(serviceType) : null;
    }

    private static boolean isReady() {
        // Either this factory's own prepare() or the content factory having been prepared counts
        // as ready.
        return prepared || YukiContentNativeFactory.isPrepared();
    }

    /**
     * <pre><b>Create YukiStickerService.</b></pre>
     *
     * @return YukiStickerService object
     */
    @Keep
    @Nullable
    public static YukiStickerService createStickerService() {
        return isReady() ? new YukiStickerService() : null;
    }

    /**
     * <pre><b>Create YukiEffectFilterService.</b></pre>
     *
     * @return YukiEffectFilterService object
     */
    @Keep
    @Nullable
    public static YukiEffectFilterService createEffectFilterService() {
        return isReady() ? new YukiEffectFilterService() : null;
    }

    /**
     * <pre><b>Create YukiMakeupService.</b></pre>
     *
     * @return YukiMakeupService object
     */
    @Keep
    @Nullable
    public static YukiMakeupService createMakeupService() {
        return isReady() ? new YukiMakeupService() : null;
    }

    /**
     * <pre><b>Create YukiPackageService.</b></pre>
     *
     * @return YukiPackageService object
     */
    @Keep
    @Nullable
    public static YukiPackageService createPackageService() {
        return isReady() ? new YukiPackageService() : null;
    }

    /**
     * <pre><b>Create YukiModelFileService.</b></pre>
     *
     * @return YukiModelFileService object
     */
    @Keep
    @Nullable
    public static YukiModelFileService createModelFileService() {
        return isReady() ? new YukiModelFileService() : null;
    }

    /**
     * <pre>
     * <b>SDK initialization.</b>
     *
     * <li> Provide application context for SDK initialization.</li>
     * <li> This method should invoked before {@link #createEffectSerivce(YukiEffectService.ServiceType)} method.</li>
     * </pre>
     *
     * @param context application context
     * @return true if prepared successfully
     * @see #createEffectSerivce(YukiEffectService.ServiceType) method
     * @see #configure(ContentService, ContentService.ServerZone, Context) method
     */
    @Deprecated
    @Keep
    public static synchronized boolean prepare(Context context) {
        if (context == null) {
            return false;
        }

        if (context.getResources() == null) {
            return false;
        }

        if (context.getResources().getDisplayMetrics() == null) {
            return false;
        }

        // Density is recorded even if a later step fails, so getDisplayDensity may return a real
        // value after prepare() returned false.
        displayDensity = context.getResources().getDisplayMetrics().density;

        if (context.getApplicationInfo() == null) {
            return false;
        }

        // The return value is ignored; isLibLoaded() is checked instead.
        YukiNativeLoader.loadLib(context.getApplicationInfo().nativeLibraryDir);

        if (!YukiNativeLoader.isLibLoaded()) {
            return false;
        }

        KuruEngine.initialize(context);

        // Repeated calls return early after the engine is initialized again, skipping the
        // document-path setup.
        if (isReady()) {
            return true;
        }

        // The document path is set manually only when the content factory cannot prepare itself;
        // an empty path fails the whole prepare.
        if (!YukiContentNativeFactory.prepareService(context)) {
            YukiDebugService.applyDebugProperties(YukiDebugService.isEnabled());

            String docPath = DocumentPathStore.getDocumentPath(context);

            if (TextUtils.isEmpty(docPath)) {
                return false;
            }

            YukiContentNativeService.setDocumentPath(docPath);
        }

        prepared = true;
        return true;
    }


    @Deprecated
    @Keep
    public static float getDisplayDensity() {
        // -1 marks "never set"; until prepare() succeeds this far, a fixed density of 3 is
        // returned.
        if (displayDensity < 0) {
            DebugLog.logDebug("YukiServiceFactory", "displayDensity is not applied. use default value: 3");
            return 3.0F;
        }
        return displayDensity;
    }


    /**
     * <pre><b>SDK configuration.</b></pre>
     *
     * @param contentService service type
     * @param serverZone server zone setting
     */
    @Keep
    public static void configure(ContentService contentService, ContentService.ServerZone serverZone, Context context) {
        YukiContentNativeService.getInstance().configure(contentService, serverZone, context);
    }
}
