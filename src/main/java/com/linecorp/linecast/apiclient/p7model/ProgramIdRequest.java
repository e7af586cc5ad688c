/*
 * Serializable request that carries a single program id. equals, hashCode and toString are based
 * on that id alone.
 */
package com.linecorp.linecast.apiclient.p7model;

import java.io.Serializable;

public final class ProgramIdRequest implements Serializable {

    /**
     * With a fixed serialVersionUID, changing the fields can break reading requests that were
     * serialized earlier.
     */
    private static final long serialVersionUID = 4907220130319284610L;

    private final String programId;

    public ProgramIdRequest(final String programId) {
        this.programId = programId;
    }

    public final String getProgramId() {
        return programId;
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof ProgramIdRequest)) {
            return false;
        }
        final ProgramIdRequest other = (ProgramIdRequest) o;
        final Object this$programId = this.getProgramId();
        final Object other$programId = other.getProgramId();
        // Two null ids are equal to each other; otherwise String.equals decides.
        if (this$programId == null ? other$programId != null : !this$programId.equals(other$programId)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $programId = this.getProgramId();
        // The hash is 59 plus the id's hash, or exactly 59 when the id is null.
        result = result * PRIME + ($programId == null ? 0 : $programId.hashCode());
        return result;
    }

    @Override
    public final String toString() {
        return "ProgramIdRequest(programId=" + this.getProgramId() + ")";
    }
}
