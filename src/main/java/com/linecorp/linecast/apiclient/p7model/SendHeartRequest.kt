/*
 * Immutable value pairing nullable stream and program ids with a nullable list of Long timestamps.
 */
package com.linecorp.linecast.apiclient.p7model

data class SendHeartRequest(val streamId: String?, val programId: String?, val timestamps: List<Long>?)
