/*
 * Request body that identifies a single poll by its numeric id.
 */
package com.linecorp.linecast.apiclient.p7model

data class PollIdRequest(val pollId: Long)
