/*
 * Holds a trophy's two image strings, one for success and one for failure, with plain getters and
 * setters; @Keep stops shrinking from removing or renaming the class or its fields.
 */
package com.linecorp.yuki.effect.android.pkg.faceplay;

import androidx.annotation.Keep;

/**
 * @hide
 */
@Keep
public class YukiTrophy {
    @Keep
    private String imageForSuccess;
    @Keep
    private String imageForFail;

    public String getImageForSuccess() {
        return imageForSuccess;
    }

    public void setImageForSuccess(String imageForSuccess) {
        this.imageForSuccess = imageForSuccess;
    }

    public String getImageForFail() {
        return imageForFail;
    }

    public void setImageForFail(String imageForFail) {
        this.imageForFail = imageForFail;
    }
}
