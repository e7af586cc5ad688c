/*
 * Unlike SendGiftRequest it has no amount but adds a nullable message; all four fields are
 * nullable.
 */
package com.linecorp.linecast.apiclient.p7model

data class SendPremiumGiftRequest(val itemId: String?,
                                  val streamId: String?,
                                  val message: String?,
                                  val multiAudioId: String?)
