/*
 * Renders the final ranking result of a streamer event as one line of uniformly colored text. bind
 * reads the event title for the view's layout direction and fills a localized template with the
 * title, the user's display name and the rank position text. It passes the result through
 * BidiFormatter for that same direction, then sets the text and the click handler.
 */
package com.linecorp.linecast.p7chat.viewholders;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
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

import com.linecorp.linecast.p7chat.MessageClickListener;
import com.linecorp.linecast.p7chat.model.Payload;
import com.linecorp.linecast.p7chat.model.data.StreamerRankingEventResultMessageData;
import com.linecorp.linecast.util.ViewLayoutUtils;
import com.linecorp.live.R;

public class StreamerRankingEventResultMessageViewHolder extends RecyclerView.ViewHolder implements PayloadBinder {

    @Bind(R.id.message) TextView message;

    public static StreamerRankingEventResultMessageViewHolder create(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_chat_message_ranking_event, parent, false);
        return new StreamerRankingEventResultMessageViewHolder(v);
    }

    private StreamerRankingEventResultMessageViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    @Override
    public final void bind(Payload payload, final MessageClickListener listener) {
        StreamerRankingEventResultMessageData data = (StreamerRankingEventResultMessageData) payload.getData();

        // The title depends on the direction flag. An empty or null title is replaced by a fixed
        // placeholder string before formatting.
        String title = data.getRankingEventResult().getTitle(ViewLayoutUtils.isViewRtl(message));
        String text = message.getResources().getString(R.string.liveglobal_chat_desc_streamerfinalranking,
                TextUtils.isEmpty(title) ? "UKNOWN" : title,
                data.getUser().getDisplayName(),
                data.getRankingEventResult().getRankPositionText());
        // unicodeWrap may add directional marks when the text's direction differs from the view's
        // context. The span below therefore uses the wrapped string's length.
        String spanText = BidiFormatter.getInstance(ViewLayoutUtils.isViewRtl(message)).unicodeWrap(text);
        SpannableStringBuilder spanText2 = new SpannableStringBuilder(spanText);

        // A single span covers the whole wrapped string, so every character, including any added
        // marks, gets the same fixed color.
        spanText2.setSpan(new ForegroundColorSpan(0xffffffff), 0, spanText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        message.setText(spanText2);
        // The handler is replaced on each bind, so a recycled row reports its current payload.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                listener.onClickMessage(payload);
            }
        });
    }
}
