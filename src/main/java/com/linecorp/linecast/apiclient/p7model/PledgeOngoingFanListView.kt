/*
 * Pairs the viewer's own contribution with a possibly null, paginated list of fan entries.
 */
package com.linecorp.linecast.apiclient.p7model

import java.io.Serializable

data class PledgeOngoingFanListView(
        val myContribution: Int,
        val fanList: PaginationContainer<PledgeFanInfoView>?
) : Serializable {
    companion object {
        private const val serialVersionUID = 7057021525696813526L
    }
}
