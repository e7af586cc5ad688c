/*
 * Renders a user's chat message as one styled line: the sender name, two spaces, then the message
 * text. The name color, the message color and the row background come from the sender's
 * ChatViewModel, and the first mentioned user is colored yellow when it appears in the text. An
 * invisible marker span keeps the message start known while ChatBadgeFactory adds badges to the
 * same builder. The adapter calls create once per holder and bind for each payload, and each bind
 * rebuilds the text and the click listener.
 */
package com.linecorp.linecast.p7chat.viewholders;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.linecorp.linecast.apiclient.p7model.MentionUser;
import com.linecorp.linecast.item.model.ChatViewModel;
import com.linecorp.linecast.p7chat.ChatBadgeFactory;
import com.linecorp.linecast.p7chat.MessageClickListener;
import com.linecorp.linecast.p7chat.model.Payload;
import com.linecorp.linecast.p7chat.model.data.MessageData;
import com.linecorp.linecast.p7chat.model.data.User;
import com.linecorp.linecast.p7chat.model.extension.UserExtensionKt;
import com.linecorp.linecast.util.ViewLayoutUtils;
import com.linecorp.live.R;

import java.util.List;

public class PlainMessageViewHolder extends RecyclerView.ViewHolder implements PayloadBinder {
    @Bind(R.id.background) View background;
    @Bind(R.id.message) TextView message;

    public static PlainMessageViewHolder create(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View rootView = inflater.inflate(R.layout.item_chat_frame_message, parent, false);

        return new PlainMessageViewHolder(rootView);
    }

    private PlainMessageViewHolder(View rootView) {
        super(rootView);
        ButterKnife.bind(this, rootView);
    }

    @Override
    public final void bind(final Payload payload, final MessageClickListener listener) {
        int ranking = payload.getRanking();

        MessageData data = (MessageData) payload.getData();
        User sender = data.getSender();
        String name = ViewLayoutUtils.wrapLtr(sender.getDisplayName());

        String msg = data.getMessage();

        // a message carrying LRE and PDF marks is put into an RTL embedding, framed by direction marks
        if (msg.indexOf('\u202A') != -1 && msg.indexOf('\u202C') != -1) {
            // Only the presence of both marks is checked, not their order. The message is wrapped
            // before the mention search, so atIndex is measured in the same string that goes into
            // mergedMessage.
            if (ViewLayoutUtils.isViewRtl(message)) {
                msg = ViewLayoutUtils.LRM + "\u202b" + msg + "\u202c" + ViewLayoutUtils.LRM;
            } else {
                msg = ViewLayoutUtils.RLM + "\u202b" + msg + "\u202c" + ViewLayoutUtils.RLM;
            }
        }

        String userName = "";
        int atIndex = -1;

        List<MentionUser> mentionUsers = data.getMentionUsers();
        // Only the first mention user is used, and indexOf finds only its first occurrence. An
        // empty display name, or a name not found in the text, leaves atIndex at -1, so no
        // highlight is added.
        if (mentionUsers != null && mentionUsers.size() > 0) {
            userName = mentionUsers.get(0).getDisplayName();

            if (!TextUtils.isEmpty(userName)) {
                userName = "@" + userName;
                // atIndex is the mention's offset within the message; the message start is tracked
                // across the badges added below.
                atIndex = msg.indexOf(userName);
            }
        }
        // The message starts at name.length() + 2 because of the two spaces. The message color
        // below starts one character earlier, so it also covers the second space.
        String mergedMessage = String.format("%s  %s", name, msg);

        SpannableStringBuilder span = new SpannableStringBuilder(mergedMessage);

        // layout decoration
        ChatViewModel viewModel = UserExtensionKt.getChatViewModel(sender);
        ChatViewModel.applyChatBg(viewModel, background, ranking == 1);
        ChatViewModel.applyChatNameColor(viewModel, span, 0, name.length(), 0xB3FFFFFF);
        ChatViewModel.applyChatMessageColor(viewModel, span, name.length() + 1, mergedMessage.length(), 0xFFFFFFFF);

        Context context = message.getContext();
        // getSentTime() is multiplied by 1000 to give the millisecond value passed to
        // appendBadges. A null time stays null, so it is never unboxed.
        Long sentTimeMilli = data.getSentTime() == null ? null : data.getSentTime() * 1000L;
        Object messageMark = new Object();
        if (atIndex >= 0) {
            // Example: a 5-character name and the message "hi @Bob" put the mark at 7..14 and
            // atIndex at 3. The span is exclusive at both ends, so text inserted at its start goes
            // before it, and the mark's start moves with any badge text added ahead of the
            // message.
            span.setSpan(messageMark, name.length() + 2, mergedMessage.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        ChatBadgeFactory.getInstance().appendBadges(context, span, sender, payload, sentTimeMilli);

        if (atIndex >= 0) {
            // The offset is taken from the message start, so the sender's name is never colored.
            int atUserStartIndex = span.getSpanStart(messageMark) + atIndex;
            span.removeSpan(messageMark);
            span.setSpan(new ForegroundColorSpan(Color.parseColor("#ffea60")), atUserStartIndex,
                    atUserStartIndex + userName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        message.setText(span);

        // Each bind replaces the background's click listener, so a recycled holder reports the
        // payload it shows now.
        background.setOnClickListener(v -> listener.onClickMessage(payload));
    }
}
