/*
 * Serializable poll snapshot: question, template type, nullable options, selected index and
 * creation time.
 */
package com.linecorp.linecast.p7chat.model.data

import java.io.Serializable

class PollInfoView(
        val pollId: Long,
        val templateType: String?,
        val question: String?,
        val selectedIndex: Long?,
        val options: List<PollOptionView>?,
        val createdTime: Long
) : Serializable {
}
