/*
 * Holds the data for one downloadable model file, with @Keep fields and plain accessors.
 * getEmptyModelFile hands out one shared placeholder whose id is -1, which YukiModelFileInfo uses
 * to fill an unmatched first slot.
 */
package com.linecorp.yuki.content.android.modelfile;

import androidx.annotation.Keep;

@Keep
public class YukiModelFile {
    @Keep
    private String name;
    @Keep
    private String subType;
    @Keep
    private String packageType;
    /**
     * Backs getId and setId; starts at -1, the same id the empty placeholder receives.
     */
    @Keep
    private int packageId = -1;
    @Keep
    private String downloadType;
    @Keep
    private long newMarkEndDate;
    @Keep
    private long modifiedDate;
    @Keep
    private long expireAt;
    @Keep
    private int serviceType;

    private int progress;

    private static YukiModelFile emptyModel;

    public YukiModelFile() {
    }

    /**
     * Created on the first call and then returned as the same instance each time, so any setter
     * called on it affects every holder of the placeholder.
     */
    public static YukiModelFile getEmptyModelFile() {
        if (emptyModel == null) {
            emptyModel = new YukiModelFile();
            emptyModel.setId(-1);
        }

        return emptyModel;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDownloadType() {
        return downloadType;
    }

    public void setDownloadType(String downloadType) {
        this.downloadType = downloadType;
    }

    public int getId() {
        return packageId;
    }

    public void setId(int id) {
        packageId = id;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(final int aProgress) {
        progress = aProgress;
    }

    public long getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(final long modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    public long getExpireAt() {
        return expireAt;
    }

    public void setExpireAt(final long expireAt) {
        this.expireAt = expireAt;
    }

    public int getServiceType() {
        return serviceType;
    }

    public void setServiceType(int serviceType) {
        this.serviceType = serviceType;
    }
}
