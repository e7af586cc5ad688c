package com.linecorp.yuki.content.android.modelfile;

import androidx.annotation.Keep;

import java.util.ArrayList;

/**
 * One category of the content list: its id, title, icon and the ids of its items in display order.
 */
@Keep
public class YukiModelFileCategory {
    @Keep
    private int id;
    @Keep
    private String title;
    @Keep
    private String iconUrl;
    @Keep
    private ArrayList<Integer> ids;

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
    public ArrayList<Integer> getIds() {
        if (ids == null) {
            ids = new ArrayList<>();
        }
        return ids;
    }

    public void setIds(ArrayList<Integer> ids) {
        this.ids = ids;
    }
}
