/*
 * Declares callbacks keyed by an int id for sticker download start, progress, end status and path,
 * lookup failures and cancellation.
 */
package com.linecorp.yuki.camera.effect.android;

import androidx.annotation.NonNull;

public interface StickerDownloadListener {
    void onDownloadStart(int id);

    void onDownloadProgress(int id, int progress, @NonNull String key);

    void onDownloadEnded(int id, int status, @NonNull String path);

    void onStickerNotFound(int id);

    void onDownloadedStickers();

    void onCancelFaceSticker(int id);

    void onRequestStickerInfoFailed(int id);
}
