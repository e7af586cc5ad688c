/*
 * Immutable holder of one integer user id, with data-class equality and copy.
 */
package com.linecorp.linecast.apiclient.p7model

data class TestDeleteAccountRequest(
    val userId: Int
)
