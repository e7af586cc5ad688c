/*
 * Holds a list of streamer IDs; the list and each entry may be null.
 */
package com.linecorp.linecast.apiclient.p7model

data class StreamerIdList(val streamerIds: List<String?>?)
