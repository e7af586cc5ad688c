/*
 * Holds a list of sticker categories and a list of stickers, built from JSON by fromJson.
 * getStickers(category) picks from the full list the stickers that a category names and returns
 * them in the category's id order.
 */
package com.linecorp.yuki.effect.android.sticker;

import androidx.annotation.Keep;
import android.text.TextUtils;

import com.linecorp.yuki.effect.android.util.JsonHelper;

import java.util.ArrayList;
import java.util.Collections;

/**
 * @hide
 */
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
     * Example: ids [7, 5] and stickers with ids 5, 9, 7 give [7, 5], and 9 is ignored. A null or
     * empty category gives an empty list. A category naming one id twice fills only the first
     * slot, because indexOf finds the first match, and ends in the exception below.
     */
    public ArrayList<YukiSticker> getStickers(YukiStickerCategory category) {

        ArrayList<YukiSticker> stickers = new ArrayList<>();

        if (category == null || category.getStickerIds().size() == 0) {
            return stickers;
        }

        YukiSticker[] stickerArray = new YukiSticker[category.getStickerIds().size()];

        int validStickerCount = 0;

        for (YukiSticker stk : getStickers()) {

            // If two stickers share an id, the later one overwrites the slot and it is counted
            // once, so the count check passes only when every slot is filled.
            int pos = category.getStickerIds().indexOf(stk.getStickerId());
            if (pos >= 0) {
                if (stickerArray[pos] == null) {
                    validStickerCount++;
                }
                stickerArray[pos] = stk;
            }
        }

        // Thrown when any listed id has no sticker in the full list.
        if (validStickerCount != category.getStickerIds().size()) {
            throw new RuntimeException("getStickers data is not correct");
        }

        Collections.addAll(stickers, stickerArray);

        return stickers;
    }

    /**
     * Returns null for a null or empty string, and also when parsing throws, since the catch
     * swallows every Throwable.
     */
    public static YukiStickerInfo fromJson(String json) {
        YukiStickerInfo model = null;
        try {
            model = TextUtils.isEmpty(json) ? null : JsonHelper.fromJson(json, YukiStickerInfo.class);
        } catch (Throwable e) {
        }

        return model;
    }

}
