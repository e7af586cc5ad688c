/*
 * Enum of four live modes, declared Serializable, including an explicit NULL constant.
 */
package com.linecorp.linecast.apiclient.p7model.enums

import java.io.Serializable

enum class LiveMode : Serializable {
    AUDIO, VIDEO, NULL, MULTI_AUDIO
}
