/*
 * Defines the star row on the user's page, showing icon, name and the user's gem count. bind reads
 * the count from LineCastApp storage on each call, so every rebind refreshes it. A click that
 * FastClickGuard does not reject posts a STAR UserPageItemHolder with the clicked view on the
 * EventBus. It then logs a Gems_Click action.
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
        layoutId = R.layout.user_info_list_item_star_item,
        holderClass = UserInfoListItemStarItem.LocalViewHolder.class)
public final class UserInfoListItemStarItem implements ItemView {

	UserPageMenuItem item;
	EventBus eventBus;

	@Override
	public final void bind(RecyclerView.ViewHolder holder) {
		LocalViewHolder localHolder = (LocalViewHolder) holder;

		if (item == null || item.type == null) {
			return;
		}

		localHolder.itemIcon.setBackground(localHolder.itemIcon.getResources().getDrawable(item.iconResId));
		localHolder.itemName.setText(item.name);

		// toString gives the decimal text of the stored count; for example, a stored count of 12
		// shows as "12".
		Integer gemCount = LineCastApp.getStorage().getGemCount();
		localHolder.gemCount.setText(gemCount.toString());
		localHolder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (FastClickGuard.isFastClick()) {
					return;
				}

				// The type check guards only the post; the Gems_Click log runs for any type once
				// the fast-click guard passes.
				if (item.type.equals(MyPageEndNewFragment.MyPageItemType.STAR)) {
					eventBus.post(
							UserPageItemBuilder.UserPageItemHolder.of(MyPageEndNewFragment.MyPageItemType.STAR, v));
				}

				LineCastApp.getEventTracker().logAction("MyPage", "Gems_Click");
			}
		});
	}

	UserInfoListItemStarItem(@NonNull UserPageMenuItem item, EventBus eventBus) {
		this.item = item;
		this.eventBus = eventBus;
	}

    /**
     * ButterKnife.bind in the constructor fills all four fields when the holder is created, so
     * bind can use them directly.
     */
    public static class LocalViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.item_name)
        TextView itemName;
        @Bind(R.id.item_icon)
        ImageView itemIcon;
        @Bind(R.id.hint_icon)
        ImageView hintIcon;
        @Bind(R.id.gemCount)
        TextView gemCount;

        public LocalViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
