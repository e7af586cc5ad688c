/*
 * Renders a heart chat row from a LoveData payload: the sender's direction-wrapped name, a
 * localized sent line that depends on the quantity, and then badges. The message color is fixed in
 * this class, while the background and name color come from the sender's chat view model. Each
 * bind fully rewrites the text, background and click handler.
 */
package com.linecorp.linecast.p7chat.viewholders;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.text.BidiFormatter;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.linecorp.linecast.item.model.ChatViewModel;
import com.linecorp.linecast.p7chat.ChatBadgeFactory;
import com.linecorp.linecast.p7chat.MessageClickListener;
import com.linecorp.linecast.p7chat.model.Payload;
import com.linecorp.linecast.p7chat.model.data.LoveData;
import com.linecorp.linecast.p7chat.model.data.User;
import com.linecorp.linecast.p7chat.model.extension.UserExtensionKt;
import com.linecorp.linecast.util.CountFormatter;
import com.linecorp.linecast.util.ViewLayoutUtils;
import com.linecorp.live.R;

public class HeartMessageViewHolder extends RecyclerView.ViewHolder implements PayloadBinder {
    @Bind(R.id.background)
    View background;

    @Bind(R.id.message)
    TextView message;

    public static HeartMessageViewHolder create(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.item_chat_frame_message, parent, false);
        return new HeartMessageViewHolder(itemView);
    }

    private HeartMessageViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    @Override
    public final void bind(Payload payload, MessageClickListener listener) {
        int ranking = payload.getRanking();
        // The cast assumes only LoveData payloads reach this holder. Other data types throw
        // ClassCastException.
        LoveData d = (LoveData) payload.getData();
        User user = d.getSender();
        String name = d.getSender().getDisplayName();
        // A quantity of exactly 1 uses a string with no count. Any other value, including 0, is
        // formatted through CountFormatter into the plural template, so 25 becomes a line built
        // from formatCount(25).
        String message = d.getQuantity() == 1 ?
                itemView.getContext().getString(R.string.recording_comment_heart_sent_begin_android) :
                itemView.getContext().getString(R.string.player_chat_sent, CountFormatter.formatCount(d.getQuantity()));

        BidiFormatter formatter = BidiFormatter.getInstance(ViewLayoutUtils.isViewRtl(this.message));
        name = ViewLayoutUtils.wrapLtr(name);
        // This local String shadows the message field, so the TextView is reached through
        // this.message. Only the localized part is direction-wrapped, and the name is forced
        // left-to-right first.
        String text = String.format("%s  %s", name, formatter.unicodeWrap(message));
        SpannableStringBuilder result = new SpannableStringBuilder(text);
        // For a 3-character wrapped name, text is "abc  msg" and the span runs from 4 to the end,
        // covering the second space and the sent line.
        result.setSpan(new ForegroundColorSpan(0xFF00F6C1), name.length() + 1, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ChatViewModel chatViewModel = UserExtensionKt.getChatViewModel(d.getSender());
        ChatViewModel.applyChatBg(chatViewModel, background, ranking == 1);
        ChatViewModel.applyChatNameColor(chatViewModel, result, 0, name.length(), 0xB3FFFFFF);
        ChatBadgeFactory
                .getInstance()
                .appendBadges(this.message.getContext(), result, user, payload, d.getSentTime() == null ? null : d.getSentTime() * 1000L);
        this.message.setText(result);

        // Replacing the listener on each bind keeps a recycled row from reporting its old payload.
        background.setOnClickListener(v -> listener.onClickMessage(payload));
    }
}
