/*
 * Value holder for three non-null Int amounts; as a data class, its equality depends on all three.
 */
package com.linecorp.linecast.apiclient.p7model

data class MyRubyBalance(
        val current: Int,
        val cashOut: Int,
        val accumulatedTotal: Int
)
