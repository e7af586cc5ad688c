/*
 * Renders a social-share notice in the chat: the sender name, two spaces, then a fixed localized
 * share text in its own color. The background, the name color and the badges come from the user's
 * ChatViewModel and ChatBadgeFactory. Each bind rebuilds the whole line, so a recycled holder
 * keeps nothing from its previous payload.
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
import com.linecorp.linecast.p7chat.model.data.SocialShareData;
import com.linecorp.linecast.p7chat.model.data.User;
import com.linecorp.linecast.p7chat.model.extension.UserExtensionKt;
import com.linecorp.linecast.util.ViewLayoutUtils;
import com.linecorp.live.R;

public class SocialShareMessageViewHolder extends RecyclerView.ViewHolder implements PayloadBinder {
    @Bind(R.id.background) View background;
    @Bind(R.id.message) TextView message;

    public static SocialShareMessageViewHolder create(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View rootView = inflater.inflate(R.layout.item_chat_frame_message, parent, false);

        return new SocialShareMessageViewHolder(rootView);
    }

    private SocialShareMessageViewHolder(View rootView) {
        super(rootView);
        ButterKnife.bind(this, rootView);
    }

    @Override
    public final void bind(final Payload payload, final MessageClickListener listener) {
        int ranking = payload.getRanking();

        SocialShareData data = (SocialShareData) payload.getData();
        User sender = data.getUser();
        String senderName = data.getUser().getDisplayName();

        String msg = itemView.getContext().getString(R.string.player_chat_share);
        BidiFormatter bidiFormatter = BidiFormatter.getInstance(ViewLayoutUtils.isViewRtl(message));
        senderName = ViewLayoutUtils.wrapLtr(senderName);

        // Only the fixed text is bidi-wrapped, because the name is already wrapped. The two spaces
        // put the share text at senderName.length() + 2.
        String mergedMessage = String.format("%s  %s", senderName, bidiFormatter.unicodeWrap(msg));
        SpannableStringBuilder span = new SpannableStringBuilder(mergedMessage);
        // 0xC0FFFF00 is an ARGB color with alpha 0xC0. It starts at the second space, so an
        // 8-character name gives the range 9 to the end.
        span.setSpan(new ForegroundColorSpan(0xC0FFFF00), senderName.length() + 1, mergedMessage.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ChatViewModel viewModel = UserExtensionKt.getChatViewModel(sender);
        // The name color is applied after the share color, over 0..senderName.length(), which does
        // not overlap it.
        ChatViewModel.applyChatBg(viewModel, background, ranking == 1);
        ChatViewModel.applyChatNameColor(viewModel, span, 0, senderName.length(), 0xB3FFFFFF);

        Context context = message.getContext();
        // The time is multiplied by 1000 to give the millisecond value for appendBadges, and a
        // null time stays null.
        Long sentTimeMilli = data.getSentTime() == null ? null : data.getSentTime() * 1000L;
        ChatBadgeFactory.getInstance().appendBadges(context, span, sender, payload, sentTimeMilli);

        message.setText(span);
        // The background, not itemView, receives the click, and the listener is replaced on every
        // bind.
        background.setOnClickListener(v -> listener.onClickMessage(payload));
    }
}
