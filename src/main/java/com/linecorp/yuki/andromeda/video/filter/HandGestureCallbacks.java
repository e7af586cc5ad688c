/*
 * Hand-gesture producer contract; the listener gets the init outcome, returns a boolean, and
 * receives detected gesture lists.
 */
package com.linecorp.yuki.andromeda.video.filter;

import com.linecorp.andromeda.render.common.RenderMetadataGenerator;

import java.util.List;

public interface HandGestureCallbacks<T> extends RenderMetadataGenerator {
    public interface HandGestureListener<T>{
        boolean onInitResult(final boolean success);
        void onGesturesDetected(final List<T> code);
    }
}
