/*
 * Generic holder of a nullable item list and a nullable next string.
 */
package com.linecorp.linecast.apiclient.p7model

data class PaginationContainer<T>(
    val next: String?,
    val data: List<T>?
)
