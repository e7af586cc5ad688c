/*
 * Carries a single streamer ID, which may be null.
 */
package com.linecorp.linecast.apiclient.p7model

data class StreamerIdRequest(val streamerId: String?)
