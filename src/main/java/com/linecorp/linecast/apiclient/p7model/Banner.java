/*
 * Immutable banner description made of an int id, image and link URL strings and a title. Equality
 * covers all four fields, so two banners with the same id but different titles are not equal.
 */
package com.linecorp.linecast.apiclient.p7model;

public final class Banner {
    private final int id;
    private final String imageUrl;
    private final String linkUrl;
    private final String title;

    public Banner(final int id, final String imageUrl, final String linkUrl, final String title) {
        this.id = id;
        this.imageUrl = imageUrl;
        this.linkUrl = linkUrl;
        this.title = title;
    }

    @Override
    public final boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof Banner)) return false;
        final Banner other = (Banner) o;
        // id is an int compared with !=, so it can never be null; the three strings go through
        // null-tolerant equals.
        if (this.getId() != other.getId()) return false;
        final Object this$imageUrl = this.getImageUrl();
        final Object other$imageUrl = other.getImageUrl();
        if (this$imageUrl == null ? other$imageUrl != null : !this$imageUrl.equals(other$imageUrl)) return false;
        final Object this$linkUrl = this.getLinkUrl();
        final Object other$linkUrl = other.getLinkUrl();
        if (this$linkUrl == null ? other$linkUrl != null : !this$linkUrl.equals(other$linkUrl)) return false;
        final Object this$title = this.getTitle();
        final Object other$title = other.getTitle();
        if (this$title == null ? other$title != null : !this$title.equals(other$title)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        final int PRIME = 59;
        int result = 1;
        // The int id is added directly instead of through a hash. For example, id 1 with all
        // strings null gives 1*59+1 = 60, then 3540, 208860 and finally 12322740.
        result = result * PRIME + this.getId();
        final Object $imageUrl = this.getImageUrl();
        result = result * PRIME + ($imageUrl == null ? 0 : $imageUrl.hashCode());
        final Object $linkUrl = this.getLinkUrl();
        result = result * PRIME + ($linkUrl == null ? 0 : $linkUrl.hashCode());
        final Object $title = this.getTitle();
        result = result * PRIME + ($title == null ? 0 : $title.hashCode());
        return result;
    }

    @Override
    public final String toString() {
        // Both URLs are included verbatim, and a null field prints as the text null.
        return "Banner(id=" + this.getId() + ", imageUrl=" + this.getImageUrl() + ", linkUrl=" + this.getLinkUrl() + ", title=" + this.getTitle() + ")";
    }

    public final int getId() {
        return this.id;
    }

    public final String getImageUrl() {
        return this.imageUrl;
    }

    public final String getLinkUrl() {
        return this.linkUrl;
    }

    public final String getTitle() {
        return this.title;
    }
}
