/*
 * Receives chat activity from the rest of the chat code, grouped into taps, incoming stream
 * events, and control of the active log. Tap callbacks for chat, flying and gift messages carry
 * the tapped User, a BlockRequest, the PayloadType and an int extra, while taps on special system
 * messages pass their typed Payload. Event callbacks receive the raw Payload or decoded data such
 * as gifts, VIP activity and ranking results. onCustomChatPayload also receives the
 * ChatConnectionManager that delivered the TypedPayload.
 */
package com.linecorp.linecast.p7chat;

import com.linecorp.linecast.apiclient.p7model.BlockRequest;
import com.linecorp.linecast.p7chat.model.Payload;
import com.linecorp.linecast.p7chat.model.PayloadType;
import com.linecorp.linecast.p7chat.model.data.ChangeBestSpeakerData;
import com.linecorp.linecast.p7chat.model.data.CloseDebatePollData;
import com.linecorp.linecast.p7chat.model.data.GiftDataBase;
import com.linecorp.linecast.p7chat.model.data.PledgeMessageData;
import com.linecorp.linecast.p7chat.model.data.PollData;
import com.linecorp.linecast.p7chat.model.data.StreamerRankingEventResultMessageData;
import com.linecorp.linecast.p7chat.model.data.User;
import com.linecorp.linecast.p7chat.model.data.VIPUserActivityData;
import com.linecorp.linecast.p7chat.model.data.VIPUserListData;
import com.linecorp.linecast.prototype.TypedPayload;

public interface ChatEventHandler {

    void onVIPUserActivity(VIPUserActivityData data);

    void onVIPUserList(VIPUserListData data);

    void onClickChatMessage(User msg, BlockRequest blockRequest, PayloadType type, int extra);

    void onClickFlyingMessage(User msg, BlockRequest blockRequest, PayloadType type, int extra);

    void onClickCasterMessage(User msg);

    void onClickGiftAnimation(User msg, BlockRequest blockRequest, PayloadType type, int extra);

    void onClickStreamerRankingEventResultMessage(Payload<StreamerRankingEventResultMessageData> payload);

    void onClickChangeBestSpeaker(Payload<ChangeBestSpeakerData> payload);

    void onClickPledgeMessage(Payload<PledgeMessageData> payload);

    void onClickClosePollMessage(Payload<PollData> payload);

    void onClickCloseDebatePoll(Payload<CloseDebatePollData> messagePayload);

    void onClickNewButtonEvent();

    /**
     * The Runnable is handed over together with the payload; the interface sets no rule on when,
     * or whether, it runs.
     */
    void onPollEvent(Payload payload, Runnable action);

    void addActiveEvent(User msg);

    /**
     * clearActiveLogs, startActiveLogs and addActiveEvent work on the same active-log state in the
     * implementation.
     */
    void clearActiveLogs();

    void startActiveLogs();

    void onKickoutEvent(Payload payload);

    void onPKEvent(Payload payload);

    void onClickPKInfo(Payload payload);

    void onMultiGuestEvent(Payload payload);

    void onGuestCallEvent(Payload payload);

    void onCustomChatPayload(ChatConnectionManager chatConnectionManager, TypedPayload typedPayload);

    void onGiftReceived(GiftDataBase data);

    void onStreamerRankingEventResultEvent(Payload<StreamerRankingEventResultMessageData> messageData);

    void onDecorationEvent(Payload payload);

    /**
     * The boolean travels alongside the payload rather than being read from it.
     */
    void onAdminAppointmentEvent(Payload payload, boolean needToEnableGift);

    void onAdminBlockEvent(Payload payload, boolean isAdmin);
}
