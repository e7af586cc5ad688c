/*
 * Holds two settings, a background color string stored in androidBgColor and reached through
 * getBgColor and setBgColor, and a mic-mute flag.
 */
package com.linecorp.yuki.content.android.pkg;

import androidx.annotation.Keep;

@Keep
public class YukiExtension {
    @Keep
    private String androidBgColor;

    @Keep
    private boolean isMicMute;

    public String getBgColor() {
        return androidBgColor;
    }

    public void setBgColor(String androidBgColor) {
        this.androidBgColor = androidBgColor;
    }

    public boolean isMicMute() {
        return isMicMute;
    }

    public void setMicMute(boolean micMute) {
        isMicMute = micMute;
    }
}
