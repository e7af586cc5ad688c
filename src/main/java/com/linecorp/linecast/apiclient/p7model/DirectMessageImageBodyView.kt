/*
 * Received image body with URL, optional width, height and a Base64 thumbnail string; it sets
 * type, not messageType, defaulting to "IMAGE".
 */
package com.linecorp.linecast.apiclient.p7model

data class DirectMessageImageBodyView(
        val imageUrl: String?,
        val imageWidth: Int?,
        val imageHeight: Int?,
        val thumbnailBASE64: String?,
        override val type: String? = "IMAGE"): IDirectMessageBodyView
