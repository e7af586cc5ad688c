package com.linecorp.linecast.p7chat.model

import com.google.gson.annotations.SerializedName

enum class PayloadType {
    @SerializedName("systemMessage")
    SYSTEM_MESSAGE,

    @SerializedName("message")
    MESSAGE,

    @SerializedName("bulk")
    BULK,

    @SerializedName("ownerMessage")
    OWNER_MESSAGE,

    @SerializedName("roomEnter")
    ROOM_ENTER,

    @SerializedName("gift")
    GIFT,

    @SerializedName("giftMessage")
    GIFT_MESSAGE,

    @SerializedName("love")
    LOVE,

    @SerializedName("followStart")
    FOLLOW_START,

    @SerializedName("socialShare")
    SOCIAL_SHARE,

    @SerializedName("screenCapture")
    SCREEN_CAPTURE,

    @SerializedName("guideMessage")
    GUIDE,

    @SerializedName("informationMessage")
    INFORMATION,

    @SerializedName("warn")
    WARNING,

    @SerializedName("syncProfile")
    SYNC_PROFILE,

    @SerializedName("clientDef_unSupportedMessage")
    UNSUPPORTED_MESSAGE,
    /**
     * Constants from here on have no annotation, so the JSON must spell them exactly as written,
     * in lower camel case.
     */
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

    /**
     * Poll, ranking and decoration events use their own constant names on the wire.
     */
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
    /**
     * Mixed casing, as here, is kept as is in JSON, because the constant name is the serialized
     * name.
     */
    VIPUserActivity,
    VIPUserList,

    applyPKInvitation,
    sendPKInvitation,
    sendPKGameInvitation,
    acceptPKInvitation,
    rejectPKInvitation,
    cancelPKInvitation,

    startPKGame,
    restartPKGame,
    updatePKGamePoint,
    endPKGame,
    endPKMatch,

    applyPKGameItem,
    pkClientInformation,

    purchasePKGameItemFailure,

    sendMultiAudioInvitation,
    cancelMultiAudioInvitation,
    rejectMultiAudioInvitation,
    joinMultiAudio,
    leaveMultiAudio,
    kickoutMultiAudio,

    changeMultiAudioJoinType,
    changeMultiAudioSlotMode,
    changeMultiAudioTalkType,

    createDebatePoll,
    closeDebatePoll,
    submitDebatePoll,

    changeBestSpeaker,

    userGemMembership,

    /**
     * The semicolon ends the constant list; the enum declares no members after it.
     */
    FollowGuideChat,
    GuestCallGuideChat,
    GiftGuideChat,
    PkGuideChat;

}
