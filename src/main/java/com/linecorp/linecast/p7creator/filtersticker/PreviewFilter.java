/*
 * Lists the camera preview filters offered to the user. Each one pairs a title string, an icon
 * drawable and a display label with an optional FilterConfig, which is built from a filter type
 * and a PNG lookup file. buildEffectList walks the constants in declaration order and turns each
 * one into an EffectListItem, so an item's list position equals its constant's ordinal. NONE
 * carries no filter type, so its config stays null and it becomes an item with a null type and
 * file.
 */
package com.linecorp.linecast.p7creator.filtersticker;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.linecorp.live.R;
import com.linecorp.yuki.camera.effect.android.model.EffectListItem;
import com.linecorp.yuki.effect.android.filter.FilterConfig;
import com.linecorp.yuki.effect.android.filter.FilterType;

import java.util.ArrayList;

public enum PreviewFilter {
    NONE(R.string.preview_filter_original, R.drawable.preview_filter_none, "No filter", null, null),
    /**
     * Uses the same FairyTale type and PNG as FAIRY_TALE, but passes strength 0.5 instead of the
     * default 1.0.
     */
    ORIGINAL(R.string.preview_filter_14, R.drawable.preview_filter_original, "Original", FilterType.FairyTale, "fairy_tale.png", 0.5f),
    FAIRY_TALE(R.string.preview_filter_13, R.drawable.preview_filter_fairytale, "Fairy tale", FilterType.FairyTale, "fairy_tale.png"),
    AQUA(R.string.preview_filter_1, R.drawable.preview_filter_thursday, "Aqua", FilterType.Thursday, "thursday.png"),
    BLIGHT(R.string.preview_filter_2, R.drawable.preview_filter_secret, "Bright", FilterType.Secret, "secret.png"),
    APPLE(R.string.preview_filter_3, R.drawable.preview_filter_lip, "Apple", FilterType.Lip, "lip.png"),
    BABY(R.string.preview_filter_4, R.drawable.preview_filter_greeting, "Baby", FilterType.Greeting, "greeting.png"),
    MILKY(R.string.preview_filter_5, R.drawable.preview_filter_star, "Milky", FilterType.Star, "star.png"),
    CAFE(R.string.preview_filter_6, R.drawable.preview_filter_alone, "Café", FilterType.Alone, "alone.png"),
    CANDY(R.string.preview_filter_7, R.drawable.preview_filter_children, "Candy", FilterType.Children, "children.png"),
    CARAMEL(R.string.preview_filter_8, R.drawable.preview_filter_jupiter, "Caramel", FilterType.Jupiter, "jupiter.png"),
    PEACH(R.string.preview_filter_9, R.drawable.preview_filter_mars, "Peach", FilterType.Mars, "mars.png"),
    PASTEL(R.string.preview_filter_10, R.drawable.preview_filter_planet, "Pastel", FilterType.Planet, "planet.png"),
    GLOOMY(R.string.preview_filter_11, R.drawable.preview_filter_boa, "Gloomy", FilterType.Boa, "boa.png"),
    MONO(R.string.preview_filter_12, R.drawable.preview_filter_dream, "Mono", FilterType.Dream, "dream.png");

    /**
     * An alias of ORIGINAL rather than a separate constant, so it is the same instance and does
     * not appear twice in values().
     */
    public static final PreviewFilter DEFAULT = ORIGINAL;

    @StringRes
    public int titleRes;

    @DrawableRes
    int iconRes;

    public String label;

    private FilterConfig filter;

    private String fileName;

    /**
     * Sets the strength to 1.0, so every constant except ORIGINAL runs at full strength.
     */
    PreviewFilter(@StringRes int titleRes, @DrawableRes int iconRes, String label, FilterType filterType, String fileName) {
        this(titleRes, iconRes, label, filterType, fileName, 1.0f);
    }

    PreviewFilter(@StringRes int titleRes,
                  @DrawableRes int iconRes,
                  String label,
                  FilterType filterType,
                  String pngPath,
                  float strength) {
        this.titleRes = titleRes;
        this.iconRes = iconRes;
        this.label = label;
        this.fileName = pngPath;
        // A null filter type leaves filter null, and buildEffectList checks for that null to emit
        // a plain item.
        if (filterType != null) {
            filter = new FilterConfig(filterType, pngPath);
            filter.strength = strength;
        }
    }

    public static ArrayList<EffectListItem> buildEffectList() {
        ArrayList<EffectListItem> list = new ArrayList<>();

        for (PreviewFilter f : PreviewFilter.values()) {
            if (f.filter != null) {
                EffectListItem item = new EffectListItem(f.filter.filterType, f.fileName, f.titleRes, f.iconRes);
                // The item is built from the type and file only, so the strength (0.5 for
                // ORIGINAL, 1.0 for the rest) is copied onto its filterConfig afterwards.
                item.filterConfig.strength = f.filter.strength;

                list.add(item);
            } else {
                list.add(new EffectListItem(null, null, f.titleRes, f.iconRes));
            }
        }

        return list;
    }
}
