/*
 * Immutable, serializable bundle of an access token, an expiry time, a refresh token and a user
 * id. Value equality covers all four fields, so separately created instances with the same strings
 * and expiry compare equal. Serializable lets the bundle be written with Java serialization. The
 * fixed serialVersionUID keeps stored streams readable as long as the field layout stays
 * compatible.
 */
package com.linecorp.linecast.apiclient.p7model;

import java.io.Serializable;

public final class AuthTokenInfo implements Serializable {
    /**
     * Changing this number makes previously serialized instances fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = -6543443950234526647L;

    private final String accessToken;
    /**
     * A boxed Long, so the expiry may be null; unboxing a null from getExpiresTime throws
     * NullPointerException.
     */
    private final Long expiresTime;
    private final String refreshToken;
    private final String userId;

    public AuthTokenInfo(final String accessToken, final Long expiresTime, final String refreshToken, final String userId) {
        this.accessToken = accessToken;
        this.expiresTime = expiresTime;
        this.refreshToken = refreshToken;
        this.userId = userId;
    }

    @Override
    public final boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof AuthTokenInfo)) return false;
        final AuthTokenInfo other = (AuthTokenInfo) o;
        final Object this$accessToken = this.getAccessToken();
        final Object other$accessToken = other.getAccessToken();
        if (this$accessToken == null ? other$accessToken != null : !this$accessToken.equals(other$accessToken))
            return false;
        final Object this$expiresTime = this.getExpiresTime();
        final Object other$expiresTime = other.getExpiresTime();
        // The expiry is compared by value through Long.equals, never by reference, so equal boxed
        // values outside the small Long cache still match.
        if (this$expiresTime == null ? other$expiresTime != null : !this$expiresTime.equals(other$expiresTime))
            return false;
        final Object this$refreshToken = this.getRefreshToken();
        final Object other$refreshToken = other.getRefreshToken();
        if (this$refreshToken == null ? other$refreshToken != null : !this$refreshToken.equals(other$refreshToken))
            return false;
        final Object this$userId = this.getUserId();
        final Object other$userId = other.getUserId();
        if (this$userId == null ? other$userId != null : !this$userId.equals(other$userId)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        // Each of the four fields is added after multiplying by 59, with 0 for null. A null expiry
        // and an expiry of 0L both contribute 0, because Long.hashCode of 0 is 0. They collide in
        // the hash, but equals still tells them apart.
        final int PRIME = 59;
        int result = 1;
        final Object $accessToken = this.getAccessToken();
        result = result * PRIME + ($accessToken == null ? 0 : $accessToken.hashCode());
        final Object $expiresTime = this.getExpiresTime();
        result = result * PRIME + ($expiresTime == null ? 0 : $expiresTime.hashCode());
        final Object $refreshToken = this.getRefreshToken();
        result = result * PRIME + ($refreshToken == null ? 0 : $refreshToken.hashCode());
        final Object $userId = this.getUserId();
        result = result * PRIME + ($userId == null ? 0 : $userId.hashCode());
        return result;
    }

    @Override
    public final String toString() {
        return "AuthTokenInfo(accessToken=" + this.getAccessToken() + ", expiresTime=" + this.getExpiresTime() + ", refreshToken=" + this.getRefreshToken() + ", userId=" + this.getUserId() + ")";
    }

    public final String getAccessToken() {
        return this.accessToken;
    }

    public final Long getExpiresTime() {
        return this.expiresTime;
    }

    public final String getRefreshToken() {
        return this.refreshToken;
    }

    public final String getUserId() {
        return this.userId;
    }
}
