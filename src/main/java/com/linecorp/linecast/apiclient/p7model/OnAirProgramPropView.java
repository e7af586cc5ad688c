/*
 * Carries a program id and title as a mutable bean that is filled through setters rather than a
 * constructor, so both fields stay null until they are set. Equality and hashing use the title
 * first and then the id, and canEqual lets a subclass decline equality with this class.
 */
package com.linecorp.linecast.apiclient.p7model;

import java.io.Serializable;

public class OnAirProgramPropView implements Serializable {
    private static final long serialVersionUID = -2024802783498426931L;

    private String programId;
    private String programTitle;

    public void setProgramId(String programId) {
        this.programId = programId;
    }

    public void setProgramTitle(String programTitle) {
        this.programTitle = programTitle;
    }

    @Override
    public String toString() {
        return "OnAirProgramPropView(programTitle=" + this.getProgramTitle() + ", programId=" + this.getProgramId() + ")";
    }

    /**
     * equals asks the other object whether it accepts this one. A subclass that overrides canEqual
     * to demand its own type therefore keeps equals symmetric in both directions.
     */
    protected boolean canEqual(Object other) {
        return other instanceof OnAirProgramPropView;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof OnAirProgramPropView)) return false;
        final OnAirProgramPropView other = (OnAirProgramPropView) o;
        if (!other.canEqual((Object) this)) return false;
        final Object this$programTitle = this.getProgramTitle();
        final Object other$programTitle = other.getProgramTitle();
        if (this$programTitle == null ? other$programTitle != null : !this$programTitle.equals(other$programTitle))
            return false;
        final Object this$programId = this.getProgramId();
        final Object other$programId = other.getProgramId();
        if (this$programId == null ? other$programId != null : !this$programId.equals(other$programId)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Reads the current field values, so calling either setter changes the hash. With both
        // fields null the steps give 1*59+0 = 59, then 59*59+0 = 3481.
        final int PRIME = 59;
        int result = 1;
        final Object $programTitle = this.getProgramTitle();
        result = result * PRIME + ($programTitle == null ? 0 : $programTitle.hashCode());
        final Object $programId = this.getProgramId();
        result = result * PRIME + ($programId == null ? 0 : $programId.hashCode());
        return result;
    }

    public String getProgramTitle() {
        return this.programTitle;
    }

    public String getProgramId() {
        return this.programId;
    }
}
