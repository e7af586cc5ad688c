/*
 * Describes one decoration resource: its type, default title and style, assets and update time.
 */
package com.linecorp.linecast.apiclient.p7model

data class DecorationResourceInfoView(
        val resourceId: String?,
        val type: String?,
        val defaultTitle: String?,
        val defaultStyle: String?,
        val assets: DecorationAssets?,
        val updateTime: Long)
