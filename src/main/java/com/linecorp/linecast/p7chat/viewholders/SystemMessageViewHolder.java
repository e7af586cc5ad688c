/*
 * Colors system notices by their access policy. A PRIVATE notice is split into a prefix in one
 * fixed color and a remainder in a second color. The split point is the length of the localized
 * liveglobal_stream_message_badbehaviorequalsban string, not a position searched for in the
 * message. Every other notice, including one with a null policy, gets the first color across its
 * whole text.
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

import com.linecorp.linecast.apiclient.p7model.enums.AccessPolicy;
import com.linecorp.linecast.p7chat.event.ChatItem;
import com.linecorp.linecast.p7chat.event.ChatItemDataInformation;
import com.linecorp.live.R;

/**
 * Renders system information items. It handles chat actions rather than payloads, and ignores any
 * item that is not a ChatItemDataInformation.
 */
public class SystemMessageViewHolder extends RecyclerView.ViewHolder implements ChatActionHandler {

    @Bind(R.id.message) TextView message;

    public static SystemMessageViewHolder create(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_chat_message_system, parent, false);
        return new SystemMessageViewHolder(v);
    }

    private SystemMessageViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    /**
     * Called with any chat item. Items of other types leave the view's text untouched, so a
     * recycled row keeps its previous text.
     */
    @Override
    public final void onAction(ChatItem item) {
        if (item instanceof ChatItemDataInformation) {
            final ChatItemDataInformation data = (ChatItemDataInformation) item;
            String text = data.getMsg();
            AccessPolicy accessPolicy = data.getAccessPolicy();
            if (accessPolicy != null && accessPolicy == AccessPolicy.PRIVATE) {
                // Only this string's length is used below; its characters are never compared with
                // the message.
                String prepMsg = message.getContext().getString(R.string.liveglobal_stream_message_badbehaviorequalsban);
                SpannableStringBuilder spanText = new SpannableStringBuilder(text);

                // Example: a 10-character prefix and a 30-character text give a first span over
                // [0,10) and a second over [11,30). Index 10 keeps the view's own color.
                spanText.setSpan(new ForegroundColorSpan(0xffffea60), 0, Math.min(prepMsg.length(), text.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The +1 skips one separator character after the prefix. Both ranges are limited
                // to the text length, so a short text leaves the red part empty.
                spanText.setSpan(new ForegroundColorSpan(0xffff1e46), Math.min(prepMsg.length() + 1, text.length()), text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                message.setText(spanText);
            } else {
                // Non-private notices get the same first color over the full text.
                SpannableStringBuilder spanText = new SpannableStringBuilder(text);

                spanText.setSpan(new ForegroundColorSpan(0xffffea60), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                message.setText(spanText);
            }
        }
    }
}
