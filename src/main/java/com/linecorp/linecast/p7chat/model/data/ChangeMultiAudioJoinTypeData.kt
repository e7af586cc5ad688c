/*
 * Carries a new multi audio join type and an optional send time; joinType is a var, so holders can
 * reassign it after construction.
 */
package com.linecorp.linecast.p7chat.model.data

import com.linecorp.linecast.apiclient.p7model.MultiAudioInfoView
import java.io.Serializable

class ChangeMultiAudioJoinTypeData(
        var joinType: MultiAudioInfoView.JoinType, val sentAt: Long?) : Serializable {
    companion object {
        private val serialVersionUID = 5609461918112272036L
    }
}
