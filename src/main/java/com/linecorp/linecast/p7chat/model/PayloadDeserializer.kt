/*
 * Turns one JSON chat payload into a Payload. It maps the type field to a PayloadType constant,
 * decodes the data field into the data class tied to that constant and pairs the two. Types that
 * map to no constant, and constants with no branch here, both come out as UNSUPPORTED_MESSAGE
 * payloads holding the original type string, the whole JSON text and an optional fallback-ignore
 * flag. All decoding goes through the JsonDeserializationContext, so adapters registered on the
 * same Gson instance apply to the type and to each data class. The class has no fields, so nothing
 * carries over between calls.
 */
package com.linecorp.linecast.p7chat.model

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.linecorp.linecast.p7chat.model.data.AcceptGuestStreamInvitationData
import com.linecorp.linecast.p7chat.model.data.AcceptPKInvitationData
import com.linecorp.linecast.p7chat.model.data.AdminAppointmentData
import com.linecorp.linecast.p7chat.model.data.AdminBlockInfoData
import com.linecorp.linecast.p7chat.model.data.AdminUnblockInfoData
import com.linecorp.linecast.p7chat.model.data.ApplyGuestStreamInvitationData
import com.linecorp.linecast.p7chat.model.data.ApplyPKGameItemData
import com.linecorp.linecast.p7chat.model.data.ApplyPKInvitationData
import com.linecorp.linecast.p7chat.model.data.BulkData
import com.linecorp.linecast.p7chat.model.data.CancelGuestStreamInvitationData
import com.linecorp.linecast.p7chat.model.data.CancelMultiAudioInvitationData
import com.linecorp.linecast.p7chat.model.data.CancelPKInvitationData
import com.linecorp.linecast.p7chat.model.data.ChangeBestSpeakerData
import com.linecorp.linecast.p7chat.model.data.ChangeMultiAudioJoinTypeData
import com.linecorp.linecast.p7chat.model.data.ChangeMultiAudioSlotModeData
import com.linecorp.linecast.p7chat.model.data.ChangeMultiAudioTalkTypeData
import com.linecorp.linecast.p7chat.model.data.CloseDebatePollData
import com.linecorp.linecast.p7chat.model.data.CreateDebatePollData
import com.linecorp.linecast.p7chat.model.data.DecorationData
import com.linecorp.linecast.p7chat.model.data.EndGuestStreamData
import com.linecorp.linecast.p7chat.model.data.EndPKGameData
import com.linecorp.linecast.p7chat.model.data.EndPKMatchData
import com.linecorp.linecast.p7chat.model.data.EntranceEffectData
import com.linecorp.linecast.p7chat.model.data.FollowData
import com.linecorp.linecast.p7chat.model.data.GiftData
import com.linecorp.linecast.p7chat.model.data.JoinMultiAudioData
import com.linecorp.linecast.p7chat.model.data.KickoutMultiAudioData
import com.linecorp.linecast.p7chat.model.data.KickoutStreamData
import com.linecorp.linecast.p7chat.model.data.LeaveMultiAudioData
import com.linecorp.linecast.p7chat.model.data.LoveData
import com.linecorp.linecast.p7chat.model.data.MessageData
import com.linecorp.linecast.p7chat.model.data.OwnerMessageData
import com.linecorp.linecast.p7chat.model.data.PollData
import com.linecorp.linecast.p7chat.model.data.PremiumGiftData
import com.linecorp.linecast.p7chat.model.data.PurchasePKGameItemFailureData
import com.linecorp.linecast.p7chat.model.data.ReStartPKGameData
import com.linecorp.linecast.p7chat.model.data.RejectGuestStreamInvitationData
import com.linecorp.linecast.p7chat.model.data.RejectMultiAudioInvitationData
import com.linecorp.linecast.p7chat.model.data.RejectPKInvitationData
import com.linecorp.linecast.p7chat.model.data.ResumeGuestStreamData
import com.linecorp.linecast.p7chat.model.data.RoomEnterData
import com.linecorp.linecast.p7chat.model.data.ScreenCaptureData
import com.linecorp.linecast.p7chat.model.data.SendGuestStreamInvitationData
import com.linecorp.linecast.p7chat.model.data.SendMultiAudioInvitationData
import com.linecorp.linecast.p7chat.model.data.SendPKGameInvitationData
import com.linecorp.linecast.p7chat.model.data.SendPKInvitationData
import com.linecorp.linecast.p7chat.model.data.SocialShareData
import com.linecorp.linecast.p7chat.model.data.StartGuestStreamData
import com.linecorp.linecast.p7chat.model.data.StartMasterGuestStreamData
import com.linecorp.linecast.p7chat.model.data.StartPKGameData
import com.linecorp.linecast.p7chat.model.data.StreamerRankingEventResultMessageData
import com.linecorp.linecast.p7chat.model.data.SubmitDebatePollData
import com.linecorp.linecast.p7chat.model.data.SystemMessageData
import com.linecorp.linecast.p7chat.model.data.UnSupportedMessageData
import com.linecorp.linecast.p7chat.model.data.UpdatePKGamePointData
import com.linecorp.linecast.p7chat.model.data.UserGemMembershipData
import com.linecorp.linecast.p7chat.model.data.VIPUserActivityData
import com.linecorp.linecast.p7chat.model.data.VIPUserListData
import com.linecorp.linecast.p7chat.model.data.VoiceEffectData
import com.linecorp.linecast.p7chat.model.data.WarningData

import java.lang.reflect.Type

/**
 * JSON deserializer to transform from object to [Payload].
 */
class PayloadDeserializer : JsonDeserializer<Payload<*>> {

    /**
     * Gson calls this once it is registered as the adapter for Payload. The type is resolved
     * before the data is touched, because the type decides which class the data is decoded into.
     * The field names come from Payload's name getters, so renaming a field there changes what is
     * read here. For a mapped type that has a branch, the result carries that same constant. Every
     * other outcome either carries UNSUPPORTED_MESSAGE or throws JsonParseException.
     */
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Payload<*> {
        try {
            // Throws IllegalStateException when the payload is a JSON array, primitive or null
            // rather than an object; the catch at the end turns that into a JsonParseException.
            val payloadJsonObject = json.asJsonObject

            // Null when the type field is absent. It stays a raw JsonPrimitive instead of being
            // converted at once, because the unsupported branches copy its text into xlt after the
            // constant lookup.
            val payloadTypeValue = payloadJsonObject.getAsJsonPrimitive(Payload.getPayloadTypeParamName())
            // A null input gives a null result. With Gson's built-in enum handling, a string that
            // names no PayloadType constant also gives null, so a missing type and an unknown type
            // both land in the next check. Only the later xlt step tells them apart.
            val payloadType = context.deserialize<PayloadType>(payloadTypeValue, PayloadType::class.java)

            // This may be null when the data field is absent. context.deserialize then returns
            // null, and the non-null branches below pass null on; the unsupported branches report
            // it as a parse error.
            val payloadDataJsonObject = payloadJsonObject.getAsJsonObject(Payload.getDataParamName())

            // Steps here run in a fixed order: data first, then the flag, then the type text.
            // Worked cases: an unknown type string with a data object returns UNSUPPORTED_MESSAGE
            // whose xlt is that string. An absent type field with a data object fails with Missing
            // payload type. An absent data field fails with Missing payload data whatever the type
            // holds, because that check comes first.
            if (payloadType == null) {
                // The elvis makes absent data a hard failure here, since xlt and raw are written
                // into this object just below and need an instance to hold them.
                val payloadData = context.deserialize<UnSupportedMessageData>(payloadDataJsonObject, UnSupportedMessageData::class.java)
                    ?: throw JsonParseException("Missing payload data")
                // An unsupported message may carry an optional fallback-ignore flag.
                val fallbackIgnore = payloadJsonObject.getAsJsonPrimitive(Payload.getFallbackIgnoreParamName())?.asBoolean
                // xlt keeps the type text exactly as sent, since no constant exists for it. The
                // elvis separates an absent type field, which is an error, from an unknown one,
                // which is kept.
                payloadData.xlt = payloadTypeValue?.asString ?: throw JsonParseException("Missing payload type")
                // raw holds the whole incoming payload, type and data fields included, as
                // re-serialized by Gson's toString, not only the data part.
                payloadData.raw = json.toString()
                // Labelled UNSUPPORTED_MESSAGE because payloadType is null here; fallbackIgnore
                // stays null when the flag field is absent.
                return Payload(PayloadType.UNSUPPORTED_MESSAGE, payloadData, fallbackIgnore)
            }

            // Each branch decodes the data field into one class and pairs it with the incoming
            // constant, so consumers read the constant to know which class they hold. A
            // PayloadType constant with no branch here falls into else and reaches callers as
            // unsupported, not as its own type.
            when (payloadType) {
                PayloadType.MESSAGE -> {
                    val payloadData = context.deserialize<MessageData>(payloadDataJsonObject, MessageData::class.java)
                    // Supported branches pass only the type and the data. The fallback-ignore flag
                    // is read only on the two unsupported paths, so a flag sent with a supported
                    // type is dropped.
                    return Payload(payloadType, payloadData)
                }
                PayloadType.SYSTEM_MESSAGE -> {
                    val payloadData = context.deserialize<SystemMessageData>(payloadDataJsonObject, SystemMessageData::class.java)
                    return Payload(payloadType, payloadData)
                }
                PayloadType.OWNER_MESSAGE -> {
                    val payloadData = context.deserialize<OwnerMessageData>(payloadDataJsonObject, OwnerMessageData::class.java)
                    return Payload(payloadType, payloadData)
                }
                PayloadType.ROOM_ENTER -> {
                    val payloadData = context.deserialize<RoomEnterData>(payloadDataJsonObject, RoomEnterData::class.java)
                    return Payload(payloadType, payloadData)
                }
                PayloadType.BULK -> {
                    val payloadData = context.deserialize<BulkData>(payloadDataJsonObject, BulkData::class.java)
                    return Payload(payloadType, payloadData)
                }
                PayloadType.GIFT -> {
                    val payloadData = context.deserialize<GiftData>(payloadDataJsonObject, GiftData::class.java)
                    // isPlay is set to true after decoding, so it overrides any value the JSON
                    // carried. Only the three gift branches set isPlay here.
                    payloadData.isPlay = true
                    return Payload(payloadType, payloadData)
                }
                PayloadType.GIFT_MESSAGE -> {
                    // GIFT_MESSAGE reuses GiftData and the same isPlay step as GIFT; only the
                    // constant stored in the Payload tells the two apart.
                    val payloadData = context.deserialize<GiftData>(payloadDataJsonObject, GiftData::class.java)
                    payloadData.isPlay = true
                    return Payload(payloadType, payloadData)
                }
                PayloadType.premiumGiftMessage -> {
                    // Premium gifts decode into their own class but get the same forced isPlay
                    // value as plain gifts.
                    val payloadData = context.deserialize<PremiumGiftData>(payloadDataJsonObject, PremiumGiftData::class.java)
                    payloadData.isPlay = true
                    return Payload(payloadType, payloadData)
                }
                PayloadType.LOVE -> {
                    val payloadData = context.deserialize<LoveData>(payloadDataJsonObject, LoveData::class.java)
                    return Payload(payloadType, payloadData)
                }
                PayloadType.FOLLOW_START -> {
                    val payloadData = context.deserialize<FollowData>(payloadDataJsonObject, FollowData::class.java)
                    return Payload(payloadType, payloadData)
                }
                PayloadType.SOCIAL_SHARE -> {
                    val payloadData = context.deserialize<SocialShareData>(payloadDataJsonObject, SocialShareData::class.java)
                    return Payload(payloadType, payloadData)
                }
                PayloadType.SCREEN_CAPTURE -> {
                    val payloadData = context.deserialize<ScreenCaptureData>(payloadDataJsonObject, ScreenCaptureData::class.java)
                    return Payload(payloadType, payloadData)
                }
                PayloadType.WARNING -> {
                    val payloadData = context.deserialize<WarningData>(payloadDataJsonObject, WarningData::class.java)
                    return Payload(payloadType, payloadData)
                }
                PayloadType.applyGuestStreamInvitation -> {
                    // The guest stream invitation steps and the guest stream lifecycle below each
                    // decode into a class of their own, one class per constant.
                    val payloadData = context.deserialize<ApplyGuestStreamInvitationData>(payloadDataJsonObject, ApplyGuestStreamInvitationData::class.java)
                    return Payload(payloadType, payloadData)
                }
                PayloadType.sendGuestStreamInvitation -> {
                    val payloadData = context.deserialize<SendGuestStreamInvitationData>(payloadDataJsonObject, SendGuestStreamInvitationData::class.java)
                    return Payload(payloadType, payloadData)
                }
                PayloadType.acceptGuestStreamInvitation -> {
                    val payloadData = context.deserialize<AcceptGuestStreamInvitationData>(payloadDataJsonObject, AcceptGuestStreamInvitationData::class.java)
                    return Payload(payloadType, payloadData)
                }
                PayloadType.rejectGuestStreamInvitation -> {
                    val payloadData = context.deserialize<RejectGuestStreamInvitationData>(payloadDataJsonObject, RejectGuestStreamInvitationData::class.java)
                    return Payload(payloadType, payloadData)
                }
                PayloadType.cancelGuestStreamInvitation -> {
                    val payloadData = context.deserialize<CancelGuestStreamInvitationData>(payloadDataJsonObject, CancelGuestStreamInvitationData::class.java)
                    return Payload(payloadType, payloadData)
                }
                PayloadType.startGuestStream -> {
                    val payloadData = context.deserialize<StartGuestStreamData>(payloadDataJsonObject, StartGuestStreamData::class.java)
                    return Payload(payloadType, payloadData)
                }
                PayloadType.resumeGuestStream -> {
                    val payloadData = context.deserialize<ResumeGuestStreamData>(payloadDataJsonObject, ResumeGuestStreamData::class.java)
                    return Payload(payloadType, payloadData)
                }
                PayloadType.endGuestStream -> {
                    val payloadData = context.deserialize<EndGuestStreamData>(payloadDataJsonObject, EndGuestStreamData::class.java)
                    return Payload(payloadType, payloadData)
                }
                PayloadType.startMasterGuestStream -> {
                    val payloadData = context.deserialize<StartMasterGuestStreamData>(payloadDataJsonObject, StartMasterGuestStreamData::class.java)
                    return Payload(payloadType, payloadData)
                }
                PayloadType.kickoutStream -> {
                    val payloadData = context.deserialize<KickoutStreamData>(payloadDataJsonObject, KickoutStreamData::class.java)
                    return Payload(payloadType, payloadData)
                }
                PayloadType.closePoll, PayloadType.deletePoll, PayloadType.createPoll -> {
                    // Three poll events share PollData; the constant passed to Payload tells which
                    // of the three events arrived.
                    val payloadData = context.deserialize<PollData>(payloadDataJsonObject, PollData::class.java)
                    return Payload(payloadType, payloadData)
                }

                // PK stream related
                PayloadType.applyPKInvitation -> {
                    val payloadData = context.deserialize<ApplyPKInvitationData>(payloadDataJsonObject, ApplyPKInvitationData::class.java)
                    return Payload(payloadType, payloadData)
                }
                PayloadType.sendPKInvitation -> {
                    val payloadData = context.deserialize<SendPKInvitationData>(payloadDataJsonObject, SendPKInvitationData::class.java)
                    return Payload(payloadType, payloadData)
                }
                PayloadType.sendPKGameInvitation -> {
                    // sendPKGameInvitation has its own class, separate from the plain PK
                    // invitation above it, so the two are decoded into different shapes.
                    val payloadData = context.deserialize<SendPKGameInvitationData>(payloadDataJsonObject, SendPKGameInvitationData::class.java)
                    return Payload(payloadType, payloadData)
                }
                PayloadType.acceptPKInvitation -> {
                    val payloadData = context.deserialize<AcceptPKInvitationData>(payloadDataJsonObject, AcceptPKInvitationData::class.java)
                    return Payload(payloadType, payloadData)
                }
                PayloadType.rejectPKInvitation -> {
                    val payloadData = context.deserialize<RejectPKInvitationData>(payloadDataJsonObject, RejectPKInvitationData::class.java)
                    return Payload(payloadType, payloadData)
                }
                PayloadType.cancelPKInvitation -> {
                    val payloadData = context.deserialize<CancelPKInvitationData>(payloadDataJsonObject, CancelPKInvitationData::class.java)
                    return Payload(payloadType, payloadData)
                }
                PayloadType.startPKGame -> {
                    val payloadData = context.deserialize<StartPKGameData>(payloadDataJsonObject, StartPKGameData::class.java)
                    return Payload(payloadType, payloadData)
                }
                PayloadType.restartPKGame -> {
                    val payloadData = context.deserialize<ReStartPKGameData>(payloadDataJsonObject, ReStartPKGameData::class.java)
                    return Payload(payloadType, payloadData)
                }
                PayloadType.updatePKGamePoint -> {
                    val payloadData = context.deserialize<UpdatePKGamePointData>(payloadDataJsonObject, UpdatePKGamePointData::class.java)
                    return Payload(payloadType, payloadData)
                }
                PayloadType.endPKGame -> {
                    val payloadData = context.deserialize<EndPKGameData>(payloadDataJsonObject, EndPKGameData::class.java)
                    return Payload(payloadType, payloadData)
                }
                PayloadType.endPKMatch -> {
                    val payloadData = context.deserialize<EndPKMatchData>(payloadDataJsonObject, EndPKMatchData::class.java)
                    return Payload(payloadType, payloadData)
                }
                PayloadType.applyPKGameItem -> {
                    val payloadData = context.deserialize<ApplyPKGameItemData>(payloadDataJsonObject, ApplyPKGameItemData::class.java)
                    return Payload(payloadType, payloadData)
                }

                PayloadType.sendMultiAudioInvitation -> {
                    // Multi-audio events each map to their own class; unlike the poll and
                    // decoration groups, no two constants here share one.
                    val payloadData = context.deserialize<SendMultiAudioInvitationData>(payloadDataJsonObject, SendMultiAudioInvitationData::class.java)
                    return Payload(payloadType, payloadData)
                }
                PayloadType.cancelMultiAudioInvitation -> {
                    val payloadData = context.deserialize<CancelMultiAudioInvitationData>(payloadDataJsonObject, CancelMultiAudioInvitationData::class.java)
                    return Payload(payloadType, payloadData)
                }
                PayloadType.rejectMultiAudioInvitation -> {
                    val payloadData = context.deserialize<RejectMultiAudioInvitationData>(payloadDataJsonObject, RejectMultiAudioInvitationData::class.java)
                    return Payload(payloadType, payloadData)
                }
                PayloadType.joinMultiAudio -> {
                    val payloadData = context.deserialize<JoinMultiAudioData>(payloadDataJsonObject, JoinMultiAudioData::class.java)
                    return Payload(payloadType, payloadData)
                }
                PayloadType.leaveMultiAudio -> {
                    val payloadData = context.deserialize<LeaveMultiAudioData>(payloadDataJsonObject, LeaveMultiAudioData::class.java)
                    return Payload(payloadType, payloadData)
                }
                PayloadType.kickoutMultiAudio -> {
                    val payloadData = context.deserialize<KickoutMultiAudioData>(payloadDataJsonObject, KickoutMultiAudioData::class.java)
                    return Payload(payloadType, payloadData)
                }
                PayloadType.changeMultiAudioJoinType -> {
                    val payloadData = context.deserialize<ChangeMultiAudioJoinTypeData>(payloadDataJsonObject, ChangeMultiAudioJoinTypeData::class.java)
                    return Payload(payloadType, payloadData)
                }
                PayloadType.changeMultiAudioSlotMode -> {
                    val payloadData = context.deserialize<ChangeMultiAudioSlotModeData>(payloadDataJsonObject, ChangeMultiAudioSlotModeData::class.java)
                    return Payload(payloadType, payloadData)
                }
                PayloadType.changeMultiAudioTalkType -> {
                    val payloadData = context.deserialize<ChangeMultiAudioTalkTypeData>(payloadDataJsonObject, ChangeMultiAudioTalkTypeData::class.java)
                    return Payload(payloadType, payloadData)
                }

                PayloadType.createDebatePoll -> {
                    // Debate poll events use their own classes rather than PollData, so a debate
                    // poll and a plain poll arrive as different data types.
                    val payloadData = context.deserialize<CreateDebatePollData>(payloadDataJsonObject, CreateDebatePollData::class.java)
                    return Payload(payloadType, payloadData)
                }
                PayloadType.closeDebatePoll -> {
                    val payloadData = context.deserialize<CloseDebatePollData>(payloadDataJsonObject, CloseDebatePollData::class.java)
                    return Payload(payloadType, payloadData)
                }
                PayloadType.submitDebatePoll -> {
                    val payloadData = context.deserialize<SubmitDebatePollData>(payloadDataJsonObject, SubmitDebatePollData::class.java)
                    return Payload(payloadType, payloadData)
                }
                PayloadType.changeBestSpeaker -> {
                    val payloadData = context.deserialize<ChangeBestSpeakerData>(payloadDataJsonObject, ChangeBestSpeakerData::class.java)
                    return Payload(payloadType, payloadData)
                }
                PayloadType.purchasePKGameItemFailure -> {
                    val payloadData = context.deserialize<PurchasePKGameItemFailureData>(payloadDataJsonObject, PurchasePKGameItemFailureData::class.java)
                    return Payload(payloadType, payloadData)
                }
                PayloadType.createDecoration, PayloadType.updateDecoration, PayloadType.deleteDecoration -> {
                    // Create, update and delete of a decoration all share DecorationData;
                    // consumers tell them apart by the payload type.
                    val payloadData = context.deserialize<DecorationData>(payloadDataJsonObject, DecorationData::class.java)
                    return Payload(payloadType, payloadData)
                }
                PayloadType.assignStreamAdminBroadcast, PayloadType.removeStreamAdmin -> {
                    // Assigning and removing a stream admin share AdminAppointmentData, while
                    // blocking and unblocking below each get their own class.
                    val payloadData = context.deserialize<AdminAppointmentData>(payloadDataJsonObject, AdminAppointmentData::class.java)
                    return Payload(payloadType, payloadData)
                }
                PayloadType.streamAdminBlockUser -> {
                    val payloadData = context.deserialize<AdminBlockInfoData>(payloadDataJsonObject, AdminBlockInfoData::class.java)
                    return Payload(payloadType, payloadData)
                }
                PayloadType.streamAdminUnBlockUser -> {
                    val payloadData = context.deserialize<AdminUnblockInfoData>(payloadDataJsonObject, AdminUnblockInfoData::class.java)
                    return Payload(payloadType, payloadData)
                }

                PayloadType.voiceEffect -> {
                    val payloadData = context.deserialize<VoiceEffectData>(payloadDataJsonObject, VoiceEffectData::class.java)
                    return Payload(payloadType, payloadData)
                }

                PayloadType.entrance -> {
                    val payloadData = context.deserialize<EntranceEffectData>(payloadDataJsonObject, EntranceEffectData::class.java)
                    return Payload(payloadType, payloadData)
                }

                PayloadType.streamerRankingEventResult -> {
                    val payloadData = context.deserialize<StreamerRankingEventResultMessageData>(payloadDataJsonObject, StreamerRankingEventResultMessageData::class.java)
                    return Payload(payloadType, payloadData)
                }

                PayloadType.VIPUserActivity -> {
                    val payloadData = context.deserialize<VIPUserActivityData>(payloadDataJsonObject, VIPUserActivityData::class.java)
                    return Payload(payloadType, payloadData)
                }

                PayloadType.VIPUserList -> {
                    val payloadData = context.deserialize<VIPUserListData>(payloadDataJsonObject, VIPUserListData::class.java)
                    return Payload(payloadType, payloadData)
                }

                PayloadType.userGemMembership -> {
                    val payloadData = context.deserialize<UserGemMembershipData>(payloadDataJsonObject, UserGemMembershipData::class.java)
                    return Payload(payloadType, payloadData)
                }

                else -> {
                    // Reached by constants that Gson mapped but that have no branch above,
                    // UNSUPPORTED_MESSAGE itself among them. The steps mirror the null-type
                    // branch, so a payload already typed as unsupported is rebuilt the same way,
                    // with xlt holding its type text.
                    val payloadData = context.deserialize<UnSupportedMessageData>(payloadDataJsonObject, UnSupportedMessageData::class.java)
                        ?: throw JsonParseException("Missing payload data")
                    // An unsupported message may carry an optional fallback-ignore flag.
                    val fallbackIgnore = payloadJsonObject.getAsJsonPrimitive(Payload.getFallbackIgnoreParamName())?.asBoolean
                    // payloadTypeValue is non-null here because the type deserialized to a
                    // constant. A missing type field instead gives a null type and reaches the
                    // earlier branch, where it is reported as a parse error.
                    payloadData.xlt = payloadTypeValue.asString
                    // As in the null-type branch, raw keeps the whole payload JSON, so unsupported
                    // data from either path carries the same fields to consumers.
                    payloadData.raw = json.toString()
                    // The known constant is replaced by UNSUPPORTED_MESSAGE; its text survives
                    // only in xlt.
                    return Payload(PayloadType.UNSUPPORTED_MESSAGE, payloadData, fallbackIgnore)
                }
            }
        } catch (e: IllegalStateException) {
            // Gson accessors report a wrong JSON shape with IllegalStateException, for example a
            // payload that is an array. Wrapping it keeps the cause and lets Gson callers handle
            // one parse exception type. Exceptions of other types are not caught here and pass
            // through unchanged.
            throw JsonParseException(e)
        }
    }

}
