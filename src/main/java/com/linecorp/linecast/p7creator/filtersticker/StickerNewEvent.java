/*
 * Carries no data: every StickerNewEvent equals every other and all of them hash to 1, so any two
 * instances are interchangeable in comparisons and as keys.
 */
package com.linecorp.linecast.p7creator.filtersticker;

public final class StickerNewEvent {
    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof StickerNewEvent)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return 1;
    }

    @Override
    public final String toString() {
        return "StickerNewEvent()";
    }
}
