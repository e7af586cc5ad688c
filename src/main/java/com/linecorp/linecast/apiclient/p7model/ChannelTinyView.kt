/*
 * Small Serializable channel summary of id, cover image URL, description and name, each nullable.
 */
package com.linecorp.linecast.apiclient.p7model

import java.io.Serializable

data class ChannelTinyView(
    val channelId: String?,
    val coverImageUrl: String?,
    val description: String?,
    val name: String?) : Serializable {

    companion object {
        private const val serialVersionUID = 5234937043247421798L
    }
}
