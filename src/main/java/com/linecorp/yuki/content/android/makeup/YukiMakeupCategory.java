package com.linecorp.yuki.content.android.makeup;

import androidx.annotation.Keep;

import java.util.ArrayList;

/**
 * One category of the content list: its id, title, icon and the ids of its items in display order.
 */
@Keep
public class YukiMakeupCategory {
    @Keep
    private int id;
    @Keep
    private String title;
    @Keep
    private String iconUrl;
    @Keep
    private ArrayList<Integer> lookIds;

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
    public ArrayList<Integer> getLookIds() {
        if (lookIds == null) {
            lookIds = new ArrayList<>();
        }
        return lookIds;
    }

    public void setLookIds(ArrayList<Integer> lookIds) {
        this.lookIds = lookIds;
    }
}
