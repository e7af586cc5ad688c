/*
 * Pairs a required duration with an optional reward type, serializable with data-class equality
 * and copying.
 */
package com.linecorp.linecast.apiclient.p7model

import com.linecorp.linecast.apiclient.p7model.enums.PKRewardType
import java.io.Serializable

data class PKProp(val duration: Long, val pkRewardType: PKRewardType?): Serializable {
    companion object {
        private const val serialVersionUID = 683746268614209219L
    }
}
