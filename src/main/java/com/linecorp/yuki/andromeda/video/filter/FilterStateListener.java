/*
 * Listener for scene start and stop that also produces render metadata; ResultCallback delivers
 * one non-null result.
 */
package com.linecorp.yuki.andromeda.video.filter;

import androidx.annotation.NonNull;

import com.linecorp.andromeda.render.common.RenderMetadataGenerator;

public interface FilterStateListener<T> extends RenderMetadataGenerator {
    void onStart();

    void onStop();

    public interface ResultCallback<T> {
        void onResult(@NonNull T data);
    }
}
