/*
 * Lists the camera filters in display order. Each constant holds a label string resource, an icon
 * drawable, a display label and, when a preset sticker is given, a StickerItem built from that
 * sticker, its asset name and a scale. toEffectList turns each constant into an EffectItem in
 * declaration order, so list index, ordinal and FilterListFragment position all agree. NONE is the
 * one constant without a sticker.
 */
package com.linecorp.linecast.p7creator.filtersticker;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.linecorp.live.R;
import com.linecorp.yuki.camera.effect.android.model.EffectItem;
import com.linecorp.yuki.content.android.source.StickerItem;
import com.linecorp.yuki.content.android.source.PresetSticker;

import java.util.ArrayList;

public enum FilterType {
    /**
     * Null sticker and null asset name, so effectInfo stays null and toEffectList emits an entry
     * with no source.
     */
    NONE(R.string.preview_filter_original, R.drawable.preview_filter_none, "No filter", null, null),
    /**
     * Same preset sticker and asset as FAIRY_TALE, but with scale 0.5 instead of the default 1.0.
     */
    ORIGINAL(R.string.preview_filter_14, R.drawable.preview_filter_original, "Original", PresetSticker.FairyTale, "fairy_tale.png", 0.5f),
    FAIRY_TALE(R.string.preview_filter_13, R.drawable.preview_filter_fairytale, "Fairy tale", PresetSticker.FairyTale, "fairy_tale.png"),
    AQUA(R.string.preview_filter_1, R.drawable.preview_filter_thursday, "Aqua", PresetSticker.Thursday, "thursday.png"),
    BLIGHT(R.string.preview_filter_2, R.drawable.preview_filter_secret, "Bright", PresetSticker.Secret, "secret.png"),
    APPLE(R.string.preview_filter_3, R.drawable.preview_filter_lip, "Apple", PresetSticker.Lip, "lip.png"),
    BABY(R.string.preview_filter_4, R.drawable.preview_filter_greeting, "Baby", PresetSticker.Greeting, "greeting.png"),
    MILKY(R.string.preview_filter_5, R.drawable.preview_filter_star, "Milky", PresetSticker.Star, "star.png"),
    CAFE(R.string.preview_filter_6, R.drawable.preview_filter_alone, "Café", PresetSticker.Alone, "alone.png"),
    CANDY(R.string.preview_filter_7, R.drawable.preview_filter_children, "Candy", PresetSticker.Children, "children.png"),
    CARAMEL(R.string.preview_filter_8, R.drawable.preview_filter_jupiter, "Caramel", PresetSticker.Jupiter, "jupiter.png"),
    PEACH(R.string.preview_filter_9, R.drawable.preview_filter_mars, "Peach", PresetSticker.Mars, "mars.png"),
    PASTEL(R.string.preview_filter_10, R.drawable.preview_filter_planet, "Pastel", PresetSticker.Planet, "planet.png"),
    GLOOMY(R.string.preview_filter_11, R.drawable.preview_filter_boa, "Gloomy", PresetSticker.Boa, "boa.png"),
    MONO(R.string.preview_filter_12, R.drawable.preview_filter_dream, "Mono", PresetSticker.Dream, "dream.png");

    @StringRes
    public int labelRes;

    @DrawableRes
    int iconRes;

    public String label;

    private String assetName;

    /**
     * Null only for NONE; toEffectList branches on it.
     */
    private StickerItem effectInfo;

    /**
     * Builds a new list on every call, with one entry per constant (15 in all) in declaration
     * order, so entry i belongs to the constant with ordinal i.
     */
    public static ArrayList<EffectItem> toEffectList() {
        ArrayList<EffectItem> effectList = new ArrayList<>();
        for (FilterType filterType : FilterType.values()) {
            if (filterType.effectInfo != null) {
                EffectItem item = new EffectItem(filterType.effectInfo.source, filterType.assetName, filterType.labelRes, filterType.iconRes);
                // Copies the per-constant scale onto the item, e.g. 0.5 for ORIGINAL and 1.0 for
                // the other stickered filters.
                item.entry.scale = filterType.effectInfo.scale;
                effectList.add(item);
            } else {
                // NONE still gets an entry with its label and icon, so indices stay aligned with
                // ordinals.
                effectList.add(new EffectItem(null, null, filterType.labelRes, filterType.iconRes));
            }
        }
        return effectList;
    }

    /**
     * Same constant that FilterListFragment starts out with as its selection.
     */
    public static final FilterType defaultFilter = ORIGINAL;

    FilterType(@StringRes int labelRes,
               @DrawableRes int iconRes,
               String label,
               PresetSticker sticker,
               String name) {
        // The five-argument form fixes the scale at 1.0.
        this(labelRes, iconRes, label, sticker, name, 1.0f);
    }

    FilterType(@StringRes int labelRes,
               @DrawableRes int iconRes,
               String label,
               PresetSticker sticker,
               String name,
               float scale) {
        this.labelRes = labelRes;
        this.iconRes = iconRes;
        this.label = label;
        this.assetName = name;

        // The asset name is stored in either case, but a StickerItem and its scale exist only when
        // a sticker is passed.
        if (sticker != null) {
            this.effectInfo = new StickerItem(sticker, name);
            this.effectInfo.scale = scale;
        }
    }

    public final int getLabelRes() {
        return labelRes;
    }

    public final String getLabel() {
        return label;
    }
}
