/*
 * Keeps a private SnsType and count, and nests a three-value mode enum.
 */
package com.linecorp.linecast.events

import com.linecorp.linecast.apiclient.p7model.enums.SnsType

class SnsSetting(private val snsType: SnsType?, private val count: Int) {
    enum class SnsMode {
        FIRST,
        SECOND,
        THIRD
    }
}
