/*
 * Carries the pixel size of an image to send, with an optional ObsInfo; messageType defaults to
 * "IMAGE".
 */
package com.linecorp.linecast.apiclient.p7model

data class DirectMessageCreateImageBodyView(
        val imageWidth: Int,
        val imageHeight: Int,
        val obsInfo: ObsInfo?,
        override val messageType: String? = "IMAGE"): IDirectMessageCreateBodyView
