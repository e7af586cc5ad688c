package com.linecorp.yuki.effect.android.sticker;

import androidx.annotation.Keep;

import java.util.ArrayList;

/**
 * One category of the content list: its id, title, icon and the ids of its items in display order.
 */
@Keep
public class YukiStickerCategory {
    @Keep
    private int id;
    @Keep
    private String title;
    @Keep
    private String iconUrl;
    @Keep
    private ArrayList<Integer> stickerIds;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    /**
     * Never null: a category without items answers an empty list.
     */
    public ArrayList<Integer> getStickerIds() {
        if (stickerIds == null) {
            stickerIds = new ArrayList<>();
        }
        return stickerIds;
    }

    public void setStickerIds(ArrayList<Integer> stickerIds) {
        this.stickerIds = stickerIds;
    }
}
