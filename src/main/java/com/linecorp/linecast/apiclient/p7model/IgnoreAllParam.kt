/*
 * Wraps a single nullable type string used as a parameter.
 */
package com.linecorp.linecast.apiclient.p7model

data class IgnoreAllParam(
        val type: String?
)
