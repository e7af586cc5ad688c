/*
 * Shows the chat line for the end of a guest's stream. bind builds the localized sentence around
 * the guest's display name. The text before and after the name gets a fixed colour, and the name
 * itself is coloured through the user's chat view model. It then adds the user's badges, styles
 * the row background and passes row clicks to the listener.
 */
package com.linecorp.linecast.p7chat.viewholders;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.linecorp.linecast.item.model.ChatViewModel;
import com.linecorp.linecast.p7chat.ChatBadgeFactory;
import com.linecorp.linecast.p7chat.MessageClickListener;
import com.linecorp.linecast.p7chat.model.Payload;
import com.linecorp.linecast.p7chat.model.data.EndGuestStreamData;
import com.linecorp.linecast.p7chat.model.extension.UserExtensionKt;
import com.linecorp.live.R;

public class EndGuestStreamMessageViewHolder extends RecyclerView.ViewHolder implements PayloadBinder {

    @Bind(R.id.message) TextView message;
    @Bind(R.id.background) View background;

    public static EndGuestStreamMessageViewHolder create(ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_chat_message_end_guest_stream, parent, false);
        return new EndGuestStreamMessageViewHolder(itemView);
    }

    private EndGuestStreamMessageViewHolder(View itemView) {
        super(itemView);

        ButterKnife.bind(this, itemView);
    }

    @Override
    public void bind(final Payload payload, final MessageClickListener listener) {
        // The payload's data must be an EndGuestStreamData, or the cast throws.
        EndGuestStreamData data = (EndGuestStreamData) payload.getData();

        String memberName = data.getUser().getDisplayName();
        String msg = itemView.getContext().getString(R.string.liveglobal_stream_message_guestend, memberName);
        SpannableStringBuilder spb = new SpannableStringBuilder(msg);

        // Spans are placed by finding the name in the formatted text. For "Guest Alice ended",
        // start is 6 and end is 11, so 0 to 6 and 11 to the end get 0xFF00F6C1 and 6 to 11 goes to
        // applyChatNameColor.
        int start = msg.indexOf(memberName);
        int end = start + memberName.length();

        // When the name opens the sentence, start is 0 and no leading span is added.
        if (start > 0) {
            spb.setSpan(new ForegroundColorSpan(0xFF00F6C1), 0, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        ChatViewModel chatViewModel = UserExtensionKt.getChatViewModel(data.getUser());
        // 0xA8FFFFFF is passed to applyChatNameColor together with the name's range.
        ChatViewModel.applyChatNameColor(chatViewModel, spb, start, end, 0xA8FFFFFF);
        spb.setSpan(new ForegroundColorSpan(0xFF00F6C1), end, msg.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ChatBadgeFactory.getInstance().appendBadges(message.getContext(), spb, data.getUser(), payload, null);

        ChatViewModel chatViewMode = UserExtensionKt.getChatViewModel(data.getUser());
        // The background style also receives whether this payload's ranking is 1.
        ChatViewModel.applyChatBg(chatViewMode, background, payload.getRanking() == 1);

        message.setText(spb);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClickMessage(payload);
            }
        });
    }
}
