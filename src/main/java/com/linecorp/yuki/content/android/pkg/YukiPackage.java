/*
 * Holds the data for one package entry as @Keep fields with plain getters and setters, plus a
 * shared placeholder from getEmptyPackage. The faceplay-related parts are a YukiTrophy, a list of
 * YukiQuest and a raw JsonObject, each stored as given. None of the setters check the values they
 * store.
 */
package com.linecorp.yuki.content.android.pkg;

import androidx.annotation.Keep;

import com.google.gson.JsonObject;
import com.linecorp.yuki.content.android.pkg.faceplay.YukiQuest;
import com.linecorp.yuki.content.android.pkg.faceplay.YukiTrophy;

import java.util.ArrayList;

@Keep
public class YukiPackage {

    /**
     * Static, so there is one placeholder for the whole process, created on the first
     * getEmptyPackage call.
     */
    @Keep
    private static YukiPackage emptyModel;
    @Keep
    private long modifiedDate;
    @Keep
    private String desc;
    @Keep
    private String thumbnailUrl;
    @Keep
    private String name;
    @Keep
    private long newMarkEndDate;
    /**
     * Defaults to 0 when never set; only the placeholder from getEmptyPackage is given -1 here.
     */
    @Keep
    private int packageId;
    @Keep
    private long expireAt;
    @Keep
    private String subType;
    @Keep
    private String downloadType;
    /**
     * getTrophy returns this same object, null until set or parsed.
     */
    @Keep
    private YukiTrophy trophy;
    @Keep
    private ArrayList<YukiQuest> quest;
    /**
     * Kept as an untyped JSON tree; getFaceplayExtension returns this same object, so edits made
     * through it change the package.
     */
    @Keep
    private JsonObject faceplayExtension;
    @Keep
    private boolean partialDownload;
    @Keep
    private String title;
    @Keep
    private int prePackageId;
    @Keep
    private int serviceType;

    /**
     * Returns the same instance on every call, so setters called on it are seen by all callers;
     * its other fields keep their defaults, e.g. name stays null and serviceType 0.
     */
    public static YukiPackage getEmptyPackage() {
        if (emptyModel == null) {
            emptyModel = new YukiPackage();
            emptyModel.setPackageId(-1); // Default is for empty effect always
        }
        return emptyModel;
    }

    public long getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(final long modifiedDate) {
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

    public void setNewMarkEndDate(final long newMarkEndDate) {
        this.newMarkEndDate = newMarkEndDate;
    }

    public int getPackageId() {
        return packageId;
    }

    public void setPackageId(int packageId) {
        this.packageId = packageId;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }


    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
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

    public void setExpireAt(final long expireAt) {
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

    public String getDownloadType() {
        return downloadType;
    }

    public void setDownloadType(String downloadType) {
        this.downloadType = downloadType;
    }

    public int getServiceType() {
        return serviceType;
    }

    public YukiTrophy getTrophy() {
        return trophy;
    }

    public void setTrophy(YukiTrophy trophy) {
        this.trophy = trophy;
    }

    /**
     * Returns the list itself, which is null until set or parsed.
     */
    public ArrayList<YukiQuest> getQuest() {
        return quest;
    }

    public void setQuest(ArrayList<YukiQuest> quest) {
        this.quest = quest;
    }

    public void setServiceType(int serviceType) {
        this.serviceType = serviceType;
    }

    public JsonObject getFaceplayExtension() {
        return faceplayExtension;
    }

    public void setFaceplayExtension(final JsonObject faceplayExtension) {
        this.faceplayExtension = faceplayExtension;
    }

    public boolean getPartialDownload() {
        return partialDownload;
    }

    public void setPartialDownload(final boolean partialDownload) {
        this.partialDownload = partialDownload;
    }

    public int getPrePackageId() {
        return prePackageId;
    }

    public void setPrePackageId(final int prePackageId) {
        this.prePackageId = prePackageId;
    }
}
