/*
 * Fills the stream row with the icon and name of a UserPageMenuItem. A tap posts a STREAM holder
 * on the EventBus and logs a tracking action. The constructor stores the item and the bus. bind
 * can run many times on recycled holders and installs a fresh click listener on each run.
 */
package com.linecorp.linecast.ui.userpage;

import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.ui.common.FastClickGuard;
import com.linecorp.linecast.ui.common.listing.ItemView;
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewMarker;
import com.linecorp.live.R;

import org.greenrobot.eventbus.EventBus;

@RecyclerItemViewMarker(
        layoutId = R.layout.user_info_list_stream_item,
        holderClass = UserInfoListStreamItem.LocalViewHolder.class
)
public final class UserInfoListStreamItem implements ItemView {

    UserPageMenuItem info;

    EventBus eventBus;

    UserInfoListStreamItem(@NonNull UserPageMenuItem item, EventBus eventBus) {
        this.info = item;
        this.eventBus = eventBus;
    }

    @Override
    public final void bind(RecyclerView.ViewHolder holder) {
        final LocalViewHolder viewHolder = ((LocalViewHolder) holder);
        // Returns before touching any view, so a recycled holder keeps its previous content and
        // listener.
        if (info == null || info.type == null) {
            return;
        }
        final Resources res = viewHolder.itemIcon.getResources();
        viewHolder.itemIcon.setBackground(res.getDrawable(info.iconResId));
        viewHolder.itemName.setText(info.name);
        // Replaces the listener from any earlier bind of this holder.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Drops a tap that comes too soon after another; nothing is posted or logged.
                if (FastClickGuard.isFastClick()) {
                    return;
                }
                // Only a STREAM item posts an event; the tracking call runs whatever the type.
                if (info.type.equals(MyPageEndNewFragment.MyPageItemType.STREAM)) {
                    eventBus.post(UserPageItemBuilder.UserPageItemHolder.of(MyPageEndNewFragment.MyPageItemType.STREAM, v));
                }
                LineCastApp.getEventTracker().logAction("MyPage","Streams_Click");
            }
        });
    }

    /**
     * Views are found once, by ButterKnife.bind in the constructor.
     */
    public static class LocalViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.user_item_icon)
        ImageView itemIcon;

        @Bind(R.id.item_name)
        TextView itemName;

        public LocalViewHolder(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);
        }
    }
}
