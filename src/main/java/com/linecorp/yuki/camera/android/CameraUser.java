package com.linecorp.yuki.camera.android;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A handle identified only by its access token; equality and hashCode are both based on the
 * token.
 */
public class CameraUser {
    private String accessToken;

    CameraUser(@NonNull String accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * Disconnects through the shared singleton service using this user's token.
     */
    public boolean disconnectCamera() {
        return YukiCameraSingletonService.getInstance().disconnectCamera(this.accessToken);
    }

    public boolean equals(@Nullable Object o) {
        if(o instanceof CameraUser) {
            return this.accessToken.equals(((CameraUser)o).accessToken);
        }

        return false;
    }

    @Override
    public int hashCode() {
        return this.accessToken.hashCode();
    }
}
