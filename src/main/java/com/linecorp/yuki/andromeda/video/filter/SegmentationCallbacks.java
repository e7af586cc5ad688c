/*
 * Segmentation producer contract: the listener says whether segmentation is enabled and receives
 * each result with its input frame's capture configuration.
 */
package com.linecorp.yuki.andromeda.video.filter;

import com.linecorp.andromeda.render.common.RenderMetadataGenerator;
import com.linecorp.yuki.camera.effect.android.capture.CaptureConfig;

public interface SegmentationCallbacks<T> extends RenderMetadataGenerator {
    public interface SegmentationListener<T> {
        boolean isSegmentationEnabled();
        void onSegmentation(final T data, final CaptureConfig inputConfig);
    }
}
