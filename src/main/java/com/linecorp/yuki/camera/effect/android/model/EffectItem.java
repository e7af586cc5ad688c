/*
 * Builds list entries for effects in two shapes: a label-and-icon entry whose content is an
 * optional source or asset URI, and a sticker entry built from a YukiSticker. Both constructors
 * fill entry with the content-package StickerItem, not this package's model class. The resource
 * ids a constructor does not take are set to 0.
 */
package com.linecorp.yuki.camera.effect.android.model;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.linecorp.yuki.content.android.source.StickerItem;
import com.linecorp.yuki.content.android.source.StickerSource;
import com.linecorp.yuki.content.android.source.YukiStickerSource;
import com.linecorp.yuki.content.android.sticker.YukiSticker;

public final class EffectItem {
    @Nullable
    public final StickerItem entry;
    /**
     * Sticker content basics.
     */
    @Nullable
    private YukiSticker sticker;
    private boolean visible = false;

    // Filter info -------------------------------------------------------------------------
    @StringRes
    private final int titleRes;

    @DrawableRes
    private final int iconRes;

    @StringRes
    public final int labelRes;

    @StringRes
    private final int subtitleRes;

    private boolean locked = false;

    // Sticker info -------------------------------------------------------------------------

    private int sortIndex = 0;

    public int stickerId = -1;

    private boolean selectable = false;

    // Decoration -------------------------------------------------------------------------
    @Nullable
    private String thumbnailUrl;

    /**
     * Create a label-only filter stub.
     *
     * @param source   sticker source, may be null.
     * @param assetUri asset uri, may be null.
     * @param label    resource id of string for label.
     * @param icon     resource id of drawable for icon.
     */
    public EffectItem(
            @Nullable final StickerSource source,
            @Nullable final String assetUri,
            @StringRes final int label,
            @DrawableRes final int icon
    ) {
        // entry is null only when both source and assetUri are null; with either present it wraps
        // both. stickerId comes from the source alone, so an asset-only entry keeps -1.
        if (source == null && assetUri == null) {
            this.entry = null;
        } else {
            this.entry = new StickerItem(source, assetUri);
            if (source != null) {
                this.stickerId = source.getId();
            }
        }

        this.labelRes = label;
        this.iconRes = icon;
        this.titleRes = 0;
        this.subtitleRes = 0;
        this.visible = true;
    }

    /**
     * Create a sticker stub.
     */
    public EffectItem(
            @Nullable final YukiSticker sticker,
            final boolean visible,
            final boolean locked
    ) {
        this.sticker = sticker;
        // A null sticker keeps stickerId at -1 and thumbnailUrl null.
        if (sticker != null) {
            this.stickerId = sticker.getStickerId();
            this.thumbnailUrl = sticker.getThumbnailUrl();
        }

        this.visible = visible;
        // A visible item is never locked: locked=true with visible=true stores false, and only
        // locked=true with visible=false stores true.
        this.locked = locked && !visible;

        // entry is built even for a null sticker, with an empty asset URI.
        this.entry = new StickerItem(
                new YukiStickerSource(sticker), "");

        this.labelRes = 0;
        this.iconRes = 0;
        this.titleRes = 0;
        this.subtitleRes = 0;
    }

    // Methods -------------------------------------------------------------------------

    public final boolean hasSticker() {
        // True only for items made by the sticker constructor with a non-null sticker.
        return this.sticker != null;
    }
}
