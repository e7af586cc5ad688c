/*
 * Renders an entrance chat row from an EntranceEffectData payload: the sender's direction-wrapped
 * display name, a localized notice string, and then badges. Colors and background come from the
 * sender's chat and entrance view models. create inflates the shared frame layout and binds the
 * two views. bind is then called for each item and rewrites the text, background and click handler
 * every time, so a recycled holder carries nothing over from its previous item.
 */
package com.linecorp.linecast.p7chat.viewholders;

import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.text.BidiFormatter;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.linecorp.linecast.item.model.ChatViewModel;
import com.linecorp.linecast.item.model.EntranceViewModel;
import com.linecorp.linecast.p7chat.ChatBadgeFactory;
import com.linecorp.linecast.p7chat.MessageClickListener;
import com.linecorp.linecast.p7chat.model.Payload;
import com.linecorp.linecast.p7chat.model.data.EntranceEffectData;
import com.linecorp.linecast.p7chat.model.data.User;
import com.linecorp.linecast.p7chat.model.extension.UserExtensionKt;
import com.linecorp.linecast.util.ViewLayoutUtils;
import com.linecorp.live.R;

import jp.quatenex.common.android.notice.NoticeSdk;

public class EntranceMessageViewHolder extends RecyclerView.ViewHolder implements PayloadBinder {
    @Bind(R.id.background)
    View background;

    @Bind(R.id.message)
    TextView message;

    public static EntranceMessageViewHolder create(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.item_chat_frame_message, parent, false);
        return new EntranceMessageViewHolder(itemView);
    }

    private EntranceMessageViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    @Override
    public final void bind(Payload payload, MessageClickListener listener) {
        // ranking matters only through ranking == 1, which is the boolean handed to applyChatBg.
        int ranking = payload.getRanking();

        // The cast assumes this holder only receives entrance payloads. Any other data type throws
        // ClassCastException here.
        EntranceEffectData d = (EntranceEffectData) payload.getData();
        User sender = d.getSender();
        String name = sender.getDisplayName();

        ChatViewModel chatViewModel = UserExtensionKt.getChatViewModel(sender);
        ChatViewModel.applyChatBg(chatViewModel, background, ranking == 1);

        BidiFormatter formatter = BidiFormatter.getInstance(ViewLayoutUtils.isViewRtl(message));
        // The notice string is read through NoticeSdk's context resources, not through the view's
        // context.
        String entranceMessage = NoticeSdk.getContext().getResources().getString(R.string.liveglobal_chat_desc_specialuserjoined);
        entranceMessage = formatter.unicodeWrap(entranceMessage);

        name = ViewLayoutUtils.wrapLtr(name);
        // The two spaces drive the span math. With a 3-character wrapped name, text is "abc
        // notice". The name span covers 0..3 and message coloring starts at 4, so the second space
        // goes with the message.
        String text = String.format("%s  %s", name, entranceMessage);
        SpannableStringBuilder result = new SpannableStringBuilder(text);

        EntranceViewModel entranceViewModel = UserExtensionKt.getEntranceViewModel(sender);
        // Both offsets use the wrapped name's length, so any direction marks that wrapLtr adds
        // fall inside the name range.
        ChatViewModel.applyChatNameColor(chatViewModel, result, 0, name.length(), 0xB3FFFFFF);
        EntranceViewModel.applyChatMessageColor(entranceViewModel, result, name.length() + 1, text.length(), 0xFF00F6C1);
        ChatBadgeFactory
                .getInstance()
                .appendBadges(message.getContext(), result, sender, payload, d.getSentTime() == null ? null : d.getSentTime() * 1000L);
        message.setText(result);

        // Setting the listener on every bind replaces the previous one, so a recycled row never
        // reports its earlier payload.
        background.setOnClickListener(v -> listener.onClickMessage(payload));
    }
}
