/*
 * Three masking modes; FontMask.setMaskingType maps lowercase strings onto them.
 */
package com.linecorp.yuki.content.android.sticker.text;

import androidx.annotation.Keep;

@Keep
public enum MaskingType {
    GRADIENT,
    IMAGE,
    SEQUENCE_IMAGE;
}
