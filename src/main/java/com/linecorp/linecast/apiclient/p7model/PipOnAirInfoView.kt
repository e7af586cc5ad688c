/*
 * Serializable holder of a stream id, slot infos and a reassignable pkMatchId.
 */
package com.linecorp.linecast.apiclient.p7model

import java.io.Serializable

data class PipOnAirInfoView(val streamId: String?,
                            var pkMatchId: String?,
                            val slotInfos: List<SlotInfoView>?) : Serializable {
    companion object {
        /**
         * A fixed value lets instances stay readable by Java serialization after compatible class
         * changes.
         */
        private const val serialVersionUID: Long = -3617567431719380775L
    }
}
