/*
 * Wraps one nullable program status as a Serializable value.
 */
package com.linecorp.linecast.apiclient.p7model

import com.linecorp.linecast.apiclient.p7model.enums.ProgramStatus

import java.io.Serializable

data class ChannelProgramStatusView(val programStatus: ProgramStatus?) : Serializable {
    companion object {
        /**
         * Changing this breaks reading previously serialized instances.
         */
        private const val serialVersionUID = -6381274743022787318L
    }
}
