/*
 * Result of one SNS post, with its success flag and type; Java callers read the flag through
 * isResult().
 */
package com.linecorp.linecast.apiclient.p7model

import com.linecorp.linecast.apiclient.p7model.enums.SnsType

data class PostSnsResultView(
    @get:JvmName("isResult")
    val result: Boolean,
    val type: SnsType?
)
