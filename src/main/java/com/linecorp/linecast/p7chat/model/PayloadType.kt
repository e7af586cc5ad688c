package com.linecorp.linecast.p7chat.model

import com.google.gson.a.c_2

enum class PayloadType {
    /**
     * Each annotated constant is matched against its lower-camel wire name, such as
     * "systemMessage", not the constant name.
     */
    @c_2(a = "systemMessage")
    SYSTEM_MESSAGE,

    @c_2(a = "message")
    MESSAGE,

    @c_2(a = "bulk")
    BULK,

    @c_2(a = "ownerMessage")
    OWNER_MESSAGE,

    @c_2(a = "roomEnter")
    ROOM_ENTER,

    @c_2(a = "gift")
    GIFT,

    @c_2(a = "giftMessage")
    GIFT_MESSAGE,

    @c_2(a = "love")
    LOVE,

    @c_2(a = "followStart")
    FOLLOW_START,

    @c_2(a = "socialShare")
    SOCIAL_SHARE,

    @c_2(a = "screenCapture")
    SCREEN_CAPTURE,

    @c_2(a = "guideMessage")
    GUIDE,

    @c_2(a = "informationMessage")
    INFORMATION,

    @c_2(a = "warn")
    WARNING,

    @c_2(a = "syncProfile")
    SYNC_PROFILE,

    /**
     * Name prefixed "clientDef_", a type defined on the client side for messages it cannot handle.
     */
    @c_2(a = "clientDef_unSupportedMessage")
    UNSUPPORTED_MESSAGE,
    /**
     * Constants from here on carry no annotation, so their wire names must match the constant
     * names exactly, case included; renaming one changes what it matches.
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

    FollowGuideChat,
    GuestCallGuideChat,
    GiftGuideChat,
    PkGuideChat;

}
