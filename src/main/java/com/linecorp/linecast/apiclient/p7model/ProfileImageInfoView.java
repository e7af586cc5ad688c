/*
 * Immutable wrapper around a list of ObsInfo entries, compared and hashed through that list alone.
 */
package com.linecorp.linecast.apiclient.p7model;

import java.util.List;

public final class ProfileImageInfoView {

    /**
     * Held as given, so equality and the hash follow List.equals and List.hashCode of the stored
     * list, including element order.
     */
    private final List<ObsInfo> profileImageInfos;

    public ProfileImageInfoView(final List<ObsInfo> profileImageInfos) {
        this.profileImageInfos = profileImageInfos;
    }

    public final List<ObsInfo> getProfileImageInfos() {
        return profileImageInfos;
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof ProfileImageInfoView)) {
            return false;
        }
        final ProfileImageInfoView other = (ProfileImageInfoView) o;
        final Object this$profileImageInfos = this.getProfileImageInfos();
        final Object other$profileImageInfos = other.getProfileImageInfos();
        // A null list equals only another null list.
        if (this$profileImageInfos == null ? other$profileImageInfos != null : !this$profileImageInfos.equals(other$profileImageInfos)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $profileImageInfos = this.getProfileImageInfos();
        // With one field, the hash is 59 plus the list's hash. An empty list (hash 1) gives 60 and
        // a null list gives 59.
        result = result * PRIME + ($profileImageInfos == null ? 0 : $profileImageInfos.hashCode());
        return result;
    }

    @Override
    public final String toString() {
        return "ProfileImageInfoView(profileImageInfos=" + this.getProfileImageInfos() + ")";
    }
}
