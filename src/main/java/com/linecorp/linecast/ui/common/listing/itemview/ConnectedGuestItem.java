/*
 * Binds one connected guest row: the guest's name, viewer level and profile image framed with the
 * guest's equipped item and rank. The rank comes from the ActiveViewerManager when one was given,
 * else 0, and it is computed once per bind. Tapping the row posts a GuestSelectEvent with the user
 * and that rank on the EventBus. The marker annotation pairs the row's layout with
 * LocalViewHolder, whose fields ButterKnife fills.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.linecorp.linecast.apiclient.p7model.UserView;
import com.linecorp.linecast.network.obs.ImageSize;
import com.linecorp.linecast.p7chat.ActiveViewerManager;
import com.linecorp.linecast.ui.common.component.FrameThumbnail;
import com.linecorp.linecast.ui.common.component.LevelTextView;
import com.linecorp.linecast.ui.common.listing.ItemView;
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewMarker;
import com.linecorp.live.R;

import org.greenrobot.eventbus.EventBus;

@RecyclerItemViewMarker(layoutId = R.layout.item_connected_guest, holderClass = ConnectedGuestItem.LocalViewHolder.class)
public final class ConnectedGuestItem implements ItemView {

    UserView user;
    EventBus listener;
    private ActiveViewerManager unreadCounts;

    public ConnectedGuestItem(UserView user, EventBus listener, ActiveViewerManager unreadCounts) {
        this.user = user;
        this.listener = listener;
        this.unreadCounts = unreadCounts;
    }

    @Override
    public final void bind(RecyclerView.ViewHolder holder) {
        LocalViewHolder localViewHolder = (LocalViewHolder) holder;
        localViewHolder.userName.setText(user.getName());
        localViewHolder.level.setLevel(LevelTextView.LevelType.VIEWER, user.getUserLevel());

        // Final so the click listener can capture it; the event carries the rank as of this bind,
        // not as of the tap.
        final int rank;
        if (unreadCounts != null) {
            rank = unreadCounts.getRank(user.getId());
        } else {
            rank = 0;
        }

        localViewHolder.profileContainer.showEquipItemRanked(FrameThumbnail.FrameSize.MEDIUM, ImageSize.ProfileM, user.getProfileImageUrl(), user.getEquipItem(), rank);

        // Set on every bind, which replaces the listener left by the item this recycled holder
        // showed before.
        localViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.post(new GuestSelectEvent(user, rank));
                }
            }
        });
    }

    /**
     * position holds the rank passed from bind, not an adapter position.
     */
    public static final class GuestSelectEvent {
        public final UserView user;
        public final int position;

        public GuestSelectEvent(UserView user, int position) {
            this.user = user;
            this.position = position;
        }
    }

    public static class LocalViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.level)
        LevelTextView level;

        @Bind(R.id.user_name)
        TextView userName;

        @Bind(R.id.profile_container)
        FrameThumbnail profileContainer;

        public LocalViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
