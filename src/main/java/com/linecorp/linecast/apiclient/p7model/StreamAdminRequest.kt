/*
 * Request pairing a nullable stream id with a nullable user id.
 */
package com.linecorp.linecast.apiclient.p7model

data class StreamAdminRequest(val streamId: String?,
                              val userId: String?)
