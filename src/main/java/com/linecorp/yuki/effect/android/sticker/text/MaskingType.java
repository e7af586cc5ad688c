/*
 * Lists the masking kinds a FontMask chooses between through setMaskingType.
 */
package com.linecorp.yuki.effect.android.sticker.text;

import androidx.annotation.Keep;

@Keep
public enum MaskingType {
    GRADIENT,

    IMAGE,

    SEQUENCE_IMAGE,
}
