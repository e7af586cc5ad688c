/*
 * Reports an integer invitation count alongside an optional list of failed entries.
 */
package com.linecorp.linecast.apiclient.p7model

data class InvitationResultView(
    val failList: List<String>?,
    val invitationCount: Int
)
