/*
 * Loads and initializes the native libraries the effect module depends on, and forwards content
 * service settings to the content module. prepareService runs its steps in a fixed order: null
 * checks on the context, loading this module's library from the app's native library directory,
 * preparing the Kuru loader, and then preparing the content factory. It stops at the first step
 * that fails. It records success in static flags, which isPrepared and isLibLoaded report.
 */
package com.linecorp.yuki.effect.android;

import android.content.Context;

import androidx.annotation.Keep;

import com.linecorp.kuru.KuruNativeLoader;
import com.linecorp.yuki.content.android.ContentService;
import com.linecorp.yuki.content.android.YukiContentNativeFactory;
import com.linecorp.yuki.content.android.YukiContentNativeService;
import com.linecorp.yuki.content.android.util.LibHelper;

public class YukiEffectNativeFactory {
    public static final String TAG = "YukiEffectNativeFactory";

    /**
     * Set only when every step of prepareService succeeds and never reset to false, so a later
     * failed call leaves an earlier true in place.
     */
    private static boolean  prepared = false;
    /**
     * Holds the result of the most recent loadLib call, whether it was called directly or through
     * prepareService.
     */
    private static boolean  libLoaded = false;

    @Keep
    public static boolean loadLib(String libPath) {
        // The assignment updates the flag and returns it in one expression, so a failed reload
        // overwrites an earlier success with false.
        return libLoaded = LibHelper.loadLib("yuki-effect", libPath);
    }

    @Keep
    public static boolean isLibLoaded() {
        return libLoaded;
    }

    /**
     * Factoryの初期化（必須）
     * @param context AppContext
     * @return 失敗時 false を返す
     */
    @Keep
    public static boolean prepareService(Context context) {
        // 各必要ライブラリを読み込む
        if (context == null) {
            return false;
        }
        // Checked because its nativeLibraryDir field is read a few lines below.
        if (context.getApplicationInfo() == null) {
            return false;
        }
        if (context.getResources() == null) {
            return false;
        }
        // The Kuru and content steps are attempted only after this module's own library loads.
        if (!loadLib(context.getApplicationInfo().nativeLibraryDir)) {
            return false;
        }

        if (!KuruNativeLoader.prepareService(context)) {
            return false;
        }

        if (!YukiContentNativeFactory.prepareService(context)) {
            return false;
        }

        // Reached only when every earlier step returned true.
        prepared = true;

        return true;
    }

    @Keep
    public static boolean isPrepared() {
        return prepared;
    }

    /**
     * YukiContentModule の ContentService委譲用
     * @param contentService コンテントサービス
     */
    @Keep
    public static void configure(ContentService contentService, ContentService.ServerZone serverZone, Context context) {
        // Delegates straight to the content module's singleton, without checking prepared or
        // libLoaded first.
        YukiContentNativeService.getInstance().configure(contentService, serverZone, context);
    }
}
