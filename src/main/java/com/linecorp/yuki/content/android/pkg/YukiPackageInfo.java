/*
 * Holds the parsed package catalog: packages and their categories. fromJson builds it from a JSON
 * string, returning null instead of throwing on empty input or an Exception. getPackages(category)
 * arranges packages in the order the category lists their ids.
 */
package com.linecorp.yuki.content.android.pkg;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.linecorp.yuki.base.android.DebugLog;
import com.linecorp.yuki.content.android.util.JsonHelper;

import java.util.ArrayList;
import java.util.Collections;

@Keep
public class YukiPackageInfo {

    @Keep
    private ArrayList<YukiPackage> packages;
    @Keep
    private ArrayList<YukiPackageCategory> categories;

    public ArrayList<YukiPackageCategory> getCategories() {
        return categories;
    }

    public void setCategories(ArrayList<YukiPackageCategory> categories) {
        this.categories = categories;
    }

    public ArrayList<YukiPackage> getPackages() {
        return packages;
    }

    public void setPackages(ArrayList<YukiPackage> packages) {
        this.packages = packages;
    }

    /**
     * Returns null for empty input or a parse failure, and the error is logged.
     */
    public static YukiPackageInfo fromJson(String aJsonData) {
        // Only Exception is caught, so an Error raised while parsing reaches the caller.
        try {
            if (!TextUtils.isEmpty(aJsonData)) {
                return JsonHelper.fromJson(aJsonData, YukiPackageInfo.class);
            }
        } catch (Exception e) {
            DebugLog.logDebug("YukiPackageInfo", "fromJson failed: " + e);
        }

        return null;
    }

    /**
     * Puts each package at the index of its id in the category's list; e.g. ids [4, 8, 6] with
     * packages 8 and 6 present give [null, pkg8, pkg6], and unlike the makeup and model-file
     * lookups no slot is filled with a placeholder.
     */
    public ArrayList<YukiPackage> getPackages(final YukiPackageCategory aCategory) {
        final ArrayList<YukiPackage> arrGet = new ArrayList<>();
        if (aCategory == null || aCategory.getPackageIds().size() == 0) {
            return arrGet;
        }

        final YukiPackage[] arrOrdered = new YukiPackage[aCategory.getPackageIds().size()];
        int iPosCount = 0;

        for (final YukiPackage aEffect : getPackages()) {
            final int iPos = aCategory.getPackageIds().indexOf(aEffect.getPackageId());
            if (iPos >= 0) {
                arrOrdered[iPos] = aEffect;
                // Counts every match, so if two packages share an id the later one takes the slot
                // and both are counted.
                iPosCount++;
            }
        }

        //not match between package list and category list
        if (iPosCount != aCategory.getPackageIds().size()) {
            // The mismatch is only logged; the list is still returned with null in each unmatched
            // slot.
            DebugLog.logDebug("YukiPackageInfo", "getPackages data is not correct");
        }

        Collections.addAll(arrGet, arrOrdered);
        return arrGet;
    }

}
