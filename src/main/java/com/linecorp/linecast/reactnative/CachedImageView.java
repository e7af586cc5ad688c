/*
 * Image view whose loadListener turns the outcome of an image request into React Native events for
 * the view's own JS element. ReactCacheImageViewManager passes the listener into its request
 * chain. On success JS gets onImageLoad with the bitmap's pixel width and height, and on failure
 * it gets onImageError with an empty map.
 */
package com.linecorp.linecast.reactnative;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.h.d_2;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.linecorp.linecast.log.AppLogger;

public final class CachedImageView extends AppCompatImageView {

    /**
     * This field is package-private so ReactCacheImageViewManager can pass it on. Each view has
     * its own listener, so every event carries this view's id.
     */
    d_2<String, Bitmap> loadListener = new d_2<String, Bitmap>() {

        @Override
        public final boolean a(Bitmap bitmap, String res, boolean b) {
            AppLogger.debug("[ReactImageViewCache] res=" + res);

            // getId() is the React tag, which routes the event to this element's onImageLoad prop.
            WritableMap map = Arguments.createMap();
            map.putInt("width", bitmap.getWidth());
            map.putInt("height", bitmap.getHeight());

            // The view is normally created with a ThemedReactContext, which is a ReactContext. A
            // context wrapped once more is unwrapped by one level, and if neither yields a
            // ReactContext the event is dropped.
            if (getContext() instanceof ReactContext) {
                ((ReactContext) getContext()).
                        getJSModule(RCTEventEmitter.class).
                        receiveEvent(getId(), "onImageLoad", map);
            } else if (getContext() instanceof ContextWrapper) {
                Context baseContext = ((ContextWrapper) getContext()).getBaseContext();
                if (baseContext instanceof ReactContext) {
                    ((ReactContext) baseContext).
                            getJSModule(RCTEventEmitter.class).
                            receiveEvent(getId(), "onImageLoad", map);
                }
            }
            return false;
        }

        @Override
        public final boolean a(Exception e, String res) {
            AppLogger.error("[ReactImageViewCache] res=" + res);

            // Errors carry no details to JS; only the resource string is logged.
            WritableMap map = Arguments.createMap();

            if (getContext() instanceof ReactContext) {
                ((ReactContext) getContext()).
                        getJSModule(RCTEventEmitter.class).
                        receiveEvent(getId(), "onImageError", map);
            } else if (getContext() instanceof ContextWrapper) {
                Context baseContext = ((ContextWrapper) getContext()).getBaseContext();
                if (baseContext instanceof ReactContext) {
                    ((ReactContext) baseContext).
                            getJSModule(RCTEventEmitter.class).
                            receiveEvent(getId(), "onImageError", map);
                }
            }
            return false;
        }
    };

    public CachedImageView(Context context) {
        super(context);
    }
}
