package com.linecorp.linecast.apiclient.p7model

data class SendFlyingMessageRequest(val streamId: String?,
                                    val message: String?,
                                    val useInventoryItem: Boolean = false,
                                    var mentionUsers: List<MentionUser>?,
                                    // Whether the flying message is also shown on the stream itself.
                                    val streamNotification: Boolean = false)
