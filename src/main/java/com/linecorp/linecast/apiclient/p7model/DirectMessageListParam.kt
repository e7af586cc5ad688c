/*
 * Query for direct messages with one friend, starting at chatSn and capped by limit.
 */
package com.linecorp.linecast.apiclient.p7model

data class DirectMessageListParam(
        val friendUserId: String?,
        val chatSn: Int?,
        val limit: Int?,
        val direction: String?,
        val includeSelfMessage: Boolean?,
        val includeDetail: Boolean?) {
    /**
     * String values for direction; the field is a plain String?, so nothing limits it to these
     * two.
     */
    companion object {
        const val PREVIOUS = "PREVIOUS"
        const val NEXT = "NEXT"
    }
}
