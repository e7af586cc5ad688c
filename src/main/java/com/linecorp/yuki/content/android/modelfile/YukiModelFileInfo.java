/*
 * Holds the parsed list of model files and their categories. fromJson builds it from a JSON
 * string, and getModelFiles(category) orders the files by the ids the category lists.
 */
package com.linecorp.yuki.content.android.modelfile;

import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.linecorp.yuki.content.android.util.JsonHelper;

import java.util.ArrayList;
import java.util.Collections;

@Keep
public class YukiModelFileInfo {

    @Keep
    private ArrayList<YukiModelFile> packages;
    @Keep
    private ArrayList<YukiModelFileCategory> categories;

    public YukiModelFileInfo() {
    }

    /**
     * Puts each file at the index of its id in the category's id list; e.g. ids [5, 2] with only
     * file 2 present give [null, file2], and the null first slot becomes the empty model file,
     * while later unmatched slots stay null.
     */
    public ArrayList<YukiModelFile> getModelFiles(final YukiModelFileCategory aCategory) {
        final ArrayList<YukiModelFile> arrGet = new ArrayList<>();
        if (aCategory == null
                || aCategory.getIds() == null
                || aCategory.getIds().size() == 0) {
            return arrGet;
        }

        final YukiModelFile[] arrOrdered = new YukiModelFile[aCategory.getIds().size()];

        for (final YukiModelFile aEffect : getModelFiles()) {
            final int iPos = aCategory.getIds().indexOf(aEffect.getId());
            if (iPos >= 0) {
                arrOrdered[iPos] = aEffect;
            }
        }

        if (arrOrdered[0] == null) {
            // Fill an unmatched first position with the empty model file
            arrOrdered[0] = YukiModelFile.getEmptyModelFile();
        }

        Collections.addAll(arrGet, arrOrdered);
        return arrGet;
    }

    @Nullable
    public ArrayList<YukiModelFile> getModelFiles() {
        return packages;
    }

    @Nullable
    public ArrayList<YukiModelFileCategory> getCategories() {
        return categories;
    }

    /**
     * Returns null for null or empty input and when parsing throws anything, printing the stack
     * trace.
     */
    @Nullable
    public static YukiModelFileInfo fromJson(final String aJsonData) {
        YukiModelFileInfo oRet = null;
        try {
            if (!TextUtils.isEmpty(aJsonData)) {
                oRet = JsonHelper.fromJson(aJsonData, YukiModelFileInfo.class);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return oRet;
    }
}
