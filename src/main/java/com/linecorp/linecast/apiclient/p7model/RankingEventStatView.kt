/*
 * Gives one event's rank for display, with a rank label and a title chosen by locale.
 */
package com.linecorp.linecast.apiclient.p7model

import java.io.Serializable

data class RankingEventStatView(
        val eventId: Long,
        val rankPosition: Int,
        val rankScore: Int,
        val title: String?,
        val eventTitle: LocalTitle?
): Serializable {
    companion object {
        private const val serialVersionUID = -7587860163773106097L
    }

    val rankPositionText: String
        get() {
            // For example, 0 shows "-", 31 shows "30+" and 7 shows "7".
            return when {
                rankPosition == 0 -> "-"
                rankPosition > 30 -> "30+"
                else -> "$rankPosition"
            }
        }

    /**
     * Reads eventTitle rather than title, and gives null when eventTitle is null.
     */
    fun getTitle(isAr: Boolean) = when {
        isAr -> eventTitle?.ar
        else -> eventTitle?.defaultText
    }
}
