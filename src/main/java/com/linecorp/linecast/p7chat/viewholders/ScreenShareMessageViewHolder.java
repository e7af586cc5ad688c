/*
 * Renders a screen-capture notice in the chat: the sender name, two spaces, then a fixed localized
 * capture text in its own color. The background, the name color and the badges come from the
 * user's ChatViewModel and ChatBadgeFactory. Each bind runs the same sequence as the social-share
 * row, and the two differ only in the string and the color.
 */
package com.linecorp.linecast.p7chat.viewholders;

import android.content.Context;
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
import com.linecorp.linecast.p7chat.model.data.ScreenCaptureData;
import com.linecorp.linecast.p7chat.model.data.User;
import com.linecorp.linecast.p7chat.model.extension.UserExtensionKt;
import com.linecorp.linecast.util.ViewLayoutUtils;
import com.linecorp.live.R;

public class ScreenShareMessageViewHolder extends RecyclerView.ViewHolder implements PayloadBinder {
    @Bind(R.id.background) View background;
    @Bind(R.id.message) TextView message;

    public static ScreenShareMessageViewHolder create(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View rootView = inflater.inflate(R.layout.item_chat_frame_message, parent, false);

        return new ScreenShareMessageViewHolder(rootView);
    }

    private ScreenShareMessageViewHolder(View rootView) {
        super(rootView);
        ButterKnife.bind(this, rootView);
    }

    @Override
    public final void bind(final Payload payload, final MessageClickListener listener) {
        int ranking = payload.getRanking();

        ScreenCaptureData data = (ScreenCaptureData) payload.getData();
        User sender = data.getUser();
        String senderName = data.getUser().getDisplayName();

        String msg = itemView.getContext().getString(R.string.player_chat_capture);
        BidiFormatter bidiFormatter = BidiFormatter.getInstance(ViewLayoutUtils.isViewRtl(message));
        senderName = ViewLayoutUtils.wrapLtr(senderName);

        // Only the fixed text is bidi-wrapped, because the name is already wrapped. The two are
        // joined with two spaces, so the text starts at senderName.length() + 2.
        String mergedMessage = String.format("%s  %s", senderName, bidiFormatter.unicodeWrap(msg));
        SpannableStringBuilder span = new SpannableStringBuilder(mergedMessage);
        // The color starts at senderName.length() + 1, which is the second space. For an
        // 8-character name it runs from 9 to the end.
        span.setSpan(new ForegroundColorSpan(0xFF00F6C1), senderName.length() + 1, mergedMessage.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ChatViewModel viewModel = UserExtensionKt.getChatViewModel(sender);
        // A ranking of 1 passes true to applyChatBg, and any other ranking passes false.
        ChatViewModel.applyChatBg(viewModel, background, ranking == 1);
        ChatViewModel.applyChatNameColor(viewModel, span, 0, senderName.length(), 0xB3FFFFFF);

        Context context = message.getContext();
        // The time is multiplied by 1000 to give the millisecond value passed to appendBadges, and
        // a null time stays null rather than being unboxed.
        Long sentTimeMilli = data.getSentTime() == null ? null : data.getSentTime() * 1000L;
        ChatBadgeFactory.getInstance().appendBadges(context, span, sender, payload, sentTimeMilli);

        message.setText(span);
        // Each bind replaces the background's listener with one that holds the current payload.
        background.setOnClickListener(v -> listener.onClickMessage(payload));
    }
}
