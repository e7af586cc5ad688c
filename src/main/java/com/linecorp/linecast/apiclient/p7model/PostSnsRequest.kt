/*
 * Request to post a message for a stream to a list of SNS targets, all fields nullable.
 */
package com.linecorp.linecast.apiclient.p7model

import com.linecorp.linecast.apiclient.p7model.enums.SnsType

data class PostSnsRequest(
    val streamId: String?,
    val message: String?,
    val sns: List<SnsType>?,
)
