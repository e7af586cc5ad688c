/*
 * Has no fields; TextRenderItem keeps lists of these as its animations.
 */
package com.linecorp.yuki.content.android.sticker.text;

import androidx.annotation.Keep;

@Keep
public class TextAnimation {
}
