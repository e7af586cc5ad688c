/*
 * Adapts a YukiSticker to StickerSource; its type is always kEffect.
 */
package com.linecorp.yuki.content.android.source;

import com.linecorp.yuki.content.android.sticker.YukiSticker;

public final class YukiStickerSource implements StickerSource {
    public final YukiSticker sticker;

    public YukiStickerSource(YukiSticker sticker) {
        this.sticker = sticker;
    }

    /**
     * A null sticker gives id 0 instead of a NullPointerException.
     */
    public final int getId() {
        return sticker != null ? sticker.getStickerId() : 0;
    }

    public final SourceType getType() {
        return SourceType.kEffect;
    }
}
