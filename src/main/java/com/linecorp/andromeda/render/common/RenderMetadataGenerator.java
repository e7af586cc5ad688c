/*
 * Callback that receives each raw frame buffer and, separately, frame size, rotation and
 * mirroring; Holder hands one out.
 */
package com.linecorp.andromeda.render.common;

import androidx.annotation.NonNull;

public interface RenderMetadataGenerator {
    void onNewFrame(byte[] buffer);

    void onUpdateFrameInfo(
        int width, int height,
        @NonNull RenderRotation rotation, boolean mirrored);


    interface Holder {
        RenderMetadataGenerator getGenerator();
    }
}
