/*
 * Holds the parsed makeup catalog: the looks, their categories, brands and two URLs. fromJson
 * builds it from a JSON string, and getLooks(category) then lays out the looks in the order the
 * category lists their ids.
 */
package com.linecorp.yuki.content.android.makeup;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.linecorp.yuki.content.android.util.JsonHelper;

import java.util.ArrayList;
import java.util.Collections;

@Keep
public class YukiMakeupInfo {

    @Keep
    private ArrayList<YukiMakeup> packages;
    @Keep
    private ArrayList<YukiMakeupCategory> categories;

    @Keep
    private ArrayList<Object> brands;

    @Keep
    private String baseWeb;
    @Keep
    private String iconUrl;

    /**
     * Places each look at the index where its id appears in the category's id list; e.g. ids [7,
     * 3, 9] with looks 3 and 9 present give [null, look3, look9], and the first slot then becomes
     * the empty look.
     */
    public ArrayList<YukiMakeup> getLooks(YukiMakeupCategory aCategory) {
        final ArrayList<YukiMakeup> arrGet = new ArrayList<YukiMakeup>();
        if (aCategory == null
                || aCategory.getLookIds() == null
                || aCategory.getLookIds().size() == 0) {
            return arrGet;
        }

        final YukiMakeup[] arrOrdered = new YukiMakeup[aCategory.getLookIds().size()];

        for (final YukiMakeup aEffect : getLooks()) {
            final int iPos = aCategory.getLookIds().indexOf(aEffect.getId());
            if (iPos >= 0) {
                arrOrdered[iPos] = aEffect;
            }
        }

        if (arrOrdered[0] == null) {
            // Fill an unmatched first position with the empty look
            arrOrdered[0] = YukiMakeup.getEmptyLook();
        }

        // Slots other than the first that found no look stay null in the returned list.
        Collections.addAll(arrGet, arrOrdered);
        return arrGet;
    }

    public ArrayList<YukiMakeup> getLooks() {
        return packages;
    }

    public ArrayList<YukiMakeupCategory> getCategories() {
        return categories;
    }

    public ArrayList<Object> getBrands() {
        return brands;
    }

    public String getGrowthyUrl() {
        return iconUrl;
    }

    public String getBaseWeb() {
        return baseWeb;
    }

    /**
     * Returns null for null or empty input and for any Throwable thrown while parsing, after
     * printing its stack trace.
     */
    public static YukiMakeupInfo fromJson(final String aData) {
        YukiMakeupInfo oRet = null;
        try {
            if (!TextUtils.isEmpty(aData)) {
                oRet = JsonHelper.fromJson(aData, YukiMakeupInfo.class);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return oRet;
    }
}
