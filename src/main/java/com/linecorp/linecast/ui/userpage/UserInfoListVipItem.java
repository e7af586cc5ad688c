/*
 * Fills the VIP row with an icon, a name and a status label chosen from the vipType string given
 * to the constructor. A tap posts a VIP holder on the EventBus and logs a tracked action. That
 * action's target reflects info.vipUser. bind can run many times on recycled holders and sets the
 * label and click listener afresh each time.
 */
package com.linecorp.linecast.ui.userpage;

import android.content.res.Resources;
import android.text.TextUtils;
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
        layoutId = R.layout.user_info_list_vip_item,
        holderClass = UserInfoListVipItem.LocalViewHolder.class
)
public final class UserInfoListVipItem implements ItemView {

    UserPageMenuItem info;

    EventBus eventBus;

    /**
     * Selects only the status text: null, empty or "VIP" show the VIP description, "PURCHASE"
     * shows the purchase text, and any other value shows the free-trial text.
     */
    private String vipType;

    UserInfoListVipItem(@NonNull UserPageMenuItem item, String vipType, EventBus eventBus) {
        this.info = item;
        this.eventBus = eventBus;
        this.vipType = vipType;
    }

    @Override
    public final void bind(RecyclerView.ViewHolder holder) {
        final LocalViewHolder viewHolder = ((LocalViewHolder) holder);
        // On return, the recycled holder keeps its previous status text and listener.
        if (info == null || info.type == null) {
            return;
        }
        final Resources res = viewHolder.itemIcon.getResources();
        viewHolder.itemIcon.setBackground(res.getDrawable(info.iconResId));
        viewHolder.itemName.setText(info.name);
        // TextUtils.isEmpty also covers null, so the equals calls never run on null. Matching is
        // case-sensitive, so "vip" falls through to the free-trial text.
        if (TextUtils.isEmpty(vipType) || vipType.equals("VIP")) {
            viewHolder.vipStates.setText(R.string.liveglobal_vip_desc_vip);
        }else if(vipType.equals("PURCHASE")){
            viewHolder.vipStates.setText(R.string.liveglobal_userpage_button_purchasevip);
        }else{
            viewHolder.vipStates.setText(R.string.liveglobal_userpage_button_startfreetrial);
        }
        // Replaces the listener from any earlier bind of this holder.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Drops a tap that comes too soon after another; nothing is posted or logged.
                if (FastClickGuard.isFastClick()) {
                    return;
                }
                // Only a VIP item posts an event; the tracked action is logged for any type.
                if (info.type.equals(MyPageEndNewFragment.MyPageItemType.VIP)) {
                    eventBus.post(UserPageItemBuilder.UserPageItemHolder.of(MyPageEndNewFragment.MyPageItemType.VIP, v));
                }
                // The tracking label comes from info.vipUser, not from vipType, so the two can
                // differ.
                LineCastApp.getEventTracker().logActionWithTarget("MyPage","VIP_Click", info.vipUser ? "VIP" : "NotVIP");
            }
        });
    }

    /**
     * ButterKnife.bind finds the views once, in the constructor.
     */
    public static class LocalViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.user_item_icon)
        ImageView itemIcon;

        @Bind(R.id.item_name)
        TextView itemName;

        @Bind(R.id.vip_states)
        TextView vipStates;

        public LocalViewHolder(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);
        }
    }
}
