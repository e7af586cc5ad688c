/*
 * Non-null win, lose and draw counts of a user's PK record.
 */
package com.linecorp.linecast.apiclient.p7model

data class UserPKScoreView(
        val drawCount: Int,
        val loseCount: Int,
        val winCount: Int
)
