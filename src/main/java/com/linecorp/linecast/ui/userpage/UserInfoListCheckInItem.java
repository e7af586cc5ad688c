/*
 * Defines the check-in row on the user's page; the RecyclerItemViewMarker annotation pairs it with
 * its layout and LocalViewHolder. bind fills the holder's icon and name from a UserPageMenuItem
 * and installs a click listener. A click that FastClickGuard does not reject posts a
 * UserPageItemHolder, carrying the CHECK_IN type and the clicked view, on the EventBus given to
 * the constructor. It then logs a MyPage action.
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
        layoutId = R.layout.user_info_list_check_in_item,
        holderClass = UserInfoListCheckInItem.LocalViewHolder.class)
public final class UserInfoListCheckInItem implements ItemView {

	UserPageMenuItem item;
	EventBus eventBus;

	@Override
	public final void bind(RecyclerView.ViewHolder holder) {
		LocalViewHolder localHolder = (LocalViewHolder) holder;

		// A null item or type returns before anything is set, so a recycled holder keeps the icon,
		// text and listener from its previous bind.
		if (item == null || item.type == null) {
			return;
		}

		localHolder.itemIcon.setBackground(localHolder.itemIcon.getResources().getDrawable(item.iconResId));
		localHolder.itemName.setText(item.name);
		localHolder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (FastClickGuard.isFastClick()) {
					return;
				}

				// Only the post depends on the type being CHECK_IN; the tracking log below runs
				// for any type once the fast-click check passes.
				if (item.type.equals(MyPageEndNewFragment.MyPageItemType.CHECK_IN)) {
					eventBus.post(
							UserPageItemBuilder.UserPageItemHolder.of(MyPageEndNewFragment.MyPageItemType.CHECK_IN, v));
				}

				LineCastApp.getEventTracker().logAction("MyPage", "CheckIn_Click");
			}
		});
	}

	UserInfoListCheckInItem(@NonNull UserPageMenuItem item, EventBus eventBus) {
		this.item = item;
		this.eventBus = eventBus;
	}

    public static class LocalViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.item_name)
        TextView itemName;
        @Bind(R.id.user_item_icon)
        ImageView itemIcon;

        public LocalViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
