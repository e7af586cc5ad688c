/*
 * Mutable holder for a decoration's image type, animation and thumbnail URLs, and animation size,
 * with Lombok accessors.
 */
package com.linecorp.linecast.apiclient.p7model;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@AllArgsConstructor
@NoArgsConstructor
@Data
public class DecorationAssets {
    private String imageType;
    private String animationUrl;
    private String thumbnailUrl;
    private int animationWidth;
    private int animationHeight;
    /**
     * These resource ids are transient, so Java serialization and Gson by default skip them.
     */
    @DrawableRes
    private transient int imageIconResId;

    @DrawableRes
    private transient int imageBgResId;

    @ColorRes
    private transient int textColor;
}
