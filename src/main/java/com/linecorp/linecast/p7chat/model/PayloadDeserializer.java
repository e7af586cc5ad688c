/*
 * Turns one chat JSON object into a Payload whose data has the concrete class chosen by its type
 * string. It reads the type and data members, lets Gson map the type onto PayloadType, then asks
 * the Gson context to deserialize data into the class tied to that constant. Type strings that
 * match no constant, or constants with no case, become UNSUPPORTED_MESSAGE payloads carrying the
 * original type string and the whole raw JSON. Only that unsupported path reads fallbackIgnore;
 * recognized payloads get it as null. Payload.fromJson reaches this class because Payload's Gson
 * registers it for Payload.class.
 */
package com.linecorp.linecast.p7chat.model;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.linecorp.linecast.p7chat.model.data.AcceptGuestStreamInvitationData;
import com.linecorp.linecast.p7chat.model.data.AdminAppointmentData;
import com.linecorp.linecast.p7chat.model.data.AdminBlockInfoData;
import com.linecorp.linecast.p7chat.model.data.AdminUnblockInfoData;
import com.linecorp.linecast.p7chat.model.data.ApplyGuestStreamInvitationData;
import com.linecorp.linecast.p7chat.model.data.BulkData;
import com.linecorp.linecast.p7chat.model.data.CancelGuestStreamInvitationData;
import com.linecorp.linecast.p7chat.model.data.DecorationData;
import com.linecorp.linecast.p7chat.model.data.EndGuestStreamData;
import com.linecorp.linecast.p7chat.model.data.EntranceEffectData;
import com.linecorp.linecast.p7chat.model.data.FollowData;
import com.linecorp.linecast.p7chat.model.data.GiftData;
import com.linecorp.linecast.p7chat.model.data.KickoutStreamData;
import com.linecorp.linecast.p7chat.model.data.LoveData;
import com.linecorp.linecast.p7chat.model.data.MessageData;
import com.linecorp.linecast.p7chat.model.data.OwnerMessageData;
import com.linecorp.linecast.p7chat.model.data.PollData;
import com.linecorp.linecast.p7chat.model.data.PremiumGiftData;
import com.linecorp.linecast.p7chat.model.data.RejectGuestStreamInvitationData;
import com.linecorp.linecast.p7chat.model.data.ResumeGuestStreamData;
import com.linecorp.linecast.p7chat.model.data.RoomEnterData;
import com.linecorp.linecast.p7chat.model.data.ScreenCaptureData;
import com.linecorp.linecast.p7chat.model.data.SendGuestStreamInvitationData;
import com.linecorp.linecast.p7chat.model.data.SocialShareData;
import com.linecorp.linecast.p7chat.model.data.StartGuestStreamData;
import com.linecorp.linecast.p7chat.model.data.StartMasterGuestStreamData;
import com.linecorp.linecast.p7chat.model.data.StreamerRankingEventResultMessageData;
import com.linecorp.linecast.p7chat.model.data.SystemMessageData;
import com.linecorp.linecast.p7chat.model.data.UnSupportedMessageData;
import com.linecorp.linecast.p7chat.model.data.VIPUserActivityData;
import com.linecorp.linecast.p7chat.model.data.VIPUserListData;
import com.linecorp.linecast.p7chat.model.data.VoiceEffectData;
import com.linecorp.linecast.p7chat.model.data.WarningData;

import java.lang.reflect.Type;

/**
 * Holds no state, so the one instance registered in Payload's Gson serves every call.
 */
public class PayloadDeserializer implements JsonDeserializer<Payload> {

    @Override
    public Payload deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        try {
            // getAsJsonObject throws IllegalStateException when the root is an array, primitive or
            // null, and the catch at the end turns that into JsonParseException.
            JsonObject jsonObject = json.getAsJsonObject();
            JsonPrimitive typeElement = jsonObject.getAsJsonPrimitive(Payload.getPayloadTypeParamName());
            // Gson's enum handling returns null for a name that matches no constant, so an unknown
            // type string takes the branch below instead of failing.
            PayloadType type = context.deserialize(typeElement, PayloadType.class);

            final String dataParamName = Payload.getDataParamName();
            // A missing data member gives null here and the context returns null for it, so a
            // recognized type without data yields a Payload whose data is null.
            JsonObject dataElement = jsonObject.getAsJsonObject(dataParamName);

            // An unrecognized type still produces a Payload instead of an exception, so callers
            // always get a value for a well-formed object.
            if (type == null) {
                UnSupportedMessageData unSupportedMessageData = context.deserialize(dataElement != null ? dataElement : new JsonObject(), UnSupportedMessageData.class);
                JsonPrimitive fallbackElement = jsonObject.getAsJsonPrimitive(Payload.getFallbackIgnoreParamName());
                // The flag stays null rather than false when the member is absent, so an unset
                // flag can be told from an explicit false.
                Boolean fallbackIgnore = fallbackElement != null ? fallbackElement.getAsBoolean() : null;
                // The original type string is kept in xlt because the payload's own type is
                // replaced by UNSUPPORTED_MESSAGE.
                unSupportedMessageData.xlt = typeElement.getAsString();
                // raw holds the whole message, not only data, so every member of the incoming JSON
                // is still available.
                unSupportedMessageData.raw = json.toString();
                // The three-argument constructor is what carries fallbackIgnore; every recognized
                // branch below uses the two-argument one and leaves it null.
                return new Payload(PayloadType.UNSUPPORTED_MESSAGE, unSupportedMessageData, fallbackIgnore);
            }

            // Each case deserializes only the data member into its class; programId, streamId and
            // ranking are never read.
            switch (type) {
                // Adding a PayloadType constant without a case here sends it to default, where it
                // becomes UNSUPPORTED_MESSAGE.
                case SYSTEM_MESSAGE: {
                    SystemMessageData systemMessageData = context.deserialize(dataElement, SystemMessageData.class);
                    return new Payload(type, systemMessageData);
                }
                case OWNER_MESSAGE: {
                    OwnerMessageData ownerMessageData = context.deserialize(dataElement, OwnerMessageData.class);
                    return new Payload(type, ownerMessageData);
                }
                case MESSAGE: {
                    MessageData messageData = context.deserialize(dataElement, MessageData.class);
                    return new Payload(type, messageData);
                }
                case ROOM_ENTER: {
                    RoomEnterData roomEnterData = context.deserialize(dataElement, RoomEnterData.class);
                    return new Payload(type, roomEnterData);
                }
                case GIFT: {
                    GiftData giftData = context.deserialize(dataElement, GiftData.class);
                    return new Payload(type, giftData);
                }
                // GIFT_MESSAGE shares GiftData with GIFT, so only the payload type tells the two
                // apart.
                case GIFT_MESSAGE: {
                    GiftData giftData = context.deserialize(dataElement, GiftData.class);
                    return new Payload(type, giftData);
                }
                case premiumGiftMessage: {
                    PremiumGiftData premiumGiftData = context.deserialize(dataElement, PremiumGiftData.class);
                    return new Payload(type, premiumGiftData);
                }
                case SOCIAL_SHARE: {
                    SocialShareData socialShareData = context.deserialize(dataElement, SocialShareData.class);
                    return new Payload(type, socialShareData);
                }
                case SCREEN_CAPTURE: {
                    ScreenCaptureData screenCaptureData = context.deserialize(dataElement, ScreenCaptureData.class);
                    return new Payload(type, screenCaptureData);
                }
                case LOVE: {
                    LoveData addLoveData = context.deserialize(dataElement, LoveData.class);
                    // From here on the diamond form is used; it builds the same Payload as the raw
                    // form above and differs only in compile-time typing.
                    return new Payload<>(type, addLoveData);
                }
                case FOLLOW_START: {
                    FollowData followData = context.deserialize(dataElement, FollowData.class);
                    return new Payload<>(type, followData);
                }
                case WARNING: {
                    WarningData warningData = context.deserialize(dataElement, WarningData.class);
                    return new Payload<>(type, warningData);
                }
                case BULK: {
                    BulkData bulkData = context.deserialize(dataElement, BulkData.class);
                    return new Payload<>(type, bulkData);
                }
                case applyGuestStreamInvitation: {
                    ApplyGuestStreamInvitationData applyGuestStreamInvitationData = context.deserialize(dataElement, ApplyGuestStreamInvitationData.class);
                    return new Payload<>(type, applyGuestStreamInvitationData);
                }
                case sendGuestStreamInvitation: {
                    SendGuestStreamInvitationData sendGuestStreamInvitationData = context.deserialize(dataElement, SendGuestStreamInvitationData.class);
                    return new Payload<>(type, sendGuestStreamInvitationData);
                }
                case acceptGuestStreamInvitation: {
                    AcceptGuestStreamInvitationData acceptGuestStreamInvitationData = context.deserialize(dataElement, AcceptGuestStreamInvitationData.class);
                    return new Payload<>(type, acceptGuestStreamInvitationData);
                }
                case rejectGuestStreamInvitation: {
                    RejectGuestStreamInvitationData rejectGuestStreamInvitationData = context.deserialize(dataElement, RejectGuestStreamInvitationData.class);
                    return new Payload<>(type, rejectGuestStreamInvitationData);
                }
                case cancelGuestStreamInvitation: {
                    CancelGuestStreamInvitationData cancelGuestStreamInvitationData = context.deserialize(dataElement, CancelGuestStreamInvitationData.class);
                    return new Payload<>(type, cancelGuestStreamInvitationData);
                }
                case startGuestStream: {
                    StartGuestStreamData startGuestStreamData = context.deserialize(dataElement, StartGuestStreamData.class);
                    return new Payload<>(type, startGuestStreamData);
                }
                case resumeGuestStream: {
                    ResumeGuestStreamData resumeGuestStreamData = context.deserialize(dataElement, ResumeGuestStreamData.class);
                    return new Payload<>(type, resumeGuestStreamData);
                }
                case endGuestStream: {
                    EndGuestStreamData endGuestStreamData = context.deserialize(dataElement, EndGuestStreamData.class);
                    return new Payload<>(type, endGuestStreamData);
                }
                case startMasterGuestStream: {
                    StartMasterGuestStreamData startMasterGuestStreamData = context.deserialize(dataElement, StartMasterGuestStreamData.class);
                    return new Payload<>(type, startMasterGuestStreamData);
                }
                case kickoutStream: {
                    KickoutStreamData kickoutStreamData = context.deserialize(dataElement, KickoutStreamData.class);
                    return new Payload<>(type, kickoutStreamData);
                }
                // The three poll constants share PollData, so a consumer must check the payload
                // type to tell them apart.
                case createPoll:
                case closePoll:
                case deletePoll: {
                    PollData pollData = context.deserialize(dataElement, PollData.class);
                    return new Payload<>(type, pollData);
                }
                // The same sharing applies to decorations: DecorationData alone does not say which
                // of the three constants arrived.
                case createDecoration:
                case updateDecoration:
                case deleteDecoration: {
                    DecorationData decorationData = context.deserialize(dataElement, DecorationData.class);
                    return new Payload<>(type, decorationData);
                }
                // Assignment and removal share AdminAppointmentData, while the admin block and
                // unblock cases below each have their own class.
                case assignStreamAdminBroadcast:
                case removeStreamAdmin: {
                    AdminAppointmentData data = context.deserialize(dataElement, AdminAppointmentData.class);
                    return new Payload<>(type, data);
                }
                case streamAdminBlockUser: {
                    AdminBlockInfoData data = context.deserialize(dataElement, AdminBlockInfoData.class);
                    return new Payload<>(type, data);
                }
                case streamAdminUnBlockUser: {
                    AdminUnblockInfoData data = context.deserialize(dataElement, AdminUnblockInfoData.class);
                    return new Payload<>(type, data);
                }
                case voiceEffect: {
                    VoiceEffectData data = context.deserialize(dataElement, VoiceEffectData.class);
                    return new Payload<>(type, data);
                }
                case entrance: {
                    EntranceEffectData data = context.deserialize(dataElement, EntranceEffectData.class);
                    return new Payload<>(type, data);
                }
                case streamerRankingEventResult: {
                    StreamerRankingEventResultMessageData data = context.deserialize(dataElement, StreamerRankingEventResultMessageData.class);
                    return new Payload<>(type, data);
                }
                case VIPUserActivity: {
                    VIPUserActivityData data = context.deserialize(dataElement, VIPUserActivityData.class);
                    return new Payload<>(type, data);
                }
                case VIPUserList: {
                    VIPUserListData data = context.deserialize(dataElement, VIPUserListData.class);
                    return new Payload<>(type, data);
                }
                // Reached by PayloadType constants with no case above, including
                // UNSUPPORTED_MESSAGE itself. It repeats the null-type branch, and the two must
                // stay alike for unknown and uncased types to be handled the same way.
                default: {
                    UnSupportedMessageData unSupportedMessageData = context.deserialize(dataElement != null ? dataElement : new JsonObject(), UnSupportedMessageData.class);
                    JsonPrimitive fallbackElement = jsonObject.getAsJsonPrimitive(Payload.getFallbackIgnoreParamName());
                    Boolean fallbackIgnore = fallbackElement != null ? fallbackElement.getAsBoolean() : null;
                    // typeElement is the string as received, so an uncased constant is recorded
                    // under its JSON name.
                    unSupportedMessageData.xlt = typeElement.getAsString();
                    unSupportedMessageData.raw = json.toString();
                    return new Payload(PayloadType.UNSUPPORTED_MESSAGE, unSupportedMessageData, fallbackIgnore);
                }
            }
        } catch (IllegalStateException e) {
            // Only IllegalStateException is wrapped, into the exception type deserialize declares,
            // so a non-object root surfaces from Payload.fromJson as JsonParseException.
            throw new JsonParseException(e);
        }
    }

}
