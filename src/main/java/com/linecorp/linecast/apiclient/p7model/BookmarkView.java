/*
 * Immutable serializable range from a start to an end position, with checks that test a position
 * or another range against it.
 */
package com.linecorp.linecast.apiclient.p7model;

import androidx.annotation.NonNull;

import java.io.Serializable;

import lombok.Value;

@Value
public class BookmarkView implements Serializable,Comparable<BookmarkView> {
	private static final long serialVersionUID = 6351977884403478936L;
	private final long startPosition;
    private final long endPosition;

    /**
     * Length as end minus start: start 5 and end 12 give 7.
     */
    public long getDuration() {
        return this.endPosition - this.startPosition;
    }
    /**
     * Inclusive at both ends, so for 5..12 both 5 and 12 are contained.
     */
    public boolean contains(long position) {
        return this.startPosition <= position && position <= this.endPosition;
    }

    /**
     * True only strictly before the start; the start itself gives false.
     */
    public boolean isBeforePositionThanBookmark(long position) {
        return position < this.startPosition;
    }

    /**
     * Overlap is inclusive, so 0..10 and 10..20 intersect because they share 10.
     */
    public boolean intersect(BookmarkView other) {
        return this.contains(other.startPosition)
                || this.contains(other.endPosition)
                || other.contains(this.startPosition)
                || other.contains(this.endPosition);
    }

    /** Orders bookmarks by start position. */
    @Override
    public int compareTo(@NonNull BookmarkView other) {
        int thisPosition = ((int) this.startPosition);
        int thatPosition = ((int) other.startPosition);
        return thisPosition < thatPosition ? -1 : (thisPosition == thatPosition ? 0 : 1);
    }
}
