/*
 * Lists the face locations a sticker item can refer to, pairing each with a fixed uppercase string
 * code that asString returns.
 */
package com.linecorp.linecast.yuki.debugging.debug.sticker;

import androidx.annotation.Keep;

public final class StickerItemMetaInfo extends StickerItemBase {
    @Keep
    public enum FaceLocationType {
        Unknown("UNKNOWN"),
        Face("FACE"),
        EyeRightTop("EYE_RT"),
        EyeRightBottom("EYE_RB"),
        EyeLeftTop("EYE_LT"),
        EyeLeftBottom("EYE_LB"),
        Nose("NOSE"),
        NoseBottom("NOSE_B"),
        NoseRight("NOSE_R"),
        NoseLeft("NOSE_L"),
        Mouth("MOUTH"),
        MouthTop("MOUTH_T"),
        MouthBottom("MOUTH_B"),
        Chin("CHIN"),
        EyesCenter("EYES_CENTER");

        private final String typeString;

        FaceLocationType(String typeString) {this.typeString = typeString;}

        public final String asString() { return typeString; }
    }
}
