/*
 * Carries one nullable channel id and, unlike its neighbours, is not Serializable.
 */
package com.linecorp.linecast.apiclient.p7model

data class ChannelIdRequest(val channelId: String?)
