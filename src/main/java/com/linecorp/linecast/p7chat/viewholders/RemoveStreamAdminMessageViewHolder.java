/*
 * Shows a plain one-line announcement made from a localized string and the display name of the
 * appointment data's user. No spans, badges or ChatViewModel styling are applied, and tapping
 * anywhere on the row reports the payload to the listener.
 */
package com.linecorp.linecast.p7chat.viewholders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.linecorp.linecast.p7chat.MessageClickListener;
import com.linecorp.linecast.p7chat.model.Payload;
import com.linecorp.linecast.p7chat.model.data.AdminAppointmentData;
import com.linecorp.linecast.util.ViewLayoutUtils;
import com.linecorp.live.R;

public class RemoveStreamAdminMessageViewHolder extends RecyclerView.ViewHolder implements PayloadBinder {

    @Bind(R.id.message) TextView message;

    public static RemoveStreamAdminMessageViewHolder create(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View rootView = inflater.inflate(R.layout.item_chat_message_remove_stream_admin, parent, false);

        return new RemoveStreamAdminMessageViewHolder(rootView);
    }

    private RemoveStreamAdminMessageViewHolder(View rootView) {
        super(rootView);
        ButterKnife.bind(this, rootView);
    }

    @Override public final void bind(final Payload payload, final MessageClickListener listener) {
        AdminAppointmentData data = (AdminAppointmentData) payload.getData();
        // wrapLtr is applied before formatting, so the name goes into the localized string already
        // wrapped.
        String userName = ViewLayoutUtils.wrapLtr(data.getUser().getDisplayName());

        message.setText(itemView.getResources().getString(R.string.liveglobal_chat_desc_adminremovedannouncement, userName));

        // The listener is set on itemView, not on an inner view, so the whole row reacts to a
        // click.
        itemView.setOnClickListener(v -> listener.onClickMessage(payload));
    }
}
