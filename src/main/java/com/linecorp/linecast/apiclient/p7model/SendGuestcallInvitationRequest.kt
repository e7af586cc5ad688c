/*
 * Immutable value of four nullable strings: target user id, stream id, yukiVersion and viewMode;
 * data-class equality compares all four.
 */
package com.linecorp.linecast.apiclient.p7model

data class SendGuestcallInvitationRequest(val targetUserId: String?,
                                          val streamId: String?,
                                          val yukiVersion: String?,
                                          val viewMode: String?)
