/*
 * Shows a one-line pledge status notice. The status and the gauge value choose a localized string,
 * which is bidi-wrapped for the view's direction and colored white over its whole length. No
 * sender name, badge or background styling is applied, and a click on the row reports the payload.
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

import com.linecorp.linecast.p7chat.MessageClickListener;
import com.linecorp.linecast.p7chat.model.Payload;
import com.linecorp.linecast.p7chat.model.data.PledgeMessageData;
import com.linecorp.linecast.ui.p7player.pledge.GaugeThresholds;
import com.linecorp.linecast.util.ViewLayoutUtils;
import com.linecorp.live.R;

public class PledgeMessageViewHolder extends RecyclerView.ViewHolder implements PayloadBinder {
    @Bind(R.id.message) TextView message;

    public static PledgeMessageViewHolder create(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View rootView = inflater.inflate(R.layout.item_chat_message_pledge, parent, false);

        return new PledgeMessageViewHolder(rootView);
    }

    private PledgeMessageViewHolder(View rootView) {
        super(rootView);
        ButterKnife.bind(this, rootView);
    }

    @Override
    public final void bind(Payload payload, final MessageClickListener listener) {
        PledgeMessageData data = (PledgeMessageData) payload.getData();
        String msg = "";
        int gauge = data.getGauge();
        // A status this switch doesn't handle, or a CREATED gauge outside both GaugeThresholds
        // ranges, leaves msg empty, and the row then shows blank text.
        switch (data.getStatus()) {
            case COMPLETED:
                msg = getString(R.string.liveglobal_stream_desc_missionsuccess);
                break;
            case CREATED:
                if (GaugeThresholds.ranges[0].contains(gauge)) {
                    msg = getString(R.string.liveglobal_stream_desc_missionsuccessrate1, gauge);
                } else if (GaugeThresholds.ranges[1].contains(gauge)) {
                    // The second range shows the remainder up to 100. For example, a gauge of 70
                    // that falls in this range formats the string with 30.
                    msg = getString(R.string.liveglobal_stream_desc_missionsuccessrate2, 100 - gauge);
                }
                break;
            case FAILED:
                msg = getString(R.string.liveglobal_stream_desc_missionexpired);
                break;
        }

        boolean rtl = ViewLayoutUtils.isViewRtl(message);
        // unicodeWrap takes the view's RTL flag as its context, so the localized text keeps its
        // own direction inside the row.
        msg = BidiFormatter.getInstance(rtl).unicodeWrap(msg);
        SpannableStringBuilder span = new SpannableStringBuilder(msg);
        span.setSpan(new ForegroundColorSpan(0xFFFFFFFF), 0, msg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        message.setText(span);

        itemView.setOnClickListener(v -> listener.onClickMessage(payload));
    }

    private String getString(int redId) {
        return message.getResources().getString(redId);
    }

    /**
     * Passes args on to Resources.getString, which formats them into the string's placeholders.
     */
    private String getString(int redId, Object...args) {
        return message.getResources().getString(redId, args);
    }
}
