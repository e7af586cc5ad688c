/*
 * Immutable value holding an item count and nullable item, stream and multi-audio ids.
 */
package com.linecorp.linecast.apiclient.p7model

data class SendGiftRequest(val itemAmount: Int,
                           val itemId: String?,
                           val streamId: String?,
                           val multiAudioId: String?)
