/*
 * Holds sticker extension settings, an adjustable-distortion flag and two type strings, each with
 * a getter and setter; @Keep keeps their names through shrinking.
 */
package com.linecorp.yuki.effect.android.sticker;

import androidx.annotation.Keep;

/**
 * @hide
 */
@Keep
public class YukiStickerExtension {
    @Keep
    private boolean adjustableDistortion;
    @Keep
    private String distortionType;
    @Keep
    private String extraGuideMessageType;

    /**
     * Both strings start empty rather than null, so a new instance reads without null checks; the
     * setters may still store null.
     */
    public YukiStickerExtension() {
        distortionType = "";
        extraGuideMessageType = "";
    }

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
