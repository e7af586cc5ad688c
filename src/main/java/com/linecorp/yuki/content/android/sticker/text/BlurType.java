/*
 * Four blur styles an EffectLayer can use; EffectLayer and its Builder both default to OUTER.
 */
package com.linecorp.yuki.content.android.sticker.text;

import androidx.annotation.Keep;

@Keep
public enum BlurType {
    NORMAL,
    SOLID,
    OUTER,
    INNER;

}
