package com.linecorp.linecast.apiclient.p7model

data class SendFlyingMessageRequest(val streamId: String?,
                                    val message: String?,
                                    val useInventoryItem: Boolean,
                                    var mentionUsers: List<MentionUser>?)
