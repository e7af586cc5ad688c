package com.linecorp.linecast.apiclient.p7model

interface IChannelView {
    /**
     * The channel's identifier; like the banner and program fields, it may be null.
     */
    val channelId: String?
    val name: String?
    val description: String?
    val profileImageUrl: String?
    val smallBannerImageUrl: String?
    val bigBannerImageUrl: String?
    val onAirProgramProp: OnAirProgramPropView?
    val followerCount: Long
    /**
     * When true, applyUrl is expected to hold where applications go, though both are independent
     * here.
     */
    val enableToApply: Boolean
    val applyUrl: String?
}
