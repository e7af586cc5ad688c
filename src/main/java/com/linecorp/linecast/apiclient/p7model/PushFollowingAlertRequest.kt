/*
 * Pairs a streamer id with a boolean setting; this class is not Serializable.
 */
package com.linecorp.linecast.apiclient.p7model

data class PushFollowingAlertRequest(
    val streamerId: String?,
    val setting: Boolean)
