/*
 * Wraps the possibly null list of ongoing pledges, each a serializable PledgeInfoView.
 */
package com.linecorp.linecast.apiclient.p7model

import java.io.Serializable

data class PledgeOngoingListView(val pledgeList: List<PledgeInfoView>?) : Serializable {
    companion object {
        private const val serialVersionUID = -6811457974515145121L
    }
}
