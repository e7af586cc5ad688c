/*
 * Defines the item-shop row on the user's page. bind fills icon and name from the UserPageMenuItem
 * and toggles a badge from the global red-dot revision for the itemshop type. It also installs a
 * click listener. A click that FastClickGuard does not reject posts an ITEM_SHOP
 * UserPageItemHolder carrying the clicked view on the EventBus. It then logs a Shop_Click action
 * under MyPage.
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
import com.linecorp.linecast.config2.GlobalConfigManager;
import com.linecorp.linecast.config2.RedDotRevisionUpdater;
import com.linecorp.linecast.ui.common.FastClickGuard;
import com.linecorp.linecast.ui.common.listing.ItemView;
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewMarker;
import com.linecorp.live.R;

import org.greenrobot.eventbus.EventBus;

@RecyclerItemViewMarker(
        layoutId = R.layout.user_info_list_item_shop_item,
        holderClass = UserInfoListItemShopItem.LocalViewHolder.class)
public final class UserInfoListItemShopItem implements ItemView {

	public boolean hinted = false;
	EventBus eventBus;

	@Override
	public final void bind(RecyclerView.ViewHolder holder) {
		LocalViewHolder localHolder = (LocalViewHolder) holder;

		// item is declared further down the class; field order does not matter in Java, so the
		// constructor has already assigned it by the time bind runs.
		if (item == null || item.type == null) {
			return;
		}

		localHolder.itemIcon.setBackground(localHolder.itemIcon.getResources().getDrawable(item.iconResId));
		localHolder.itemName.setText(item.name);
		// hasChanged is queried on every bind, so a list refresh reflects the latest itemshop
		// revision without the row holding any badge state.
		if (GlobalConfigManager.getInstance().revisionUpdator.redDotRevisionUpdator.hasChanged(RedDotRevisionUpdater.RedDotType.itemshop)) {
			localHolder.hintIcon.setVisibility(View.VISIBLE);
			localHolder.hintIcon.setBackground(localHolder.hintIcon.getResources().getDrawable(R.drawable.bdg_my_list_new));
		} else {
			localHolder.hintIcon.setVisibility(View.GONE);
		}
        localHolder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (FastClickGuard.isFastClick()) {
					return;
				}

				// The listener reads item when clicked, not when bound, so it uses whatever item
				// this row object holds at that moment.
				if (item.type.equals(MyPageEndNewFragment.MyPageItemType.ITEM_SHOP)) {
					eventBus.post(
							UserPageItemBuilder.UserPageItemHolder.of(MyPageEndNewFragment.MyPageItemType.ITEM_SHOP, v));
				}

                LineCastApp.getEventTracker().logAction("MyPage", "Shop_Click");
			}
        });
	}

	UserPageMenuItem item;

	UserInfoListItemShopItem(@NonNull UserPageMenuItem item, boolean hinted, EventBus eventBus) {
		this.item = item;
		this.hinted = hinted;
		this.eventBus = eventBus;
	}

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
