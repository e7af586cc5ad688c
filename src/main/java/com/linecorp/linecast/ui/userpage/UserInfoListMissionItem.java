/*
 * Fills the mission row with the icon and name of a UserPageMenuItem. A tap posts a MISSION holder
 * on the EventBus and logs a tracking action. The constructor stores the item, a fragment and the
 * bus. bind may run many times on recycled holders and installs a fresh click listener each time.
 * The hint icon is found by the holder, but bind leaves it as the layout set it.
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
        layoutId = R.layout.user_info_list_mission_item,
        holderClass = UserInfoListMissionItem.LocalViewHolder.class
)
public final class UserInfoListMissionItem implements ItemView {

    UserPageMenuItem info;

    EventBus eventBus;

    UserInfoListMissionItem(
            @NonNull UserPageMenuItem item,
            MyPageEndNewFragment participatedFragment,
            EventBus eventBus
    ) {
        this.info = item;
        fragment = participatedFragment;
        this.eventBus = eventBus;

    }

    private MyPageEndNewFragment fragment;
    @Override
    public final void bind(RecyclerView.ViewHolder holder) {
        final LocalViewHolder viewHolder = ((LocalViewHolder) holder);
        // Returns before any view is touched, so a recycled holder keeps its previous content and
        // listener.
        if (info == null || info.type == null) {
            return;
        }
        final Resources res = viewHolder.itemIcon.getResources();
        viewHolder.itemIcon.setBackground(res.getDrawable(info.iconResId));
        viewHolder.itemName.setText(info.name);
        // Replaces the listener set by any earlier bind of this holder.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Ignores a tap that follows another too quickly; nothing is posted or logged.
                if (FastClickGuard.isFastClick()) {
                    return;
                }
                // Only a MISSION item posts an event; the tracking call runs whatever the type.
                if (info.type.equals(MyPageEndNewFragment.MyPageItemType.MISSION)) {
                    eventBus.post(UserPageItemBuilder.UserPageItemHolder.of(MyPageEndNewFragment.MyPageItemType.MISSION, v));
                }
                LineCastApp.getEventTracker().logAction("MyPage","PKAndMissions_Click");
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

        @Bind(R.id.hint_icon)
        ImageView hintIcon;

        public LocalViewHolder(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);
        }
    }
}
