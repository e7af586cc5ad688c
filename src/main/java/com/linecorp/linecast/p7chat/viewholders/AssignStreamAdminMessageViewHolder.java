/*
 * Shows a chat line about a user being assigned as stream admin. create inflates the row and the
 * constructor binds its message view. bind inserts that user's name into the text and passes
 * clicks on the row to the listener.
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

public class AssignStreamAdminMessageViewHolder extends RecyclerView.ViewHolder implements PayloadBinder {

    @Bind(R.id.message) TextView message;

    public static AssignStreamAdminMessageViewHolder create(ViewGroup parent) {
        // attachToRoot is false because the RecyclerView attaches the row itself, and the parent
        // is still passed so its layout params apply.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_chat_message_assign_stream_admin, parent, false);
        return new AssignStreamAdminMessageViewHolder(itemView);
    }

    private AssignStreamAdminMessageViewHolder(View itemView) {
        super(itemView);

        ButterKnife.bind(this, itemView);
    }

    @Override
    public void bind(final Payload payload, final MessageClickListener listener) {
        // The payload's data must be an AdminAppointmentData, or the cast throws.
        AdminAppointmentData data = (AdminAppointmentData) payload.getData();
        String memberName = ViewLayoutUtils.wrapLtr(data.getUser().getDisplayName());

        // The name, after wrapLtr, is the one format argument passed to the string resource.
        message.setText(itemView.getResources().getString(R.string.liveglobal_chat_desc_adminsetannouncement, memberName));

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClickMessage(payload);
            }
        });
    }
}
