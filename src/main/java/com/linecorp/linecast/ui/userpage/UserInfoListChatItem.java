/*
 * Binds the chat row of the user page list. bindViewHolder fills the icon and name from a
 * UserInfoListItemView and shows or hides a hint icon. It also wires a guarded click that hands a
 * CHAT ItemViewHolder to eventBus.d and records a tracker event. The same bind subscribes to
 * MessageBoardBadge's unreadState, whose callback rewrites both the hint icon's visibility and
 * showHint, so that flag is shared between bind time and later unread updates. Instances come only
 * from create.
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
import com.linecorp.linecast.ui.MessageBoardBadge;
import com.linecorp.linecast.ui.common.FastClickGuard;
import com.linecorp.linecast.ui.common.listing.ListItem;
import com.linecorp.linecast.ui.common.listing.ListItemBinding;
import com.linecorp.linecast.util.ValueSubscriber;
import com.linecorp.live.R;

import org.greenrobot.eventbus.EventBus;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

@ListItemBinding(layout = R.layout.user_info_list_chat_item, viewHolder = UserInfoListChatItem.LocalViewHolder.class)
public final class UserInfoListChatItem implements ListItem {

    /**
     * Starting hint state given to create; the unread callback overwrites it, so a later rebind of
     * this item uses the last unread value received.
     */
    public boolean showHint = false;

    UserInfoListItemView item;
    EventBus eventBus;

    /**
     * Holds the subscription from the most recent bind that passed the null check.
     */
    Subscription subscription;

    @Override
    public final void bindViewHolder(RecyclerView.ViewHolder rawHolder) {
        LocalViewHolder viewHolder = (LocalViewHolder) rawHolder;
        // Rows with a null item or itemType are left as the recycled view had them, with no icon,
        // text, listener or subscription set.
        if (item != null && item.itemType != null) {
            viewHolder.itemIcon.setBackground(viewHolder.itemIcon.getResources().getDrawable(item.iconRes));
            viewHolder.itemName.setText(item.name);

            if (showHint) {
                viewHolder.hintIcon.setVisibility(View.VISIBLE);
                // The hint drawable is assigned only here, so it is set only when showHint is
                // already true at bind time.
                viewHolder.hintIcon.setBackground(viewHolder.hintIcon.getResources().getDrawable(R.drawable.ic_noti_item));
            } else {
                viewHolder.hintIcon.setVisibility(View.GONE);
            }
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View _view) {
                    //prevent fast click
                    if (FastClickGuard.isFastClick()) {
                        return;
                    }
                    // Only a CHAT itemType reaches eventBus; the tracker event below is recorded
                    // for any itemType that passes the fast-click guard.
                    if (item.itemType.equals(MyPageEndNewFragment.UserMenuItem.CHAT)) {
                        eventBus.post(MyPageItemList.ItemViewHolder.create(MyPageEndNewFragment.UserMenuItem.CHAT, _view));
                    }

                    LineCastApp.getEventTracker().logAction("MyPage", "Chat_Click");
                }
            });

            // keep the hint icon in sync with the unread state on the main thread
            subscription = MessageBoardBadge.getInstance()
                    .unreadState
                    .d()
                    .a(AndroidSchedulers.mainThread())
                    .a(new ValueSubscriber() {
                        @Override
                        public void onNext(Object value) {
                            // Assumes unreadState emits Boolean values; a null would throw on
                            // booleanValue below.
                            Boolean unread = (Boolean) value;
                            viewHolder.hintIcon.setVisibility(unread.booleanValue() ? View.VISIBLE : View.GONE);
                            showHint = unread;
                        }
                    });
        }
    }

    /**
     * Private, so create is the only way to build this item from outside the class.
     */
    private UserInfoListChatItem(@NonNull UserInfoListItemView item, boolean showHint, EventBus eventBus) {
        this.item = item;
        this.showHint = showHint;
        this.eventBus = eventBus;
    }

    public static UserInfoListChatItem create(@NonNull UserInfoListItemView item, boolean showHint, EventBus eventBus) {
        return new UserInfoListChatItem(item, showHint, eventBus);
    }

    public static class LocalViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.user_item_icon)
        ImageView itemIcon;
        @Bind(R.id.item_name)
        TextView itemName;
        @Bind(R.id.hint_icon)
        ImageView hintIcon;

        public LocalViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
