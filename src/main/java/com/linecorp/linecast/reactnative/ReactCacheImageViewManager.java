/*
 * Exposes a native image component to React Native under the name LLIMG. React creates a
 * CachedImageView for each element, and the source prop is read into a URI and a placeholder
 * drawable name. Both are handed, with the view's loadListener, to a request chain that ends on
 * the view. The listener's outcomes reach JS as the bubbling events onImageLoad and onImageError
 * declared below.
 */
package com.linecorp.linecast.reactnative;

import androidx.annotation.Nullable;

import com.bumptech.glide.g_2;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.Map;

public class ReactCacheImageViewManager extends SimpleViewManager<CachedImageView> {

    public static final String VIEW_MANAGER_NAME = "LLIMG";

    @Override
    public CachedImageView createViewInstance(ThemedReactContext themedReactContext) {
        return new CachedImageView(themedReactContext);
    }

    @ReactProp(name = "source")
    public void setSource(CachedImageView view, @Nullable ReadableMap source) {
        // A null source leaves the view as it is, and no request is started.
        if (source == null) {
            return;
        }

        String res = null;
        String defaultRes = null;
        // If reading uri throws, placeholder is never read, so both values fall back to empty
        // strings below.
        try {
            res = source.getString("uri");
            defaultRes = source.getString("placeholder");
        } catch (Exception e) { /* no-op */ }

        if (res == null) res = "";
        if (defaultRes == null) defaultRes = "";

        // A drawable name that does not exist makes getIdentifier return 0, and that same id is
        // passed into the chain twice.
        int id = view.getResources().getIdentifier(defaultRes, "drawable", view.getContext().getPackageName());
        g_2.b(view.getContext())
                .a(res)
                .i()
                .a(view.loadListener)
                .a(id)
                .b(id)
                .a(Integer.MIN_VALUE, Integer.MIN_VALUE)
                .a(view);
    }

    @Override
    public String getName() {
        return VIEW_MANAGER_NAME;
    }

    @Override
    public Map<String, Object> getExportedCustomBubblingEventTypeConstants() {
        return MapBuilder.<String, Object>builder().put("onImageLoad", MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onImageLoad")))
                .put("onImageError", MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onImageError")))
                .build();
    }
}
