/*
 * Bookmarked span between two positions, with inclusive containment, overlap tests and ordering by
 * start.
 */
package com.linecorp.linecast.apiclient.p7model

import java.io.Serializable

data class BookmarkView(val startPosition: Long,
                        val endPosition: Long) : Serializable, Comparable<BookmarkView> {

    fun getDuration(): Long = endPosition - startPosition

    /**
     * Both bounds are inclusive, so a bookmark spanning 10..20 contains both 10 and 20.
     */
    operator fun contains(position: Long): Boolean {
        return startPosition <= position && endPosition >= position
    }

    fun isBeforePositionThanBookmark(position: Long): Boolean {
        return position < startPosition
    }

    /**
     * Testing the endpoints in both directions catches partial overlap and full nesting, and
     * touching spans such as 10..20 and 20..30 count as intersecting.
     */
    infix fun intersect(other: BookmarkView): Boolean {
        return contains(other.startPosition) || contains(other.endPosition)
                || other.contains(startPosition) || other.contains(endPosition)
    }

    /**
     * End positions are ignored, so bookmarks sharing a start compare as 0 even when equals
     * differs.
     */
    override fun compareTo(other: BookmarkView): Int {
        val position = startPosition.toInt()
        val otherPosition = other.startPosition.toInt()

        return when {
            position < otherPosition -> -1
            position == otherPosition -> 0
            else -> 1
        }
    }

    companion object {
        private const val serialVersionUID = 6351977884403478936L
    }
}
