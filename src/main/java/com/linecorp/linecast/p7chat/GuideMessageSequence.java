/*
 * Builds the chat's opening guide items for a broadcast, plus an Rx observable that emits them one
 * per second. The first item is an information notice whose text depends on whether the access
 * policy is public; two guide messages with their icons follow. timedSequence emits the three
 * items in that order, beginning one second after subscription, and completes after the last one.
 */
package com.linecorp.linecast.p7chat;

import android.content.Context;

import com.linecorp.linecast.apiclient.p7model.enums.AccessPolicy;
import com.linecorp.linecast.p7chat.event.ChatItem;
import com.linecorp.linecast.p7chat.event.ChatItemDataGuide;
import com.linecorp.linecast.p7chat.event.ChatItemDataInformation;
import com.linecorp.linecast.p7chat.model.data.GuideMessageData;
import com.linecorp.live.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class GuideMessageSequence {

    private int notiIconRes = R.drawable.icon_chat_noti;
    private int guideIconRes = R.drawable.ic_chat_guide_02;

    final List<ChatItem> items = new ArrayList<>();

    rx.Observable<ChatItem> timedSequence;

    public GuideMessageSequence(final Context context, final AccessPolicy accessPolicy) {
        if (accessPolicy == AccessPolicy.PUBLIC) {
            items.add(new ChatItemDataInformation(context.getString(R.string.recording_start_guidemsg), accessPolicy));
        } else {
            // Non-public streams show two notice strings joined by two spaces.
            String infoMessage = context.getString(R.string.liveglobal_stream_message_badbehaviorequalsban) + '\u0020' + '\u0020'
                    + context.getString(R.string.liveglobal_stream_message_privatemonitored);
            items.add(new ChatItemDataInformation(infoMessage, accessPolicy));
        }

        items.add(new ChatItemDataGuide(new GuideMessageData(notiIconRes, context.getString(R.string.recording_guidemessage_first))));
        items.add(new ChatItemDataGuide(new GuideMessageData(guideIconRes, context.getString(R.string.recording_guidemessage_second))));

        // One guide item per second, taken by index until every item has been emitted
        timedSequence = rx.Observable.interval(1, TimeUnit.SECONDS)
                .map(new rx.functions.Func1<Long, ChatItem>() {
                    @Override
                    public ChatItem call(final Long aLong) {
                        // Tick values start at 0, so ticks 0, 1 and 2 return the three items, and
                        // the take bound completes the stream before index 3 is reached.
                        return items.get(aLong.intValue());
                    }
                })
                .take(items.size());
    }

}
