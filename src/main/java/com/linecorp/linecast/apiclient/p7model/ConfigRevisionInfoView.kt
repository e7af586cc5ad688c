/*
 * Holds ten nullable revision strings, one per config area; unlike the other views here, it is not
 * Serializable.
 */
package com.linecorp.linecast.apiclient.p7model

data class ConfigRevisionInfoView(
        val giftRevision: String?,
        val onairConfigRevision: String?,
        val userBlockRevision: String?,
        val userDataRevision: String?,
        val miscConfigRevision: String?,
        val decorationRevision: String?,
        val resourceRevision: String?,
        val subjectRevision: String?,
        val redDotRevision: String?,
        val noticeRevision: String?
)
