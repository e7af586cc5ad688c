/*
 * Pairs a program's title and id, either possibly null, as a Java-serializable value.
 */
package com.linecorp.linecast.apiclient.p7model

import java.io.Serializable

data class OnAirProgramPropView(val programTitle: String?,
                                val programId: String?) : Serializable {
    companion object {
        private const val serialVersionUID = -8063338281983336751L
    }
}
