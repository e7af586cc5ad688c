/*
 * Names a message by friend user ID and chatSn; either field may be null.
 */
package com.linecorp.linecast.apiclient.p7model

data class DirectMessageDeleteParam(
        val friendUserId: String?,
        val chatSn: Int?)
