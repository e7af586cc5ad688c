/*
 * Holds only retryPeriodSec, a non-nullable Int with no default value.
 */
package com.linecorp.linecast.apiclient.p7model

data class AppLogResult(
    val retryPeriodSec: Int
)
