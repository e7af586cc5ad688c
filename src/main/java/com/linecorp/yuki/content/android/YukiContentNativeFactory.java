/*
 * Loads the "yuki-content" native library and prepares the native content service once per
 * process, recording the screen density along the way. prepareService checks the Context and
 * stores its density. It then loads the library from the app's native library directory and, on
 * the first successful pass only, applies debug settings and hands the document path to
 * YukiContentNativeService. The static libLoaded, prepared and displayDensity fields hold this
 * state for the other static getters.
 */
package com.linecorp.yuki.content.android;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.linecorp.yuki.base.android.DebugLog;
import com.linecorp.yuki.base.android.YukiDebugService;
import com.linecorp.yuki.content.android.util.LibHelper;

public class YukiContentNativeFactory {

    public static final String TAG = "YukiContentNativeFactory";

    /**
     * Overwritten by every loadLib call, so a later failed load turns it back to false;
     * YukiContentNativeService.setDocumentPath reads it through isLibLoaded.
     */
    private static boolean libLoaded = false;
    private static boolean prepared = false;
    /**
     * A negative value means no density has been recorded yet, and getDisplayDensity then returns
     * 3.0 instead.
     */
    private static float displayDensity = -1f;

    @Keep
    public static boolean loadLib(String root) {
        libLoaded = LibHelper.loadLib("yuki-content", root);
        return libLoaded;
    }

    @Keep
    public static boolean isLibLoaded() {
        return libLoaded;
    }

    @Keep
    public static boolean prepareService(final Context context) {
        if (context == null) {
            return false;
        } else if (context.getApplicationInfo() == null) {
            return false;
        } else if (context.getResources() == null) {
            return false;
        } else if (context.getResources().getDisplayMetrics() == null) {
            return false;
        }

        // Stored before the library load, so the density is refreshed even when loading or
        // preparation fails afterwards.
        displayDensity = context.getResources().getDisplayMetrics().density;

        if (!loadLib(context.getApplicationInfo().nativeLibraryDir)) {
            return false;
        }

        // The density update and library load run on every call; only the steps below run once,
        // until they succeed.
        if (prepared) {
            return true;
        }

        YukiDebugService.applyDebugProperties(YukiDebugService.isEnabled());

        String documentPath = DocumentPathStore.getDocumentPath(context);

        // A null or empty path leaves prepared false, so the next call retries these steps.
        if (TextUtils.isEmpty(documentPath)) {
            return false;
        }

        YukiContentNativeService.setDocumentPath(documentPath);
        prepared = true;
        return true;
    }

    @Keep
    public static boolean isPrepared() {
        return prepared;
    }

    @Keep
    public static float getDisplayDensity() {
        if (displayDensity < 0f) {
            final float DEFAULT_DENSITY = 3.0f;
            DebugLog.logDebug(TAG, "displayDensity is not applied. use default value: 3");
            return DEFAULT_DENSITY;
        }

        return displayDensity;
    }

    @Keep
    public static void configure(ContentService serviceType, ContentService.ServerZone zone, Context context) {
        YukiContentNativeService.getInstance().configure(serviceType, zone, context);
    }
}
