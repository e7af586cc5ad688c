/*
 * Empty common supertype; StickerItemMetaInfo is the subclass shown extending it.
 */
package com.linecorp.linecast.yuki.debugging.debug.sticker;

public abstract class StickerItemBase {}
