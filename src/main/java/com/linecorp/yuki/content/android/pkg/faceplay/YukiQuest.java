/*
 * Plain data holder for one quest: an id, a score, and image strings for success and failure, each
 * with a getter and setter. @Keep on the class and fields stops code shrinking from removing or
 * renaming them, which matters when they are filled or read by name.
 */
package com.linecorp.yuki.content.android.pkg.faceplay;

import androidx.annotation.Keep;

@Keep
public class YukiQuest {
    @Keep
    private int questId;

    @Keep
    private double score;

    @Keep
    private String imageForSuccess;

    @Keep
    private String imageForFail;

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
     * Takes an int, which is widened into the double field.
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
