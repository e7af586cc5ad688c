/*
 * Holds one quest's id, score and two image strings, one for success and one for failure, each
 * read and written through plain getters and setters; @Keep stops shrinking from removing or
 * renaming them.
 */
package com.linecorp.yuki.effect.android.pkg.faceplay;

import androidx.annotation.Keep;

/**
 * @hide
 */
@Keep
public class YukiQuest {

    @Keep
    private String imageForFail;
    @Keep
    private String imageForSuccess;

    @Keep
    private int questId;
    @Keep
    private double score;

    public int getQuestId() {
        return questId;
    }

    public void setQuestId(int questId) {
        this.questId = questId;
    }

    public double getScore() {
        return score;
    }

    /**
     * Takes an int, which is widened when stored in the double field.
     */
    public void setScore(int score) {
        this.score = score;
    }

    public String getImageForSuccess() {
        return imageForSuccess;
    }

    public void setImageForSuccess(String imageForSuccess) {
        this.imageForSuccess = imageForSuccess;
    }

    public String getImageForFail() {
        return imageForFail;
    }

    public void setImageForFail(String imageForFail) {
        this.imageForFail = imageForFail;
    }
}
