/*
 * Carries the settings for registering an on-air stream as an immutable, serializable value, with
 * cover image details held in a nested class. Every property except archiving is nullable, so
 * callers may leave the rest unset.
 */
package com.linecorp.linecast.apiclient.p7model

import com.linecorp.linecast.apiclient.p7model.enums.AccessPolicy
import com.linecorp.linecast.apiclient.p7model.enums.LiveMode
import com.linecorp.linecast.apiclient.p7model.enums.MultiAudioBackgroundType
import com.linecorp.linecast.apiclient.p7model.enums.MultiAudioSeatType

import java.io.Serializable

data class OnAirRegisterRequest(
        val streamerId: String?,
        val title: String?,
        val coverImageInfo: CoverImageInfo?,
        val categoryId: Long?,
        val accessPolicy: AccessPolicy?,
        val archiving: Boolean,
        val yukiVersion: String?,
        val pledgeId: Long?,
        val liveMode: LiveMode?,
        val backgroundType: MultiAudioBackgroundType?,
        val seatType: MultiAudioSeatType?) : Serializable {

    companion object {
        private val serialVersionUID = -5566584669440394705L
    }

    /**
     * This is a plain class, not a data class, so equals compares identity and toString omits the
     * four strings.
     */
    class CoverImageInfo(
            val svc: String?,
            val sid: String?,
            val oid: String?,
            val hash: String?) : Serializable {

        companion object {
            private val serialVersionUID = 2259374373716745311L
        }

    }

}
