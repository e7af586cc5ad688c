/*
 * Defines the inventory row on the user's page. Its badge comes from the hinted flag passed to the
 * constructor, not from the global red-dot config. bind fills icon and name, shows the badge when
 * hinted is true and sets a click listener. The listener checks FastClickGuard, posts an INVENTORY
 * UserPageItemHolder on the EventBus and logs an Items_Click action.
 */
package com.linecorp.linecast.ui.userpage;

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
        layoutId = R.layout.user_info_list_inventory_item,
        holderClass = UserInfoListInventoryItem.LocalViewHolder.class)

public final class UserInfoListInventoryItem implements ItemView {

	UserPageMenuItem item;
	/**
	 * This field is public and mutable, so callers may change it after construction; the change
	 * appears only on the next bind.
	 */
	public boolean hinted = false;
	EventBus eventBus;

	@Override
	public final void bind(RecyclerView.ViewHolder holder) {
		LocalViewHolder localHolder = (LocalViewHolder) holder;

		if (item == null || item.type == null) {
			return;
		}

		localHolder.itemIcon.setBackground(localHolder.itemIcon.getResources().getDrawable(item.iconResId));
		localHolder.itemName.setText(item.name);

		// The else branch matters because holders are recycled: without it, a badge shown in one
		// bind would stay visible after hinted becomes false.
		if (hinted) {
			localHolder.hintIcon.setVisibility(View.VISIBLE);
			localHolder.hintIcon
			.setBackground(localHolder.hintIcon.getResources().getDrawable(R.drawable.bdg_my_list_new));
		} else {
			localHolder.hintIcon.setVisibility(View.GONE);
		}


		localHolder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (FastClickGuard.isFastClick()) {
					return;
				}

				if (item.type.equals(MyPageEndNewFragment.MyPageItemType.INVENTORY)) {
					eventBus.post(
							UserPageItemBuilder.UserPageItemHolder.of(MyPageEndNewFragment.MyPageItemType.INVENTORY, v));
				}

				LineCastApp.getEventTracker().logAction("MyPage", "Items_Click");
			}
		});
	}

	UserInfoListInventoryItem(@NonNull UserPageMenuItem item, boolean hinted, EventBus eventBus) {
		this.item = item;
		this.hinted = hinted;
		this.eventBus = eventBus;
	}

    /**
     * ButterKnife.bind in the constructor fills all three fields when the holder is created, so
     * bind can use them directly.
     */
    public static class LocalViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.item_name)
        TextView itemName;
        @Bind(R.id.item_icon)
        ImageView itemIcon;
        @Bind(R.id.hint_icon)
        ImageView hintIcon;

        public LocalViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
