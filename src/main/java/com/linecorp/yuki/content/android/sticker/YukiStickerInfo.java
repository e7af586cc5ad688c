/*
 * Bundles a sticker catalogue of categories and stickers, built from JSON by fromJson, and
 * resolves a category into its stickers in the category's own order.
 */
package com.linecorp.yuki.content.android.sticker;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.linecorp.yuki.content.android.util.JsonHelper;

import java.util.ArrayList;
import java.util.Collections;

@Keep
public class YukiStickerInfo {
    @Keep
    private ArrayList<YukiStickerCategory> categories;
    @Keep
    private ArrayList<YukiSticker> stickers;

    public ArrayList<YukiStickerCategory> getCategories() {
        return categories;
    }

    public void setCategories(ArrayList<YukiStickerCategory> categories) {
        this.categories = categories;
    }

    public ArrayList<YukiSticker> getStickers() {
        return stickers;
    }

    public void setStickers(ArrayList<YukiSticker> stickers) {
        this.stickers = stickers;
    }

    /**
     * Puts each sticker at the position of its id in the category's id list, so ids [7, 3] with
     * stickers 3 and 7 give [7, 3]; stickers outside the category are skipped. A null or empty
     * category gives an empty list. A throw follows when any listed position stays empty,
     * including the second copy of an id listed twice, since indexOf finds only the first.
     */
    public ArrayList<YukiSticker> getStickers(YukiStickerCategory category) {
        ArrayList<YukiSticker> result = new ArrayList<>();

        if (null == category || category.getStickerIds().size() == 0) {
            return result;
        }

        YukiSticker[] targetArray = new YukiSticker[category.getStickerIds().size()];

        int count = 0;
        for (YukiSticker sticker : getStickers()) {
            int index = category.getStickerIds().indexOf(sticker.getStickerId());

            if (index >= 0) {
                if (null == targetArray[index]) {
                    ++count;
                }
                targetArray[index] = sticker;
            }
        }

        // Duplicate sticker ids overwrite the same slot and are counted once, so the check passes
        // only when every slot is filled.
        if (count != category.getStickerIds().size()) {
            throw new RuntimeException("getStickers data is not correct");
        }

        Collections.addAll(result, targetArray);

        return result;
    }

    /**
     * Returns null for null or empty input and for anything thrown while parsing.
     */
    public static YukiStickerInfo fromJson(String json) {
        YukiStickerInfo info = null;
        try {
            if (!TextUtils.isEmpty(json)) {
                info = JsonHelper.fromJson(json, YukiStickerInfo.class);
            }
        } catch (Throwable ignore) {
        }
        return info;
    }
}
