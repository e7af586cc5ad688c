/*
 * Shows a chat line saying a user was blocked. create inflates the row and the constructor binds
 * its message view. bind inserts the blocked user's name into the text and passes clicks on the
 * row to the listener.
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
import com.linecorp.linecast.p7chat.model.data.AdminBlockInfoData;
import com.linecorp.linecast.util.ViewLayoutUtils;
import com.linecorp.live.R;

public class AdminBlockUserMessageViewHolder extends RecyclerView.ViewHolder implements PayloadBinder {

    @Bind(R.id.message) TextView message;

    public static AdminBlockUserMessageViewHolder create(ViewGroup parent) {
        // attachToRoot is false because the RecyclerView attaches the row itself, and the parent
        // is still passed so its layout params apply.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_chat_message_admin_block_user, parent, false);
        return new AdminBlockUserMessageViewHolder(itemView);
    }

    private AdminBlockUserMessageViewHolder(View itemView) {
        super(itemView);

        ButterKnife.bind(this, itemView);
    }

    @Override
    public void bind(final Payload payload, final MessageClickListener listener) {
        // The payload's data must be an AdminBlockInfoData, or the cast throws.
        AdminBlockInfoData data = (AdminBlockInfoData) payload.getData();
        // The display name goes through wrapLtr before it is put into the string resource.
        String name = ViewLayoutUtils.wrapLtr(data.getBlockedUser().getDisplayName());

        message.setText(itemView.getResources().getString(R.string.liveglobal_chat_desc_userblocked, name));

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClickMessage(payload);
            }
        });
    }
}
