/*
 * SLAM producer contract with render metadata; the listener gets status-change notices and
 * non-null tracking results.
 */
package com.linecorp.yuki.andromeda.video.filter;

import androidx.annotation.NonNull;

import com.linecorp.andromeda.render.common.RenderMetadataGenerator;

public interface SlamCallbacks<T> extends RenderMetadataGenerator {

    public interface SlamListener<T> {
        void onSlamStatusChanged();
        void onSlamResult(@NonNull T data);
    }

}
