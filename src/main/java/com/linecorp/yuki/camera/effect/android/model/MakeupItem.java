/*
 * Pairs a YukiMakeup with per-item UI state. The constructor reads the makeup's id and both
 * thumbnail URLs once and stores them.
 */
package com.linecorp.yuki.camera.effect.android.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.linecorp.yuki.content.android.makeup.YukiMakeup;

public final class MakeupItem {

    @NonNull
    private final YukiMakeup makeup;
    private boolean selected = false;
    private int intensity = 0;
    private int itemId = -1;
    private boolean visible = false;
    private boolean applied = false;
    private String thumbUrl;
    @Nullable
    private String productThumbUrl;

    public MakeupItem(
            YukiMakeup makeupItem,
            boolean alwaysVisible
    ) {
        this.makeup = makeupItem;
        // makeupItem must be non-null, because getId is called on it right away.
        this.itemId = makeupItem.getId();
        this.visible = alwaysVisible;
        this.thumbUrl = this.makeup.getThumbUrl();
        this.productThumbUrl = this.makeup.getProductThumbUrl();
        this.applied = false;
    }
}
