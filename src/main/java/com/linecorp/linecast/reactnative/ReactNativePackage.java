/*
 * Registers this package's native pieces with React Native: two view managers and six native
 * modules. Both lists are built fresh on each call, and every module receives the same application
 * context.
 */
package com.linecorp.linecast.reactnative;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.k;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.List;

public final class ReactNativePackage implements k {
    @Override
    public final List<ViewManager> a() {
        final List<ViewManager> modules = new ArrayList<>();
        modules.add(new ReactApngImageViewManager());
        modules.add(new ReactCacheImageViewManager());
        return modules;
    }

    @Override
    public final List<NativeModule> a(final ReactApplicationContext reactContext) {
        // Each module's getName, such as LLNavigation or LLTracking, is the key under which JS
        // reaches that module.
        final List<NativeModule> modules = new ArrayList<>();
        modules.add(new ApiProxyModule(reactContext));
        modules.add(new MultilingualStringModule(reactContext));
        modules.add(new ReactNavigationModule(reactContext));
        modules.add(new LevelInfoModule(reactContext));
        modules.add(new LoggingModule(reactContext));
        modules.add(new TrackingModule(reactContext));
        return modules;
    }
}
