/*
 * Models one user-level row of the user page list, tied by ItemView to its layout and
 * LocalViewHolder. bind fills the icon, name and viewer-style level badge from the UserInfoItem.
 * It labels the badge with a string from the fragment's resources followed by the number. It
 * installs a click handler that posts a USER_LEVEL event on the EventBus and sends a tracking
 * event.
 */
package com.linecorp.linecast.ui.userpage;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.ui.common.component.LevelTextView;
import com.linecorp.linecast.ui.common.listing.BindableItem;
import com.linecorp.linecast.ui.common.listing.ItemView;
import com.linecorp.live.R;

@ItemView(layout = R.layout.user_info_list_user_level_item, viewHolder = UserInfoListUserLevelItem.LocalViewHolder.class)
public final class UserInfoListUserLevelItem implements BindableItem {
    private MyPageEndNewFragment fragment;
    EventBus eventBus;
    UserInfoItem item;

    UserInfoListUserLevelItem(final UserInfoItem item, final MyPageEndNewFragment fragment,
                              final EventBus eventBus) {

        this.item = item;
        this.fragment = fragment;
        this.eventBus = eventBus;
    }

    @Override
    public final void bind(final RecyclerView.ViewHolder viewHolder1) {
        final LocalViewHolder holder = (LocalViewHolder) viewHolder1;
        // When item or its section is null nothing is bound, not even the click listener.
        if (item != null && item.section != null) {
            holder.itemIcon.setBackground(holder.itemIcon.getResources().getDrawable(item.iconResId));
            holder.itemName.setText(item.name);
            holder.itemUserLevelIcon.setLevel(LevelTextView.LevelStyle.VIEWER_LARGE, item.userLevel);
            // The label is the fragment's level string, a space, then the number, so level 12
            // shows as that string followed by " 12".
            holder.itemUserLevelIcon
                    .setText(fragment.getString(R.string.userpage_userlevel_level) + " " + item.userLevel);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v  ) {
                    // Unlike the streamer-level row there is no ClickThrottle check, so every
                    // click posts the event when the section is USER_LEVEL and always sends the
                    // tracking event.
                    if (item.section.equals(Section.USER_LEVEL)) {
                        eventBus.post(MyPageEvent.Factory.create(Section.USER_LEVEL, v));
                    }
                    LineCastApp.getTracker()
                            .sendEvent("MyPage", "ViewerLevel");
                }
            });
        }
    }

    public static class LocalViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.item_name)
        TextView itemName;
        @Bind(R.id.user_item_icon)
        ImageView itemIcon;
        @Bind(R.id.item_level_icon)
        LevelTextView itemUserLevelIcon;

        public LocalViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
