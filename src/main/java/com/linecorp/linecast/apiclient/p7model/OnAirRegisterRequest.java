/*
 * Holds, immutably and serializably, the values of an on-air registration: streamer id, title,
 * cover image reference, category, access policy, archiving flag, yukiVersion and an optional
 * pledge id. The nested CoverImageInfo groups four string fields for the cover image and follows
 * the same immutable pattern. Both classes define equals, hashCode and toString over all their
 * fields in declaration order. Equality of a request therefore includes equality of its cover
 * image, and the request's hash includes the cover image's hash.
 */
package com.linecorp.linecast.apiclient.p7model;

import androidx.annotation.Nullable;

import com.linecorp.linecast.apiclient.p7model.enums.AccessPolicy;

import java.io.Serializable;

public final class OnAirRegisterRequest implements Serializable {

    /**
     * Serialization identifier. Deserialization fails if the stored stream carries a different
     * value, so changing it invalidates earlier serialized requests.
     */
    private static final long serialVersionUID = -5566584669440394705L;

    private final String streamerId;
    private final String title;
    private final CoverImageInfo coverImageInfo;
    /**
     * Boxed Long, so categoryId can hold null. equals then treats two nulls as matching, and
     * hashCode adds 0 for it.
     */
    private final Long categoryId;
    private final AccessPolicy accessPolicy;
    private final boolean archiving;
    private final String yukiVersion;
    @Nullable
    private final Long pledgeId;

    /**
     * Stores each argument as given with no checks or defaults.
     */
    public OnAirRegisterRequest(String streamerId, String title, CoverImageInfo coverImageInfo, Long categoryId,
                                AccessPolicy accessPolicy, boolean archiving, String yukiVersion,
                                @Nullable Long pledgeId
    ) {
        this.streamerId = streamerId;
        this.title = title;
        this.coverImageInfo = coverImageInfo;
        this.categoryId = categoryId;
        this.accessPolicy = accessPolicy;
        this.archiving = archiving;
        this.yukiVersion = yukiVersion;
        this.pledgeId = pledgeId;
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) return true;
        // instanceof rejects null and foreign types. Because the class is final, no subclass can
        // make equals asymmetric.
        if (!(o instanceof OnAirRegisterRequest)) return false;
        final OnAirRegisterRequest other = (OnAirRegisterRequest) o;
        final Object this$streamerId = this.getStreamerId();
        final Object other$streamerId = other.getStreamerId();
        if (this$streamerId == null ? other$streamerId != null : !this$streamerId.equals(other$streamerId))
            return false;
        final Object this$title = this.getTitle();
        final Object other$title = other.getTitle();
        if (this$title == null ? other$title != null : !this$title.equals(other$title)) return false;
        final Object this$coverImageInfo = this.getCoverImageInfo();
        final Object other$coverImageInfo = other.getCoverImageInfo();
        if (this$coverImageInfo == null ? other$coverImageInfo != null : !this$coverImageInfo.equals(other$coverImageInfo))
            return false;
        final Object this$categoryId = this.getCategoryId();
        final Object other$categoryId = other.getCategoryId();
        if (this$categoryId == null ? other$categoryId != null : !this$categoryId.equals(other$categoryId))
            return false;
        final Object this$accessPolicy = this.getAccessPolicy();
        final Object other$accessPolicy = other.getAccessPolicy();
        if (this$accessPolicy == null ? other$accessPolicy != null : !this$accessPolicy.equals(other$accessPolicy))
            return false;
        // The primitive boolean is compared directly, with no null case to handle.
        if (this.isArchiving() != other.isArchiving()) return false;
        final Object this$yukiVersion = this.getYukiVersion();
        final Object other$yukiVersion = other.getYukiVersion();
        if (this$yukiVersion == null ? other$yukiVersion != null : !this$yukiVersion.equals(other$yukiVersion))
            return false;
        final Object this$pledgeId = this.getPledgeId();
        final Object other$pledgeId = other.getPledgeId();
        // Long.equals compares numeric values, so two distinct Long objects holding the same id
        // match, which a reference comparison with == would not guarantee.
        if (this$pledgeId == null ? other$pledgeId != null : !this$pledgeId.equals(other$pledgeId))
            return false;
        return true;
    }

    @Override
    public final int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $streamerId = this.getStreamerId();
        result = result * PRIME + ($streamerId == null ? 0 : $streamerId.hashCode());
        final Object $title = this.getTitle();
        result = result * PRIME + ($title == null ? 0 : $title.hashCode());
        final Object $coverImageInfo = this.getCoverImageInfo();
        result = result * PRIME + ($coverImageInfo == null ? 0 : $coverImageInfo.hashCode());
        final Object $categoryId = this.getCategoryId();
        result = result * PRIME + ($categoryId == null ? 0 : $categoryId.hashCode());
        final Object $accessPolicy = this.getAccessPolicy();
        result = result * PRIME + ($accessPolicy == null ? 0 : $accessPolicy.hashCode());
        // A boolean adds 79 when true and 97 when false. With the five preceding fields null, the
        // running result is 59^5 = 714924299. Then 714924299*59 + 97 wraps around the int range to
        // -769139222 when archiving is false.
        result = result * PRIME + (this.isArchiving() ? 79 : 97);
        final Object $yukiVersion = this.getYukiVersion();
        result = result * PRIME + ($yukiVersion == null ? 0 : $yukiVersion.hashCode());
        final Object $pledgeId = this.getPledgeId();
        result = result * PRIME + ($pledgeId == null ? 0 : $pledgeId.hashCode());
        return result;
    }

    @Override
    public final String toString() {
        return "OnAirRegisterRequest(streamerId=" + this.getStreamerId() + ", title=" + this.getTitle() + ", coverImageInfo=" + this.getCoverImageInfo() + ", categoryId=" + this.getCategoryId() + ", accessPolicy=" + this.getAccessPolicy() + ", archiving=" + this.isArchiving() + ", yukiVersion=" + this.getYukiVersion() + ", pledgeId=" + this.getPledgeId() + ")";
    }

    public final String getStreamerId() {
        return this.streamerId;
    }

    public final String getTitle() {
        return this.title;
    }

    public final CoverImageInfo getCoverImageInfo() {
        return this.coverImageInfo;
    }

    public final Long getCategoryId() {
        return this.categoryId;
    }

    public final AccessPolicy getAccessPolicy() {
        return this.accessPolicy;
    }

    public final boolean isArchiving() {
        return this.archiving;
    }

    public final String getYukiVersion() {
        return this.yukiVersion;
    }

    @Nullable
    public final Long getPledgeId() {
        return this.pledgeId;
    }

    /**
     * Static nested class, so a CoverImageInfo can be built and compared without any enclosing
     * request. Its four strings svc, sid, oid and hash are stored exactly as passed.
     */
    public static final class CoverImageInfo implements Serializable {

        private static final long serialVersionUID = 2259374373716745311L;

        private final String svc;
        private final String sid;
        private final String oid;
        private final String hash;

        public CoverImageInfo(String svc, String sid, String oid, String hash) {
            this.svc = svc;
            this.sid = sid;
            this.oid = oid;
            this.hash = hash;
        }

        @Override
        public final boolean equals(Object o) {
            if (o == this) return true;
            // The same null-aware, field-by-field comparison as the outer class, applied in the
            // order svc, sid, oid, hash.
            if (!(o instanceof CoverImageInfo)) return false;
            final CoverImageInfo other = (CoverImageInfo) o;
            final Object this$svc = this.getSvc();
            final Object other$svc = other.getSvc();
            if (this$svc == null ? other$svc != null : !this$svc.equals(other$svc)) return false;
            final Object this$sid = this.getSid();
            final Object other$sid = other.getSid();
            if (this$sid == null ? other$sid != null : !this$sid.equals(other$sid)) return false;
            final Object this$oid = this.getOid();
            final Object other$oid = other.getOid();
            if (this$oid == null ? other$oid != null : !this$oid.equals(other$oid)) return false;
            final Object this$hash = this.getHash();
            final Object other$hash = other.getHash();
            if (this$hash == null ? other$hash != null : !this$hash.equals(other$hash)) return false;
            return true;
        }

        @Override
        public final int hashCode() {
            // With all four fields null, the result runs 1 → 59 → 3481 → 205379 → 12117361.
            final int PRIME = 59;
            int result = 1;
            final Object $svc = this.getSvc();
            result = result * PRIME + ($svc == null ? 0 : $svc.hashCode());
            final Object $sid = this.getSid();
            result = result * PRIME + ($sid == null ? 0 : $sid.hashCode());
            final Object $oid = this.getOid();
            result = result * PRIME + ($oid == null ? 0 : $oid.hashCode());
            final Object $hash = this.getHash();
            result = result * PRIME + ($hash == null ? 0 : $hash.hashCode());
            return result;
        }

        @Override
        public final String toString() {
            // The prefix names the enclosing class, so logged output shows which type the values
            // belong to.
            return "OnAirRegisterRequest.CoverImageInfo(svc=" + this.getSvc() + ", sid=" + this.getSid() + ", oid=" + this.getOid() + ", hash=" + this.getHash() + ")";
        }

        public final String getSvc() {
            return this.svc;
        }

        public final String getSid() {
            return this.sid;
        }

        public final String getOid() {
            return this.oid;
        }

        public final String getHash() {
            return this.hash;
        }
    }
}
