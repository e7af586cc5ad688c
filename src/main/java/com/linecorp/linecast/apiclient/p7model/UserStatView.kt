/*
 * Groups a user's streamer summary, coin and ruby balances, and archived count.
 */
package com.linecorp.linecast.apiclient.p7model

data class UserStatView constructor(
        val streamer: StreamerTinyView?,
        val coinBalance: BillingBalance?,
        val rubyBalance: MyRubyBalance?,
        val archivedCount: Int)
