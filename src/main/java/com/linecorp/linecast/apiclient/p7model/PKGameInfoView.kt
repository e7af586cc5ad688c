/*
 * Serializable snapshot of one PK game: id, status, points, server timing, round number, random
 * box and applied item.
 */
package com.linecorp.linecast.apiclient.p7model

import java.io.Serializable

data class PKGameInfoView(
        val pkGameId: String?,
        val status: Status?,
        val pkPoint: PKPointView?,
        val pkTimeInfo: ServerTime?,
        val roundNo: Int,
        val pkRandomBoxProp: PKRandomBoxProp?,
        val appliedPKGameItem: AppliedPKGameItemView?
) : Serializable {
    companion object {
        const val serialVersionUID: Long = 3838036701092063097
    }

    /**
     * Four states are declared; the status field itself may be null.
     */
    enum class Status {
        CREATED,
        FINISHED,
        READY_TO_FINISH,
        FINISHING
    }
}
