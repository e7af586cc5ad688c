/*
 * Holds a poster media item as two public strings, path and type, both defaulting to empty.
 */
package com.linecorp.yuki.effect.android;

import androidx.annotation.Keep;

@Keep
public class YukiPosterMediaItem {

    @Keep
    public String path = "";
    @Keep
    public String type = "";

    @Keep
    public YukiPosterMediaItem() {
    }

    @Keep
    public YukiPosterMediaItem(String path, String type) {
        this.path = path;
        this.type = type;
    }

}
