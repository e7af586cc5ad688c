/*
 * Describes one sticker entry: identity, display text, thumbnails, timing values, flags, service
 * and mission strings, an extension object and a local path. @Keep on the class and most fields
 * stops shrinking from removing or renaming them, which matters when they are filled by name. A
 * shared empty sticker with id -1 is available, and a copy constructor duplicates most fields.
 */
package com.linecorp.yuki.content.android.sticker;

import androidx.annotation.Keep;

import com.linecorp.yuki.content.android.Revisable;

@Keep
public class YukiSticker extends Revisable {
    @Keep
    private long modifiedDate;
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
    private String thumbnailRoundUrl;
    @Keep
    private boolean sound;
    /**
     * Starts as a fresh YukiStickerExtension, so getExtension is non-null unless setExtension is
     * given null.
     */
    @Keep
    private YukiStickerExtension extension = new YukiStickerExtension();
    private int progress;
    @Keep
    private boolean isLetterPresent;
    @Keep
    private String subType;
    @Keep
    private long expireAt;
    @Keep
    private String desc;
    @Keep
    private String title;
    /**
     * Defaults to 1.0 and is carried over by the copy constructor.
     */
    @Keep
    private float intensity = 1.0f;
    @Keep
    private String downloadType;
    @Keep
    private int serviceType;
    @Keep
    private String mission;
    @Keep
    private String missionOA;
    @Keep
    private String userLevel;
    @Keep
    private String badgeType;
    @Keep
    private String path;

    private static YukiSticker emptyModel;

    /**
     * Created on the first call and then handed to every caller, so any change made to it is seen
     * by all holders.
     */
    public static YukiSticker getEmptySticker() {
        if (null == emptyModel) {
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

    public String getThumbnailRoundUrl() {
        return thumbnailRoundUrl;
    }

    public void setThumbnailRoundUrl(String thumbnailRoundUrl) {
        this.thumbnailRoundUrl = thumbnailRoundUrl;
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

    public void setServiceType(int serviceType) {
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

    public String getUserLevel() {
        return userLevel;
    }

    public void setUserLevel(String userLevel) {
        this.userLevel = userLevel;
    }

    public String getBadgeType() {
        return badgeType;
    }

    public void setBadgeType(String badgeType) {
        this.badgeType = badgeType;
    }

    public YukiSticker() {
    }

    /**
     * A null source leaves every default in place, including a new extension and intensity 1.0.
     * The extension reference is shared, not cloned, so edits to it show in both stickers.
     * progress, downloadType and path are not copied and stay 0, null and null.
     */
    public YukiSticker(YukiSticker src) {
        if (null == src) {
            return;
        }

        modifiedDate = src.modifiedDate;
        name = src.name;
        newMarkEndDate = src.newMarkEndDate;
        stickerId = src.stickerId;
        stickerType = src.stickerType;
        thumbnailUrl = src.thumbnailUrl;
        thumbnailRoundUrl = src.thumbnailRoundUrl;
        sound = src.sound;
        extension = src.extension;
        isLetterPresent = src.isLetterPresent();
        subType = src.subType;
        expireAt = src.expireAt;
        desc = src.desc;
        title = src.title;
        intensity = src.intensity;
        serviceType = src.serviceType;
        mission = src.mission;
        missionOA = src.missionOA;
        userLevel = src.userLevel;
        badgeType = src.badgeType;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath()
    {
        return path;
    }
}
