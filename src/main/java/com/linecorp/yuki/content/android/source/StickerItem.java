/*
 * Pairs a StickerSource with a path chosen by source kind and a scale that starts at 1.0.
 */
package com.linecorp.yuki.content.android.source;

import com.linecorp.yuki.content.android.Revisable;

public final class StickerItem extends Revisable {
    public StickerSource source;
    public String path;
    public float scale;

    public StickerItem(StickerSource source, String identifier) {
        this.source = source;
        if (source instanceof YukiStickerSource) {
            path = null;
        } else if (source instanceof UserSticker) {
            path = identifier;
        } else {
            path = "asset://" + identifier;
        }
        scale = 1.0f;
    }
}
