/*
 * Pairs a channel with its streaming URL info; both may be null.
 */
package com.linecorp.linecast.apiclient.p7model

import java.io.Serializable

data class ChannelStreamOnAirView(val channel: ChannelView?, val urlInfo: StreamingUrlInfo?) : Serializable
