/*
 * Puts a streamer live, opens the stream as a viewer, and feeds the live chat a batch of payloads,
 * some parsed from socket JSON and some built as the app builds its own. The shows map pairs each
 * payload type with the text its row must contain. The loop walks the adapter's items and binds a
 * fresh holder for the first row of each listed type. It measures that row at a fixed width,
 * checks its size and visible texts, and crosses the type off; any type left in the map had no
 * row. The second test binds one gift holder twice to check that it clears stale gift text.
 */
package com.linecorp.linecast.p7chat;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.linecorp.linecast.Screens;
import com.linecorp.linecast.TestAccounts;
import com.linecorp.linecast.apiclient.p7model.enums.PledgeStatus;
import com.linecorp.linecast.p7chat.event.ChatItem;
import com.linecorp.linecast.p7chat.event.ChatItemDataPayload;
import com.linecorp.linecast.p7chat.model.Payload;
import com.linecorp.linecast.p7chat.model.PayloadType;
import com.linecorp.linecast.p7chat.model.data.GuideExtMessageData;
import com.linecorp.linecast.p7chat.model.data.GuideFollowExtMessageData;
import com.linecorp.linecast.p7chat.model.data.MessageData;
import com.linecorp.linecast.p7chat.model.data.PKInfoMessageData;
import com.linecorp.linecast.p7chat.model.data.PledgeMessageData;
import com.linecorp.linecast.p7chat.model.data.User;
import com.linecorp.linecast.p7chat.viewholders.GiftMessageViewHolder;
import com.linecorp.linecast.ui.p7player.PlayerScreens;
import com.linecorp.live.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ErrorCollector;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Each chat payload type whose row has a layout of its own (the plain comment's frame is covered by the chat's
 * jobs) renders in a viewer's live chat, through the chat's adapter, without a crash and with its words showing.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatRowsTest {

    /**
     * Sender objects in the chat's JSON shape, reused so that rows can be checked for these
     * display names.
     */
    private static final String KOFI = "{\"hashedId\":\"kofi1\",\"displayName\":\"Kofi\"}";
    private static final String AMA = "{\"hashedId\":\"ama1\",\"displayName\":\"Ama\"}";

    /**
     * Collects each row's failure, so every payload type is checked in one run instead of stopping
     * at the first bad row.
     */
    @Rule
    public ErrorCollector errors = new ErrorCollector();

    @Test
    public void eachPayloadTypeShowsItsRow() {
        String streamId = TestAccounts.goLive(TestAccounts.user("Streamer", "JP"), "Evening talk", null);
        Activity top = PlayerScreens.watch(TestAccounts.user("Viewer", "JP"), "Viewer", streamId);
        PlayerScreens.videoStarts(top);
        LiveChatFragment chat = PlayerScreens.chat(top);

        // what each row must show, by its payload type
        Map<PayloadType, String> shows = new LinkedHashMap<>();
        List<Payload<?>> payloads = new ArrayList<>();
        // The sentAt values and expiry times are given in seconds.
        long t = System.currentTimeMillis() / 1000;
        // as the chat's socket hands them on
        payloads.add(socket("ownerMessage", "{\"message\":\"Thanks for coming\",\"sender\":" + KOFI + ",\"sentAt\":" + t + "}"));
        shows.put(PayloadType.OWNER_MESSAGE, "Thanks for coming");
        payloads.add(socket("warn", "{\"message\":\"Please keep it friendly\",\"sentAt\":" + t + "}"));
        shows.put(PayloadType.WARNING, "Please keep it friendly");
        payloads.add(socket("startGuestStream", "{\"user\":" + KOFI + ",\"sentAt\":" + t + ",\"guestStreamCount\":1}"));
        shows.put(PayloadType.startGuestStream, "Kofi");
        payloads.add(socket("endGuestStream", "{\"user\":" + AMA + ",\"sentAt\":" + t + ",\"guestStreamCount\":0}"));
        shows.put(PayloadType.endGuestStream, "Ama");
        payloads.add(socket("closePoll", "{\"sentAt\":" + t + ",\"pollId\":5}"));
        shows.put(PayloadType.closePoll, top.getString(R.string.liveglobal_poll_toast_pollended));
        // A type the parser does not know is expected to land as UNSUPPORTED_MESSAGE with the
        // update-to-view text.
        payloads.add(socket("someNewType", "{\"sender\":" + KOFI + "}"));
        shows.put(PayloadType.UNSUPPORTED_MESSAGE, top.getString(R.string.linelivede_chat_error_updatetoview));
        payloads.add(socket("applyPKGameItem", "{\"sentAt\":" + t + ",\"user\":" + KOFI + ",\"applyPKGameItem\":{\"appliedTime\":" + t
                + ",\"expiresTime\":" + (t + 60) + ",\"pkGameItemId\":\"item\",\"streamId\":\"" + streamId + "\"}}"));
        shows.put(PayloadType.applyPKGameItem, top.getString(R.string.liveglobal_chat_desc_gotgenericbattleitem));
        payloads.add(socket("changeMultiAudioTalkType", "{\"sentAt\":" + t + "}"));
        // An empty expectation always matches contains, so for this type the row only needs a size
        // and some non-blank text.
        shows.put(PayloadType.changeMultiAudioTalkType, "");
        payloads.add(socket("createDebatePoll", "{\"sentAt\":" + t + "}"));
        shows.put(PayloadType.createDebatePoll, top.getString(R.string.liveglobal_stream_desc_newdebate));
        payloads.add(socket("closeDebatePoll", "{\"sentAt\":" + t + "}"));
        shows.put(PayloadType.closeDebatePoll, "");
        payloads.add(socket("changeBestSpeaker", "{\"user\":" + AMA + ",\"pollId\":1,\"sentAt\":" + t + "}"));
        shows.put(PayloadType.changeBestSpeaker, "Ama");
        payloads.add(socket("streamerRankingEventResult", "{\"user\":" + KOFI + ",\"rankingEventResult\":{\"eventId\":1,\"rankPosition\":45,"
                + "\"rankScore\":100,\"eventTitle\":{\"defaultText\":\"Spring Cup\"}},\"sentAt\":" + t + "}"));
        shows.put(PayloadType.streamerRankingEventResult, "Spring Cup");
        payloads.add(socket("assignStreamAdminBroadcast", "{\"user\":" + KOFI + ",\"sentAt\":" + t + "}"));
        shows.put(PayloadType.assignStreamAdminBroadcast, "Kofi");
        payloads.add(socket("removeStreamAdmin", "{\"user\":" + AMA + ",\"sentAt\":" + t + "}"));
        shows.put(PayloadType.removeStreamAdmin, "Ama");
        payloads.add(socket("streamAdminBlockUser", "{\"user\":" + KOFI + ",\"blockedUser\":" + AMA + ",\"sentAt\":" + t + "}"));
        shows.put(PayloadType.streamAdminBlockUser, "Ama");
        payloads.add(socket("streamAdminUnBlockUser", "{\"user\":" + AMA + ",\"unblockedUser\":" + KOFI + ",\"sentAt\":" + t + "}"));
        shows.put(PayloadType.streamAdminUnBlockUser, "Kofi");
        // as the app makes them itself
        String kicked = top.getString(R.string.liveglobal_audiopanelchat_desc_userdisconnectedfromstream);
        // These payloads carry a ready string or data object instead of passing through the JSON
        // parser.
        payloads.add(new Payload<>(PayloadType.kickoutMultiAudio, kicked));
        shows.put(PayloadType.kickoutMultiAudio, kicked);
        String muted = top.getString(R.string.liveglobal_audiopanelchat_desc_usermutedbyhost);
        payloads.add(new Payload<>(PayloadType.changeMultiAudioSlotMode, muted));
        shows.put(PayloadType.changeMultiAudioSlotMode, muted);
        String giveGifts = top.getString(R.string.liveglobal_chat_desc_givegiftsbattle);
        payloads.add(new Payload<>(PayloadType.pkClientInformation,
                new PKInfoMessageData(R.drawable.chat_guide_gift, giveGifts, R.drawable.bg_chat_message_guide, "TYPE_CLICKABLE")));
        shows.put(PayloadType.pkClientInformation, giveGifts);
        payloads.add(new Payload<>(PayloadType.pledgeInformation, new PledgeMessageData("Sing a song", 100, PledgeStatus.COMPLETED)));
        shows.put(PayloadType.pledgeInformation, top.getString(R.string.liveglobal_stream_desc_missionsuccess));
        MessageData topFan = new MessageData();
        topFan.setSender(new User(0, "kofi1", "Kofi"));
        topFan.setSentAt(t);
        payloads.add(new Payload<>(PayloadType.topOneActiveUser, topFan));
        shows.put(PayloadType.topOneActiveUser, "Kofi");
        // The follow guide is given an empty text; its row is expected to show the follow-streamer
        // button label on its own.
        payloads.add(new Payload<>(PayloadType.FollowGuideChat, new GuideFollowExtMessageData(R.drawable.chat_guide_follow, "", null, false, null)));
        shows.put(PayloadType.FollowGuideChat, top.getString(R.string.liveglobal_chat_button_followstreamer));
        String invite = top.getString(R.string.liveglobal_chat_button_invitesomeonetolivestream);
        payloads.add(new Payload<>(PayloadType.GuestCallGuideChat,
                new GuideExtMessageData(GuideExtMessageData.TYPE_GUEST_CALL, R.drawable.chat_guide_guest_call, invite, null)));
        shows.put(PayloadType.GuestCallGuideChat, invite);
        String challenge = top.getString(R.string.liveglobal_chat_button_challengesomeonetoapkmatch);
        payloads.add(new Payload<>(PayloadType.PkGuideChat,
                new GuideExtMessageData(GuideExtMessageData.TYPE_PK, R.drawable.chat_guide_pk, challenge, null)));
        shows.put(PayloadType.PkGuideChat, challenge);
        payloads.add(new Payload<>(PayloadType.GiftGuideChat,
                new GuideExtMessageData(GuideExtMessageData.TYPE_GIFT, R.drawable.chat_guide_gift, giveGifts, null)));
        shows.put(PayloadType.GiftGuideChat, giveGifts);

        // All payloads go in as one batch through addLogs; settle lets the adapter take them in
        // before it is read.
        chat.addLogs(null, payloads);
        Screens.settle(top);

        // The recycler serves only as the parent for new holders; rows are never read from it.
        RecyclerView list = chat.getView().findViewById(R.id.chat_recycler_view);
        ChatMessageAdapter adapter = chat.getChatAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            ChatItem item = adapter.getItems().getItem(i);
            // Skips rows that carry no payload, and rows of a type already checked, since that
            // type's entry was removed from shows below.
            if (!(item instanceof ChatItemDataPayload) || !shows.containsKey(((ChatItemDataPayload) item).payload.getType())) {
                continue;
            }
            PayloadType type = ((ChatItemDataPayload) item).payload.getType();
            // Removing the type leaves in shows only the types still waiting for a row.
            String expected = shows.remove(type);
            // A copy of i, because the lambda needs an effectively final value.
            int position = i;
            errors.checkSucceeds(() -> {
                // A new holder bound directly checks every row, including rows the list would not
                // lay out on screen.
                RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
                try {
                    adapter.bindViewHolder(holder, position);
                } catch (RuntimeException e) {
                    // A crash in binding is reported with its payload type instead of only the
                    // stack trace.
                    throw new AssertionError(type + " row crashes", e);
                }
                View row = holder.itemView;
                // The row is made exactly 1080 pixels wide with an unspecified height, so it takes
                // its natural height and a collapsed row measures zero.
                row.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                String texts = texts(row, new StringBuilder()).toString();
                assertTrue(type + " row has no size", row.getMeasuredHeight() > 0);
                assertTrue(type + " row shows \"" + texts + "\", not \"" + expected + "\"",
                        texts.contains(expected) && !texts.trim().isEmpty());
                return null;
            });
        }
        // Types left here had no payload row in the adapter, so the test reports them by name.
        assertTrue("no rows for " + shows.keySet(), shows.isEmpty());
    }

    /** A gift row that the list reuses for a gift the app does not know shows nothing of the gift it showed before. */
    @Test
    public void reusedGiftRowDropsTheEarlierGift() {
        String streamId = TestAccounts.goLive(TestAccounts.user("Streamer", "JP"), "Evening talk", null);
        Activity top = PlayerScreens.watch(TestAccounts.user("Viewer", "JP"), "Viewer", streamId);
        PlayerScreens.videoStarts(top);
        LiveChatFragment chat = PlayerScreens.chat(top);
        long t = System.currentTimeMillis() / 1000;

        // The holder is created directly on the chat's list, so the same instance can be bound
        // twice, as a list would reuse it.
        GiftMessageViewHolder row = GiftMessageViewHolder.create(chat.getView().findViewById(R.id.chat_recycler_view));
        row.bind(socket("giftMessage", "{\"itemId\":\"gift_rose\",\"sender\":" + KOFI + ",\"sentAt\":" + t + "}"), chat);
        String before = texts(row.itemView, new StringBuilder()).toString();
        // The first bind, with a known item id, must show the sender and the gift's name.
        assertTrue(before, before.contains("Kofi") && before.contains("Rose"));
        row.bind(socket("giftMessage", "{\"itemId\":\"gift_unknown\",\"sender\":" + AMA + ",\"sentAt\":" + t + "}"), chat);
        String after = texts(row.itemView, new StringBuilder()).toString();
        // After the unknown gift is bound, none of the earlier sender or gift text may remain.
        assertTrue(after, !after.contains("Kofi") && !after.contains("Rose"));
    }

    /** A payload as the chat server sends it, read by the app's own parser. */
    private static Payload<?> socket(String type, String data) {
        // Wraps data under the type key in the envelope the parser reads, for example type warn
        // with its data object.
        return Payload.fromJson("{\"type\":\"" + type + "\",\"data\":" + data + "}");
    }

    /** The texts a row shows, in order. */
    private static StringBuilder texts(View view, StringBuilder out) {
        // Views that are not VISIBLE, and everything under them, add nothing, so hidden leftovers
        // do not count as shown text.
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView) {
                // A space after each text keeps the words of adjacent views apart.
                out.append(((TextView) view).getText()).append(' ');
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    texts(((ViewGroup) view).getChildAt(i), out);
                }
            }
        }
        return out;
    }
}
