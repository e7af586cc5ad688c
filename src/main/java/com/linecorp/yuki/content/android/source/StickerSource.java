/*
 * Minimal contract shared by all sticker sources: an integer id and a SourceType.
 */
package com.linecorp.yuki.content.android.source;

public interface StickerSource {
    int getId();
    SourceType getType();
}
