/*
 * Holds a nullable list of strings for invitations, which may be absent.
 */
package com.linecorp.linecast.apiclient.p7model

data class InvitationListView(
    val invitationList: List<String>?
)
