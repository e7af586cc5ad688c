/*
 * Holds extra sticker options: whether distortion is adjustable, a distortion type and a guide
 * message type. The strings default to empty rather than null and the flag to false, until a
 * setter stores something else; @Keep preserves the names.
 */
package com.linecorp.yuki.content.android.sticker;

import androidx.annotation.Keep;

@Keep
public class YukiStickerExtension {
    @Keep
    private boolean adjustableDistortion;
    @Keep
    private String distortionType = "";
    @Keep
    private String extraGuideMessageType = "";

    public boolean isAdjustableDistortion() {
        return adjustableDistortion;
    }

    public void setAdjustableDistortion(boolean adjustableDistortion) {
        this.adjustableDistortion = adjustableDistortion;
    }

    public String getDistortionType() {
        return distortionType;
    }

    public void setDistortionType(String distortionType) {
        this.distortionType = distortionType;
    }

    public String getExtraGuideMessageType() {
        return extraGuideMessageType;
    }

    public void setExtraGuideMessageType(String extraGuideMessageType) {
        this.extraGuideMessageType = extraGuideMessageType;
    }
}
