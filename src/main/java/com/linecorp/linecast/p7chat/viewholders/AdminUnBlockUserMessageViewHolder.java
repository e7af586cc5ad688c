/*
 * Shows a chat line saying a user was unblocked. create inflates the row and the constructor binds
 * its message view. bind inserts the unblocked user's name into the text and passes clicks on the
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
import com.linecorp.linecast.p7chat.model.data.AdminUnblockInfoData;
import com.linecorp.linecast.util.ViewLayoutUtils;
import com.linecorp.live.R;

public class AdminUnBlockUserMessageViewHolder extends RecyclerView.ViewHolder implements PayloadBinder {

    @Bind(R.id.message) TextView message;

    public static AdminUnBlockUserMessageViewHolder create(ViewGroup parent) {
        // Uses the same row layout as the block message, without attaching it, so the RecyclerView
        // can add it.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_chat_message_admin_block_user, parent, false);
        return new AdminUnBlockUserMessageViewHolder(itemView);
    }

    private AdminUnBlockUserMessageViewHolder(View itemView) {
        super(itemView);

        ButterKnife.bind(this, itemView);
    }

    @Override
    public void bind(final Payload payload, final MessageClickListener listener) {
        // The payload's data must be an AdminUnblockInfoData, or the cast throws.
        AdminUnblockInfoData data = (AdminUnblockInfoData) payload.getData();
        // The display name goes through wrapLtr before it becomes the resource string's argument.
        String name = ViewLayoutUtils.wrapLtr(data.getUnblockedUser().getDisplayName());

        message.setText(itemView.getResources().getString(R.string.liveglobal_chat_desc_userunblocked, name));

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClickMessage(payload);
            }
        });
    }
}
