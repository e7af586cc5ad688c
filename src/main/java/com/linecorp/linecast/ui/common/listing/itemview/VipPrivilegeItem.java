/*
 * Shows one VIP privilege as a titled icon row. bind copies the name and icon from the
 * VipPrivilegeItemView. A tap on the row hands a PrivilegeClickEvent holding the item's own
 * position to eventBus.d.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.linecorp.linecast.apiclient.p7model.VipPrivilegeItemView;
import com.linecorp.linecast.ui.common.listing.ItemView;
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewMarker;
import com.linecorp.live.R;

import org.greenrobot.eventbus.EventBus;

@RecyclerItemViewMarker(layoutId = R.layout.item_vip_privilege, holderClass = VipPrivilegeItem.LocalViewHolder.class)
public final class VipPrivilegeItem implements ItemView {

    VipPrivilegeItemView item;
    EventBus eventBus;
    public static final class PrivilegeClickEvent {
        /**
         * The position comes from getItemPosition on the model, not from the adapter, so it stays
         * as the model gives it whichever row shows it.
         */
        public int position;

        public PrivilegeClickEvent(int position) {
            this.position = position;
        }
    }

    public VipPrivilegeItem(VipPrivilegeItemView item, EventBus eventBus) {
        this.item = item;
        this.eventBus = eventBus;
    }

    @Override
    public final void bind(RecyclerView.ViewHolder viewHolder) {
        LocalViewHolder holder = (LocalViewHolder) viewHolder;
        // With a null item nothing is set, the click listener included.
        if (item != null) {
            holder.privilegeTitle.setText(item.getItemName());
            holder.itemView.setOnClickListener(view -> eventBus.post(
                new PrivilegeClickEvent(item.getItemPosition())
            ));
            // An icon of 0 means no resource id was given, so bg_vip_privilege_default is shown
            // instead; any other value is used directly as a drawable id.
            if (item.getItemIcon() != 0) {
                holder.privilegeIcon.setImageResource(item.getItemIcon());
            } else {
                holder.privilegeIcon.setImageResource(R.drawable.bg_vip_privilege_default);
            }
        }
    }

    public static class LocalViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.item_icon)
        ImageView privilegeIcon;

        @Bind(R.id.item_title)
        TextView privilegeTitle;

        public LocalViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
