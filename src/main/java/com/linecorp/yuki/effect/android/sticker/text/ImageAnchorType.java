package com.linecorp.yuki.effect.android.sticker.text;

import android.support.annotation.Keep;

@Keep
public enum ImageAnchorType {
    CANVAS,

    TEXTAREA,
}
