/*
 * Lists the blur styles an EffectLayer can carry; OUTER is its default.
 */
package com.linecorp.yuki.effect.android.sticker.text;

import androidx.annotation.Keep;

@Keep
public enum BlurType {
    NORMAL,

    SOLID,

    OUTER,

    INNER,
}
