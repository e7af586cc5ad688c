/*
 * Renders a follow chat row from a FollowData payload: the user's direction-wrapped display name,
 * a localized follow string, and then badges. The message color is fixed in this class. The
 * background and name color come from the user's chat view model. Each bind fully rewrites the
 * text, background and click handler, so recycled holders do not keep earlier content.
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
import com.linecorp.linecast.p7chat.model.data.FollowData;
import com.linecorp.linecast.p7chat.model.data.User;
import com.linecorp.linecast.p7chat.model.extension.UserExtensionKt;
import com.linecorp.linecast.util.ViewLayoutUtils;
import com.linecorp.live.R;

public class FollowMessageViewHolder extends RecyclerView.ViewHolder implements PayloadBinder {
    @Bind(R.id.background)
    View background;

    @Bind(R.id.message)
    TextView message;

    public static FollowMessageViewHolder create(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.item_chat_frame_message, parent, false);
        return new FollowMessageViewHolder(itemView);
    }

    private FollowMessageViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    @Override
    public final void bind(Payload payload, MessageClickListener listener) {
        int ranking = payload.getRanking();
        // The cast assumes only follow payloads reach this holder. Other data types throw
        // ClassCastException.
        FollowData d = (FollowData) payload.getData();
        User user = d.getUser();
        String name = d.getUser().getDisplayName();
        // This local String shadows the message field, so the TextView is reached through
        // this.message below.
        String message = itemView.getContext().getString(R.string.player_chat_follow);

        BidiFormatter formatter = BidiFormatter.getInstance(ViewLayoutUtils.isViewRtl(this.message));
        name = ViewLayoutUtils.wrapLtr(name);
        // Only the localized part goes through the formatter for the view's direction. The name is
        // forced left-to-right first, and its wrapped length sets every offset below.
        String text = String.format("%s  %s", name, formatter.unicodeWrap(message));

        SpannableStringBuilder result = new SpannableStringBuilder(text);
        // For a 3-character wrapped name, the span starts at 4, just past the name and first
        // space, and runs to the end, so it covers the second space and the follow text.
        result.setSpan(new ForegroundColorSpan(0xFF00F6C1), name.length() + 1, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ChatViewModel chatViewModel = UserExtensionKt.getChatViewModel(d.getUser());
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
