/*
 * Renders the chat line announcing that a user started a guest stream. bind casts the payload data
 * to StartGuestStreamData and puts the user's display name into a localized template. It colors
 * the name through ChatViewModel and the text around it with one fixed color. It then appends
 * badges, sets the text, styles the row background and installs the click handler.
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
import com.linecorp.linecast.p7chat.model.data.StartGuestStreamData;
import com.linecorp.linecast.p7chat.model.extension.UserExtensionKt;
import com.linecorp.live.R;

public class StartGuestStreamMessageViewHolder extends RecyclerView.ViewHolder implements PayloadBinder {

    @Bind(R.id.background) View background;
    @Bind(R.id.message) TextView message;

    public static StartGuestStreamMessageViewHolder create(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_chat_message_start_guest_stream, parent, false);
        return new StartGuestStreamMessageViewHolder(v);
    }

    private StartGuestStreamMessageViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    @Override
    public final void bind(Payload payload, final MessageClickListener listener) {
        // The cast throws ClassCastException if the payload carries another data type, so only
        // guest-start payloads may be bound here.
        final StartGuestStreamData data = (StartGuestStreamData) payload.getData();

        String userName = data.getUser().getDisplayName();
        String text = itemView.getContext().getString(R.string.liveglobal_stream_message_gueststart, userName);
        SpannableStringBuilder spanText = new SpannableStringBuilder(text);

        // Span bounds come from the first occurrence of the name in the formatted text. Example:
        // text "Ann started" with name "Ann" gives startIndex 0 and endIndex 3.
        int startIndex = text.indexOf(userName);
        int endIndex = startIndex + userName.length();

        // When the name opens the text (startIndex 0) there is no leading part, so no span is set
        // before it.
        if (startIndex > 0) {
            spanText.setSpan(new ForegroundColorSpan(0xff00f6c1), 0, startIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        ChatViewModel.applyChatNameColor(UserExtensionKt.getChatViewModel(data.getUser()),
                spanText, startIndex, endIndex, 0xa8ffffff);
        // Covers everything after the name; in the example that is indices 3 to 11.
        spanText.setSpan(new ForegroundColorSpan(0xff00f6c1), endIndex, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Badges are added to the finished builder before setText, so they appear in the displayed
        // text.
        ChatBadgeFactory.getInstance().appendBadges(
                message.getContext(), spanText, data.getUser(), payload, null);
        message.setText(spanText);

        // Whether the payload's ranking is exactly 1 is passed to the background styling as a
        // flag.
        ChatViewModel.applyChatBg(UserExtensionKt.getChatViewModel(data.getUser()), background, payload.getRanking() == 1);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                listener.onClickMessage(payload);
            }
        });
    }
}
