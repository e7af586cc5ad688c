/*
 * Holds one poll with its question, options, selected index and creation time; unlike the others
 * here, it is not Serializable.
 */
package com.linecorp.linecast.apiclient.p7model

data class PollInfoView(
        val pollId: Long,
        val templateType: String?,
        val question: String?,
        val selectedIndex: Long?,
        val options: List<PollOptionView>?,
        val createdTime: Long
)
