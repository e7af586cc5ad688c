/*
 * Lets the live service be created only once its native library is loaded. prepare loads it at
 * most once, trying the app's native library directory and then the system search path, and
 * records success in a static flag. createLiveSerivce returns a new service after that, and null
 * before. preparePlayService loads through the play service's loader and sets no flag.
 */
package com.linecorp.yuki.live.android;

import android.content.Context;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.linecorp.yuki.base.android.DebugLog;

public final class YukiLiveServiceFactory
{
    /**
     * Set only by a successful prepare and never cleared, so later prepare calls return true at
     * once.
     */
    private static boolean prepared = false;
    private static boolean libraryLoaded = false;

    @Keep
    @Nullable
    public static YukiLiveService createLiveSerivce()
    {
        if (YukiLiveServiceFactory.prepared)
        {
            return new YukiLiveService();
        }

        return null;
    }

    @Keep
    public static synchronized boolean isLibLoaded() {
        return libraryLoaded;
    }

    /**
     * Synchronized with isLibLoaded, so concurrent callers load at most once. A failed attempt
     * leaves libraryLoaded false, and the next call tries again.
     */
    @Keep
    public static synchronized void loadLib(String libDir) {
        if (libraryLoaded) {
            return;
        }
        boolean result = false;
        try {
            // A null directory skips straight to loading by name; a Throwable from the path load
            // also falls through to it.
            if (libDir != null) {
                System.load(libDir + "/libyuki-live.so");
                result = true;
            }
        } catch (Throwable ignored){
        }

        if (!result) {
            try {
                System.loadLibrary("yuki-live");
                result = true;
            } catch (Throwable ignored){
            }
        }
        libraryLoaded = result;
    }

    @Keep
    public static boolean prepare(Context context)
    {
        if (YukiLiveServiceFactory.prepared)
        {
            return true;
        }

        // load native library
        if (!isLibLoaded())
        {
            loadLib(context.getApplicationInfo().nativeLibraryDir);
            if(!isLibLoaded()) {
                DebugLog.logError("YukiLiveServiceFactory", "prepare > FAILED. could not load native library.");
                return false;
            }
        }

        YukiLiveServiceFactory.prepared = true;
        return true;
    }

    @Keep
    public static boolean preparePlayService(Context context)
    {
        // load native library
        if (!YukiPlayNativeService.isLibLoaded())
        {
            YukiPlayNativeService.loadLib(context.getApplicationInfo().nativeLibraryDir);
            if(!YukiPlayNativeService.isLibLoaded()) {
                DebugLog.logError("YukiLiveServiceFactory", "prepare > FAILED. could not load native library.");
                return false;
            }
        }

        return true;
    }
}
