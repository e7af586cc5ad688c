/*
 * Shows one blocked user as a row with a profile picture, a name, an admin-block note and a
 * remove-block control. bind loads the picture at the ProfileS size, sets the note's visibility
 * from the block type and labels the control. A tap on the control posts a BlockUserClickEvent
 * carrying the blocked user, but only if a bus was given at construction.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.linecorp.linecast.apiclient.p7model.UserBlockedView;
import com.linecorp.linecast.apiclient.p7model.UserView;
import com.linecorp.linecast.network.obs.ImageSize;
import com.linecorp.linecast.ui.common.listing.ItemView;
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewMarker;
import com.linecorp.live.R;

import org.greenrobot.eventbus.EventBus;

@RecyclerItemViewMarker(layoutId = R.layout.item_block, holderClass = BlockItem.LocalViewHolder.class)
public final class BlockItem implements ItemView {

    /**
     * Carries the user whose control was tapped; BlockItem passes its UserBlockedView, which this
     * constructor accepts as a UserView.
     */
    public static final class BlockUserClickEvent {
        public final UserView user;

        public BlockUserClickEvent(UserView user) {
            this.user = user;
        }
    }

    public static class LocalViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.profile_image)
        ImageView profileImageView;
        @Bind(R.id.user_name)
        TextView userNameView;
        @Bind(R.id.admin_block_statement)
        TextView adminBlockStatement;
        @Bind(R.id.block_button)
        CheckBox blockCheckBox;

        public LocalViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Public and not final. bind reads it when binding, and the click listener reads the field
     * again at click time, so a replacement made in between is what gets posted.
     */
    public UserBlockedView blockedUser;
    EventBus eventBus;

    public BlockItem(UserBlockedView blockedUser, EventBus eventBus) {
        this.blockedUser = blockedUser;
        this.eventBus = eventBus;
    }

    @Override
    public final void bind(RecyclerView.ViewHolder viewHolder) {
        final LocalViewHolder vh = (LocalViewHolder) viewHolder;
        View view = vh.itemView;

        // Loads the blocked user's profile picture into the image view at the ProfileS size.
        ImageSize.ProfileS.load(vh.profileImageView, blockedUser.getProfileImageUrl(), true);

        vh.userNameView.setText(blockedUser.getName());
        // Admin blocks show the note; plain user blocks hide it with GONE, so the row closes the
        // gap.
        switch(blockedUser.getBlockType()){
            case STREAM_ADMIN_BLOCK:
                vh.adminBlockStatement.setVisibility(View.VISIBLE);
                break;
            case USER_BLOCK:
                vh.adminBlockStatement.setVisibility(View.GONE);
                break;
        }
        // The control's label comes from the settings_block_remove string on every bind.
        vh.blockCheckBox.setText(view.getResources().getString(R.string.settings_block_remove));

        // With a null bus, taps post nothing.
        vh.blockCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (eventBus != null) {
                    eventBus.post(new BlockUserClickEvent(blockedUser));
                }
            }
        });

    }
}
