/*
 * Static entry point that loads the camera effect native library and then prepares the effect and
 * SenseTime native factories in order. Two flags record the outcome for callers to check later.
 */
package com.linecorp.yuki.camera.effect.android;

import android.content.Context;

import androidx.annotation.Keep;

import com.linecorp.yuki.content.android.ContentService;
import com.linecorp.yuki.content.android.util.LibHelper;
import com.linecorp.yuki.effect.android.YukiEffectNativeFactory;
import com.linecorp.yuki.sensetime.STNativeFactory;

@Keep
public class YukiCameraEffectNativeFactory {
    public static final String LIB_NAME_CAMERA_EFFECT = "yuki-camera-effect";
    public static final String TAG = "YukiCameraEffectNativeFactory";
    /**
     * Holds the result of the latest loadLib call, so a failed reload sets it back to false.
     */
    private static boolean libLoaded = false;
    private static boolean prepared = false;

    @Keep
    public static boolean loadLib(String libPath) {
        boolean loaded = LibHelper.loadLib(LIB_NAME_CAMERA_EFFECT, libPath);
        libLoaded = loaded;
        return loaded;
    }

    @Keep
    public static boolean isLibLoaded() {
        return libLoaded;
    }

    @Keep
    public static boolean prepareService(Context context) {
        if (context == null) {
            return false;
        }
        if (context.getApplicationInfo() == null) {
            return false;
        }
        if (!loadLib(context.getApplicationInfo().nativeLibraryDir)) {
            return false;
        }
        if (!YukiEffectNativeFactory.prepareService(context)) {
            return false;
        }
        if (!STNativeFactory.prepareService(context)) {
            return false;
        }
        // This is set only after every step succeeds, and nothing here sets it back to false.
        prepared = true;
        return true;
    }

    @Keep
    public static boolean isPrepared() {
        return prepared;
    }

    @Keep
    public static void configure(ContentService contentService, ContentService.ServerZone serverZone, Context context) {
        YukiEffectNativeFactory.configure(contentService, serverZone, context);
    }
}
