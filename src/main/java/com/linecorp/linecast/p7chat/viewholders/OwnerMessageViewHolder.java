/*
 * Renders a message written by the owner from an OwnerMessageData payload. The row shows a dimmed
 * name, white message text, owner badges, and a highlight on the first mentioned user's "@name".
 * The message is wrapped for the view's direction and may get a right-to-left embedding. Unlike
 * the other rows, this one uses fixed colors instead of a view model, ignores ranking, and takes
 * clicks on the whole item view.
 */
package com.linecorp.linecast.p7chat.viewholders;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.text.BidiFormatter;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.linecorp.linecast.apiclient.p7model.MentionUser;
import com.linecorp.linecast.p7chat.ChatBadgeFactory;
import com.linecorp.linecast.p7chat.MessageClickListener;
import com.linecorp.linecast.p7chat.model.Payload;
import com.linecorp.linecast.p7chat.model.data.OwnerMessageData;
import com.linecorp.linecast.p7chat.model.data.User;
import com.linecorp.linecast.util.ViewLayoutUtils;
import com.linecorp.live.R;

import java.util.List;

public class OwnerMessageViewHolder extends RecyclerView.ViewHolder implements PayloadBinder {
    @Bind(R.id.background)
    View background;

    @Bind(R.id.message)
    TextView message;

    public static OwnerMessageViewHolder create(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.item_chat_message_owner, parent, false);
        return new OwnerMessageViewHolder(itemView);
    }

    private OwnerMessageViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    @Override
    public final void bind(Payload payload, MessageClickListener clickListener) {
        // The cast assumes only owner-message payloads reach this holder. Other data types throw
        // ClassCastException.
        OwnerMessageData d = (OwnerMessageData) payload.getData();
        User user = d.getUser();
        final BidiFormatter formatter = BidiFormatter.getInstance(ViewLayoutUtils.isViewRtl(message));
        String name = ViewLayoutUtils.wrapLtr(user.getDisplayName());
        String msg = formatter.unicodeWrap(d.getMessage());
        // This branch runs only when the wrapped message contains both U+202A (left-to-right
        // embedding) and U+202C (pop directional formatting). The whole message is then put inside
        // U+202B (right-to-left embedding) and a closing U+202C.
        if (msg.indexOf('\u202a') != -1 && msg.indexOf('\u202c') != -1) {
            // The outer mark is chosen against the view's direction: an RTL view gets LRM on both
            // sides and an LTR view gets RLM.
            if (ViewLayoutUtils.isViewRtl(message)) {
                msg = ViewLayoutUtils.LRM + "\u202b" + msg + "\u202c" + ViewLayoutUtils.LRM;
            } else {
                msg = ViewLayoutUtils.RLM + "\u202b" + msg + "\u202c" + ViewLayoutUtils.RLM;
            }
        }

        // Only the first mention user counts. A null or empty list, or an empty display name,
        // leaves toId empty and mentionPos at -1, so nothing is highlighted.
        String toId = "";
        int mentionPos = -1;
        List<MentionUser> mentionUsers = d.getMentionUsers();
        if (mentionUsers != null && mentionUsers.size() > 0) {
            toId = mentionUsers.get(0).getDisplayName();
            if (TextUtils.isEmpty(toId)) {
                toId = "";
            } else {
                toId = "@" + toId;
                // mentionPos only decides whether to highlight. The actual offset is found again
                // later, because the final text differs from msg.
                mentionPos = msg.indexOf(toId);
            }
        }

        String text = String.format("%s  %s", name, msg);
        SpannableStringBuilder result = new SpannableStringBuilder(text);
        // The name is shown at alpha 0xB3 white, about 70% opaque. The message from the second
        // space onward is opaque white.
        result.setSpan(new ForegroundColorSpan(0xB3FFFFFF), 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        result.setSpan(new ForegroundColorSpan(0xFFFFFFFF), name.length() + 1, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ChatBadgeFactory
                .getInstance()
                .appendOwnerBadges(message.getContext(), result, user, payload, d.getSentTime() == null ? null : d.getSentTime() * 1000L);

        if (mentionPos >= 0) {
            // The search starts at the message within the result after badges were added, so it
            // finds the first "@name" in the message rather than in the sender name.
            String resultText = result.toString();
            // With plain strings such as name "abc" and msg "hi @xyz", the result is "abc  hi
            // @xyz". lastIndexOf(msg) gives 5, the search finds "@xyz" at 8, and the span covers
            // 8..12.
            int start = resultText.indexOf(toId, resultText.lastIndexOf(msg));
            result.setSpan(new ForegroundColorSpan(Color.parseColor("#ffea60")), start, start + toId.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        message.setText(result);

        // The click handler is on itemView rather than the background view, so the whole row
        // reports the payload.
        itemView.setOnClickListener(v -> clickListener.onClickMessage(payload));
    }
}
