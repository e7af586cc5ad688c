/*
 * Wraps a list of ProgramScheduleFollowingView entries; callers must handle both a null and an
 * empty list.
 */
package com.linecorp.linecast.apiclient.p7model

import java.io.Serializable

data class ProgramScheduleFollowingListView(val scheduleFollowingList: List<ProgramScheduleFollowingView>?) : Serializable {
    companion object {
        private const val serialVersionUID = -3556399885388494172L
    }
}
