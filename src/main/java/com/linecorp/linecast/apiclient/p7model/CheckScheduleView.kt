/*
 * Serializable channel snapshot that fills the IChannelView properties and adds program schedule
 * and streaming URL info. On the JVM the getter for enableToApply is named isEnableToApply.
 */
package com.linecorp.linecast.apiclient.p7model

import java.io.Serializable

data class CheckScheduleView(
    override val channelId: String?,
    override val name: String?,
    override val description: String?,
    override val profileImageUrl: String?,
    override val bigBannerImageUrl: String?,
    override val smallBannerImageUrl: String?,
    @Suppress("INAPPLICABLE_JVM_NAME")
    @get:JvmName("isEnableToApply")
    override val enableToApply: Boolean,
    override val followerCount: Long,
    override val applyUrl: String?,
    override val onAirProgramProp: OnAirProgramPropView?,
    val programSchedule: ProgramScheduleView?,
    val streamingUrlInfo: StreamingUrlInfo?
) : IChannelView, Serializable {

    companion object {
        /**
         * A fixed version id keeps serialized instances readable while the class's fields stay
         * compatible.
         */
        private val serialVersionUID = -1501143084554607714L
    }
}
