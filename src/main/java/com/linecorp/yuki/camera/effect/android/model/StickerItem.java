/*
 * Wraps a YukiSticker with values read from it once at construction: the id, the distortion flag
 * from its extension and two thumbnail URLs, plus lock and round-frame state. The getters return
 * the stored fields; stickerId, adjustableDistortion and thumbnailUrl are public and can be
 * reassigned afterwards.
 */
package com.linecorp.yuki.camera.effect.android.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.linecorp.yuki.content.android.sticker.YukiSticker;
import com.linecorp.yuki.content.android.sticker.YukiStickerExtension;

public final class StickerItem {

    @NonNull
    public final YukiSticker sticker;

    private boolean ready = false;
    private int order = 0;
    public int stickerId = -1;
    public boolean adjustableDistortion = false;

    @Nullable
    public String thumbnailUrl;

    @Nullable
    private String thumbnailRoundUrl;

    private boolean locked = false;

    private boolean roundFrame = false;

    private boolean extraFlag = false;

    public StickerItem(
            final YukiSticker sticker,
            final boolean locked,
            final boolean visible
    ) {
        this.sticker = (sticker);
        // A null sticker is accepted and leaves the id at -1, the flag false and both URLs null. A
        // sticker without an extension also keeps the flag false.
        if (sticker != null) {
            this.stickerId = sticker.getStickerId();
            final YukiStickerExtension ext = sticker.getExtension();
            if (ext != null) {
                this.adjustableDistortion = ext.isAdjustableDistortion();
            }
            this.thumbnailUrl = sticker.getThumbnailUrl();
            this.thumbnailRoundUrl = sticker.getThumbnailRoundUrl();
        }

        this.locked = locked;
        // roundFrame is true only for a visible, unlocked item.
        this.roundFrame = visible && !locked;
    }

    @NonNull
    public final YukiSticker getSticker() {
        return sticker;
    }

    public final int getStickerId() {
        return stickerId;
    }

    public final boolean isAdjustableDistortion() {
        return adjustableDistortion;
    }

    @Nullable
    public final String getThumbnailUrl() {
        return thumbnailUrl;
    }
}
