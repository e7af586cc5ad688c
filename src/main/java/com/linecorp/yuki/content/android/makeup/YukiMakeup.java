/*
 * Describes one makeup look as a set of @Keep fields with plain getters and setters, plus nested
 * types for its resources. The enums carry @SerializedName codes, so short strings such as "B",
 * "FD" or "L" map to constants, and getValue returns the same code back. getEmptyLook hands out a
 * single shared placeholder look with id -1, which YukiMakeupInfo puts in the first slot of a
 * category's list when no look matches there. None of the setters check the values they store.
 */
package com.linecorp.yuki.content.android.makeup;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class YukiMakeup {

    @Keep
    private String code;

    /**
     * Starts at -1, so a look whose brand is never set reads back -1 rather than 0.
     */
    @Keep
    private int brandId = -1;
    @Keep
    private String name;
    @Keep
    public String promotionTitle;

    /**
     * Starts at -1 and is stored independently of useGloss; nothing here ties the two values
     * together.
     */
    @Keep
    private float glossIntensity = -1f;
    @Keep
    private boolean useGloss;

    @Keep
    private DOWNLOAD_TYPE downloadType;

    @Keep
    private int serviceType;
    @Keep
    private String subType;
    @Keep
    private String packageType;
    @Keep
    private long newMarkEndDate;
    @Keep
    private String thumbnailUrl;
    @Keep
    private String productThumbUrl;
    @Keep
    private String packageUrl;
    @Keep
    private String detailUrl;

    @Keep
    private long modifiedDate;
    @Keep
    private long expireAt;

    @Keep
    private float intensity;

    /**
     * Starts at -1, the same value the shared empty look is given in getEmptyLook.
     */
    @Keep
    private int id = -1;

    @Keep
    private boolean hasProducts;

    @Keep
    private List<MakeupResource> resources;

    private int progress;

    /**
     * Created lazily by getEmptyLook and then shared by every caller, so a change made through its
     * setters shows up wherever the empty look is used.
     */
    private static YukiMakeup emptyModel;

    /**
     * Creates the placeholder on the first call and returns that same instance afterwards; the id
     * set here matches the field default, so it stays -1 unless a caller changes the shared
     * object.
     */
    public static YukiMakeup getEmptyLook() {
        if (emptyModel == null) {
            emptyModel = new YukiMakeup();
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

    public int getBrandId() {
        return brandId;
    }

    public void setBrandId(int brandId) {
        this.brandId = brandId;
    }

    public YukiMakeup.DOWNLOAD_TYPE getDownloadType() {
        return downloadType;
    }

    public void setDownloadType(YukiMakeup.DOWNLOAD_TYPE downloadType) {
        this.downloadType = downloadType;
    }

    public boolean isUseGloss() {
        return useGloss;
    }

    public void setUseGloss(boolean useGloss) {
        this.useGloss = useGloss;
    }

    public float getIntensity() {
        return intensity;
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    public String getPromotionTitle() {
        return promotionTitle;
    }

    public void setPromotionTitle(String promotionTitle) {
        this.promotionTitle = promotionTitle;
    }

    public float getGlossIntensity() {
        return glossIntensity;
    }

    public void setGlossIntensity(float glossIntensity) {
        this.glossIntensity = glossIntensity;
    }

    public boolean isHasProducts() {
        return hasProducts;
    }

    public void setHasProducts(boolean hasProducts) {
        this.hasProducts = hasProducts;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Reads and writes the field thumbnailUrl, although the method names are shorter.
     */
    public String getThumbUrl() {
        return thumbnailUrl;
    }

    public void setThumbUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getPackageUrl() {
        return packageUrl;
    }

    public void setPackageUrl(String packageUrl) {
        this.packageUrl = packageUrl;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public String getProductThumbUrl() {
        return productThumbUrl;
    }

    public void setProductThumbUrl(String productThumbUrl) {
        this.productThumbUrl = productThumbUrl;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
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

    /**
     * Returns the list itself, so changes to it change this look's resources; it is null until set
     * or filled from parsed input.
     */
    public List<YukiMakeup.MakeupResource> getResources() {
        return resources;
    }

    public void setResources(List<YukiMakeup.MakeupResource> resources) {
        this.resources = resources;
    }

    @Keep
    public enum DOWNLOAD_TYPE {
        @SerializedName(value = "B")
        BUILTIN("B"),
        @SerializedName(value = "M")
        MANUAL("M");

        private String value;

        DOWNLOAD_TYPE(String value) {
            this.value = value;
        }

        public final String getValue() {
            return this.value;
        }
    }

    public static class MakeupResource {

        @Keep
        private String blending;

        @Keep
        private ElementType element;

        @Keep
        private PositionType position;

        @Keep
        public String getBlending() {
            return blending;
        }

        @Keep
        public void setBlending(String blending) {
            this.blending = blending;
        }

        @Keep
        public ElementType getElement() {
            return element;
        }

        @Keep
        public void setElement(final ElementType element) {
            this.element = element;
        }

        @Keep
        public PositionType getPosition() {
            return position;
        }

        @Keep
        public void setPosition(final PositionType position) {
            this.position = position;
        }
    }


    /**
     * Two-letter codes for the face elements a resource can target; a code such as "LP" in
     * serialized data maps to Lip, and Lip.getValue() returns "LP".
     */
    @Keep
    public enum ElementType {
        @SerializedName(value = "FD")
        Foundation("FD"),
        @SerializedName(value = "CT")
        Contour("CT"),
        @SerializedName(value = "HL")
        Highlight("HL"),
        @SerializedName(value = "BH")
        Blush("BH"),
        @SerializedName(value = "FK")
        Freckle("FK"),
        @SerializedName(value = "TT")
        Tatoo("TT"),
        @SerializedName(value = "LP")
        Lip("LP"),
        @SerializedName(value = "EB")
        EyeBrow("EB"),
        @SerializedName(value = "ES")
        EyeShadow("ES"),
        @SerializedName(value = "EF")
        EyeEffect("EF"),
        @SerializedName(value = "EL")
        EyeLine("EL"),
        @SerializedName(value = "EH")
        EyeLash("EH"),
        @SerializedName(value = "ED")
        EyeDeco("ED"),
        @SerializedName(value = "LN")
        Lens("LN"),
        @SerializedName(value = "LG")
        GlowLip("LG");

        private String value;

        ElementType(String value) {
            this.value = value;
        }

        public final String getValue() {
            return this.value;
        }
    }

    /**
     * Side of the face a resource applies to, serialized as "L" or "R".
     */
    @Keep
    public enum PositionType {
        @SerializedName(value = "L")
        LEFT("L"),
        @SerializedName(value = "R")
        RIGHT("R");

        private String value;

        PositionType(String value) {
            this.value = value;
        }

        public final String getValue() {
            return this.value;
        }
    }
}
