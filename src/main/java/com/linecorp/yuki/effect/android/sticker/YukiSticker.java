/*
 * Data model for one sticker, extending RevisionCounter, with plain getters and setters for its
 * fields. A copy constructor takes most fields from another instance and shares that instance's
 * extension object. getEmptySticker hands out one lazily built placeholder whose id is -1. @Keep
 * on the fields keeps their names through shrinking.
 */
package com.linecorp.yuki.effect.android.sticker;

import androidx.annotation.Keep;

import com.linecorp.yuki.effect.android.RevisionCounter;

/**
 * @hide
 */
@Keep
public class YukiSticker extends RevisionCounter {
    /**
     * the modifiedDate of the sticker.
     */
    @Keep
    private long modifiedDate;

    /**
     * the name of the sticker.
     */
    @Keep
    private String name;

    @Keep
    private long newMarkEndDate;

    @Keep
    private int stickerId;

    @Keep
    private String stickerType;

    @Keep
    private String thumbnailUrl;

    @Keep
    private String title;

    @Keep
    private boolean sound;

    /**
     * Starts as a fresh, non-null extension, though setExtension can still replace it with null.
     */
    @Keep
    private YukiStickerExtension extension = new YukiStickerExtension();

    private int progress;

    /**
     * Defaults to 1.0f; the copy constructor carries the source value over.
     */
    @Keep
    private float intensity = 1.0f;

    @Keep
    private boolean isLetterPresent;

    @Keep
    private String subType;

    @Keep
    private long expireAt;

    @Keep
    private String desc;

    @Keep
    private String downloadType;

    @Keep
    private int serviceType;

    @Keep
    private String mission;

    @Keep
    private String missionOA;

    public YukiSticker() {
    }

    /**
     * A null source leaves every field at its default, as with the no-argument constructor. The
     * extension is copied by reference, so both stickers share one YukiStickerExtension and a
     * change made through either is seen by both.
     */
    public YukiSticker(YukiSticker source) {
        if (source == null) {
            return;
        }
        this.modifiedDate = source.modifiedDate;
        this.name = source.name;
        this.newMarkEndDate = source.newMarkEndDate;
        this.stickerId = source.stickerId;
        this.stickerType = source.stickerType;
        this.thumbnailUrl = source.thumbnailUrl;
        this.sound = source.sound;
        this.extension = source.extension;
        this.isLetterPresent = source.isLetterPresent();
        this.subType = source.subType;
        this.expireAt = source.expireAt;
        this.desc = source.desc;
        this.title = source.title;
        this.intensity = source.intensity;
        this.serviceType = source.serviceType;
        this.mission = source.mission;
        this.missionOA = source.missionOA;
    }

    /**
     * Builds the placeholder on the first call and returns that same instance afterwards, so a
     * setter called on it changes what every later caller gets; its id is set to -1 once, at
     * creation.
     */
    public static YukiSticker getEmptySticker() {
        if (emptyModel == null) {
            emptyModel = new YukiSticker();
            emptyModel.setStickerId(-1);
        }
        return emptyModel;
    }

    public long getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(long modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getNewMarkEndDate() {
        return newMarkEndDate;
    }

    public void setNewMarkEndDate(long newMarkEndDate) {
        this.newMarkEndDate = newMarkEndDate;
    }

    public int getStickerId() {
        return stickerId;
    }

    public void setStickerId(int stickerId) {
        this.stickerId = stickerId;
    }

    public String getStickerType() {
        return stickerType;
    }

    public void setStickerType(String stickerType) {
        this.stickerType = stickerType;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public boolean isSound() {
        return sound;
    }

    public void setSound(boolean sound) {
        this.sound = sound;
    }

    public YukiStickerExtension getExtension() {
        return extension;
    }

    public void setExtension(YukiStickerExtension extension) {
        this.extension = extension;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public boolean isLetterPresent() {
        return isLetterPresent;
    }

    public void setLetterPresent(boolean letterPresent) {
        isLetterPresent = letterPresent;
    }

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public long getExpireAt() {
        return expireAt;
    }

    public void setExpireAt(long expireAt) {
        this.expireAt = expireAt;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    public float getIntensity() {
        return intensity;
    }

    public String getDownloadType() {
        return downloadType;
    }

    public void setDownloadType(String downloadType) {
        this.downloadType = downloadType;
    }

    public int getServiceType() {
        return serviceType;
    }

    public void setServiceType(final int serviceType) {
        this.serviceType = serviceType;
    }

    public String getMission() {
        return mission;
    }

    public void setMission(String mission) {
        this.mission = mission;
    }

    public String getMissionOA() {
        return missionOA;
    }

    public void setMissionOA(String missionOA) {
        this.missionOA = missionOA;
    }

    /**
     * Cached placeholder for getEmptySticker; null until that method is first called.
     */
    private static YukiSticker emptyModel;
}
