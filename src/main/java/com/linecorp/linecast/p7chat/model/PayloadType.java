/*
 * Maps each chat payload kind to the string used for it in JSON, through Gson's @SerializedName
 * where one is given. Several wire names differ from the constant names, such as "guideMessage"
 * for GUIDE and "warn" for WARNING. Deserializing payload data therefore depends on these exact
 * strings.
 */
package com.linecorp.linecast.p7chat.model;

import com.google.gson.annotations.SerializedName;

public enum PayloadType {

    @SerializedName(value = "systemMessage") SYSTEM_MESSAGE,
    @SerializedName(value = "message") MESSAGE,
    @SerializedName(value = "bulk") BULK,
    @SerializedName(value = "ownerMessage") OWNER_MESSAGE,
    @SerializedName(value = "roomEnter") ROOM_ENTER,
    @SerializedName(value = "gift") GIFT,
    @SerializedName(value = "giftMessage") GIFT_MESSAGE,
    @SerializedName(value = "love") LOVE,
    @SerializedName(value = "followStart") FOLLOW_START,
    @SerializedName(value = "socialShare") SOCIAL_SHARE,
    @SerializedName(value = "screenCapture") SCREEN_CAPTURE,
    @SerializedName(value = "guideMessage") GUIDE,
    @SerializedName(value = "informationMessage") INFORMATION,
    @SerializedName(value = "warn") WARNING,
    @SerializedName(value = "syncProfile") SYNC_PROFILE,
    @SerializedName(value = "clientDef_unSupportedMessage") UNSUPPORTED_MESSAGE,
    applyGuestStreamInvitation,
    sendGuestStreamInvitation,
    acceptGuestStreamInvitation,
    rejectGuestStreamInvitation,
    cancelGuestStreamInvitation,
    startGuestStream,
    resumeGuestStream,
    endGuestStream,
    startMasterGuestStream,
    kickoutStream,
    createPoll,
    deletePoll,
    closePoll,
    streamerRankingEventResult,
    topOneActiveUser,
    pledgeInformation,
    createDecoration,
    updateDecoration,
    deleteDecoration,
    assignStreamAdminBroadcast,
    removeStreamAdmin,
    streamAdminBlockUser,
    streamAdminUnBlockUser,
    premiumGiftMessage,
    voiceEffect,
    entrance,
    VIPUserActivity,
    VIPUserList

}
