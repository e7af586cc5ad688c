/*
 * Serializable value that reports whether the private stream is usable, together with the
 * invitable count. equals and hashCode are based on both fields.
 */
package com.linecorp.linecast.apiclient.p7model;

import java.io.Serializable;

public final class PrivateStreamView implements Serializable {

    /**
     * serialVersionUID is fixed at 1, so serialized instances stay compatible only while both
     * fields keep their names and types.
     */
    private static final long serialVersionUID = 1L;

    private final boolean usable;
    private final int invitableCount;

    public PrivateStreamView(final boolean usable, final int invitableCount) {
        this.usable = usable;
        this.invitableCount = invitableCount;
    }

    public final boolean isUsable() {
        return usable;
    }

    public final int getInvitableCount() {
        return invitableCount;
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof PrivateStreamView)) {
            return false;
        }
        final PrivateStreamView other = (PrivateStreamView) o;
        if (this.isUsable() != other.isUsable()) {
            return false;
        }
        if (this.getInvitableCount() != other.getInvitableCount()) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        final int PRIME = 59;
        int result = 1;
        result = result * PRIME + (this.isUsable() ? 79 : 97);
        // The count is added as is, with no special handling for negatives. For example, usable
        // with count 3 gives (1*59+79)*59+3 = 8145.
        result = result * PRIME + this.getInvitableCount();
        return result;
    }

    @Override
    public final String toString() {
        return "PrivateStreamView(usable=" + this.isUsable() + ", invitableCount=" + this.getInvitableCount() + ")";
    }
}
