/*
 * Two values for TextLayer.imageAnchorType, which defaults to CANVAS there.
 */
package com.linecorp.yuki.content.android.sticker.text;

import androidx.annotation.Keep;

@Keep
public enum ImageAnchorType {
    CANVAS,
    TEXTAREA
}
