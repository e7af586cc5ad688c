/*
 * Renders an admin warning as a fixed localized prefix followed by the warning text. bind wraps
 * the prefix with wrapLtr and the message with a BidiFormatter for the view's direction. It joins
 * the two with two spaces, colors each part with a fixed color and sets the text. No click handler
 * is set.
 */
package com.linecorp.linecast.p7chat.viewholders;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.text.BidiFormatter;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.linecorp.linecast.p7chat.MessageClickListener;
import com.linecorp.linecast.p7chat.model.Payload;
import com.linecorp.linecast.p7chat.model.data.WarningData;
import com.linecorp.linecast.util.ViewLayoutUtils;
import com.linecorp.live.R;

public class WarningMessageViewHolder extends RecyclerView.ViewHolder implements PayloadBinder {

    @Bind(R.id.message) TextView message;

    public static WarningMessageViewHolder create(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_chat_message_warning, parent, false);
        return new WarningMessageViewHolder(v);
    }

    private WarningMessageViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    @Override
    public final void bind(Payload payload, MessageClickListener listener) {
        WarningData data = (WarningData) payload.getData();

        String warningPrep = itemView.getContext().getString(R.string.recording_error_byadmin_warning);
        BidiFormatter formatter = BidiFormatter.getInstance(ViewLayoutUtils.isViewRtl(message));

        String messagePart = ViewLayoutUtils.wrapLtr(warningPrep);
        // Example: a 7-character wrapped prefix gives the prefix at 0 to 6, spaces at 7 and 8, and
        // the message from 9. The first span covers [0,7), and the second starts at 8, so the
        // space at 7 is uncolored and the space at 8 takes the message color.
        String text = String.format("%s  %s", messagePart , formatter.unicodeWrap(data.getMessage()));
        SpannableStringBuilder spanText = new SpannableStringBuilder(text);
        spanText.setSpan(new ForegroundColorSpan(0xffffffff),
                0, messagePart.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The second span runs to the end of the formatted text, so any directional marks added
        // around the message share its color.
        spanText.setSpan(new ForegroundColorSpan(0xffffea60),
                messagePart.length() + 1, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        message.setText(spanText);
    }
}
