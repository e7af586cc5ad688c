/*
 * Immutable value holding an action, a label and an optional numeric value, any of which may be
 * null. equals and hashCode both cover all three fields, so equal instances hash alike and can be
 * used as keys or compared for duplicates.
 */
package com.linecorp.linecast.p7creator.gaevent;

public final class RecorderGaEvent {
    public final String action;
    public final String label;
    public final Long value;

    public RecorderGaEvent(String action, String label, Long value) {
        this.action = action;
        this.label = label;
        this.value = value;
    }

    @Override
    public final boolean equals(Object object) {
        if (object == this)
            return true;
        if (!(object instanceof RecorderGaEvent))
            return false;
        RecorderGaEvent other = (RecorderGaEvent) object;
        // Each field follows the same rule: two nulls match, a single null does not, and otherwise
        // equals decides.
        if (this.action == null ? other.action != null : !this.action.equals(other.action))
            return false;
        if (this.label == null ? other.label != null : !this.label.equals(other.label))
            return false;
        if (this.value == null ? other.value != null : !this.value.equals(other.value))
            return false;
        return true;
    }

    @Override
    public final int hashCode() {
        // The hash mixes the fields with multiplier 59, with nulls counting as 0. With all three
        // null it is ((0 + 59) * 59 + 0) * 59 + 0 = 205379.
        int actionHash = this.action == null ? 0 : this.action.hashCode();
        return ((actionHash + 59) * 59 + (this.label == null ? 0 : this.label.hashCode())) * 59 + (this.value == null ? 0 : this.value.hashCode());
    }

    @Override
    public final String toString() {
        return "SendRecorderGaEvent(action=" + this.action + ", Label=" + this.label + ", value=" + this.value + ")";
    }
}
