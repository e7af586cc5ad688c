/*
 * Holds one decoration's fields; title and style can be reassigned after construction.
 */
package com.linecorp.linecast.apiclient.p7model

data class DecorationInfoView(
        val decorationId: Long,
        val decorationResourceId: String?,
        var title: String?,
        val type: String?,
        var style: DecorationStyleView?,
        val createdTime: Long) {

    /**
     * Shallow copy: the clone shares the same style object as the original.
     */
    fun clone(): DecorationInfoView {
        return copy()
    }
}
