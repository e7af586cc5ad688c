/*
 * Defines the event row on the user's page. bind fills icon and name from the UserPageMenuItem and
 * shows or hides a badge. The badge depends on whether the global red-dot revision for events has
 * changed. bind also installs a click listener. A click that FastClickGuard does not reject posts
 * a UserPageItemHolder with the EVENT type and the clicked view to the EventBus supplied at
 * construction.
 */
package com.linecorp.linecast.ui.userpage;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.linecorp.linecast.config2.GlobalConfigManager;
import com.linecorp.linecast.config2.RedDotRevisionUpdater;
import com.linecorp.linecast.ui.common.FastClickGuard;
import com.linecorp.linecast.ui.common.listing.ItemView;
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewMarker;
import com.linecorp.live.R;

import org.greenrobot.eventbus.EventBus;

@RecyclerItemViewMarker(
        layoutId = R.layout.user_info_list_event_item,
        holderClass = UserInfoListEventItem.LocalViewHolder.class)
public final class UserInfoListEventItem implements ItemView {
    UserPageMenuItem item;
    EventBus eventBus;

    @Override
    public final void bind(RecyclerView.ViewHolder holder) {
        LocalViewHolder localHolder = (LocalViewHolder) holder;

        // Returning early also skips the badge and listener, so a recycled holder keeps its
        // previous state when item or type is null.
        if (item == null || item.type == null) {
            return;
        }

        localHolder.itemIcon.setBackground(localHolder.itemIcon.getResources().getDrawable(item.iconResId));
        localHolder.itemName.setText(item.name);
        // The badge state is read from GlobalConfigManager on each bind rather than stored in the
        // row, so rebinding picks up a changed revision.
        if (GlobalConfigManager.getInstance().revisionUpdator.redDotRevisionUpdator.hasChanged(RedDotRevisionUpdater.RedDotType.event)) {
            localHolder.hintIcon.setVisibility(View.VISIBLE);
            localHolder.hintIcon.setBackground(localHolder.hintIcon.getResources().getDrawable(R.drawable.bdg_my_list_new));
        } else {
            // GONE makes the badge take no space, and setting it explicitly clears a VISIBLE state
            // left over from a recycled holder.
            localHolder.hintIcon.setVisibility(View.GONE);
        }
        localHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
			public void onClick(View v) {
				if (FastClickGuard.isFastClick()) {
					return;
				}

                // This post is the listener's only action; no tracking action follows it, unlike
                // the other rows here.
                if (item.type.equals(MyPageEndNewFragment.MyPageItemType.EVENT)) {
                    eventBus.post(
                            UserPageItemBuilder.UserPageItemHolder.of(MyPageEndNewFragment.MyPageItemType.EVENT, v));
                }

            }
        });
    }

    UserInfoListEventItem(@NonNull UserPageMenuItem item, EventBus eventBus) {
        this.item = item;
        this.eventBus = eventBus;
    }

    public static class LocalViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.item_name)
        TextView itemName;
        @Bind(R.id.user_item_icon)
        ImageView itemIcon;
        @Bind(R.id.hint_icon)
        ImageView hintIcon;

        public LocalViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
