/*
 * Models one streamer-level row of the user page list. The ItemView annotation ties the row to its
 * layout and to LocalViewHolder, whose constructor fills the view fields through ButterKnife. bind
 * copies the UserInfoItem's icon, name and streamer level into those views. It then installs a
 * click handler that, unless ClickThrottle reports a throttled click, posts a STREAMER_LEVEL event
 * on the shared EventBus and sends a tracking event.
 */
package com.linecorp.linecast.ui.userpage;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.ui.common.ClickThrottle;
import com.linecorp.linecast.ui.common.component.LevelTextView;
import com.linecorp.linecast.ui.common.listing.BindableItem;
import com.linecorp.linecast.ui.common.listing.ItemView;
import com.linecorp.live.R;

@ItemView(layout = R.layout.user_info_list_streamer_level_item, viewHolder = UserInfoListStreamerLevelItem.LocalViewHolder.class)
public final class UserInfoListStreamerLevelItem implements BindableItem {
    private MyPageEndNewFragment fragment;
    EventBus eventBus;
    UserInfoItem item;

    UserInfoListStreamerLevelItem(final UserInfoItem item, final MyPageEndNewFragment fragment,
                                  final EventBus eventBus) {
        this.item = item;
        this.fragment = fragment;
        this.eventBus = eventBus;
    }

    @Override
    public final void bind(final RecyclerView.ViewHolder viewHolder1) {
        final LocalViewHolder holder = (LocalViewHolder) viewHolder1;
        // A null item or a null section skips all of binding, including setting the click
        // listener.
        if (item != null && item.section != null) {
            // iconResId goes straight to Resources.getDrawable, so it must name an existing
            // drawable resource or the lookup throws.
            holder.itemIcon.setBackground(holder.itemIcon.getResources().getDrawable(item.iconResId));
            holder.itemName.setText(item.name);
            holder.itemStreamerLevelIcon.setLevel(LevelTextView.LevelStyle.STREAMER_LARGE, item.streamerLevel);
            // The listener reads this row's item, and each bind replaces any listener the recycled
            // holder carried from an earlier row.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignore clicks that arrive too quickly after the previous one
                    if (ClickThrottle.isThrottled()) {
                        return;
                    }
                    // The event is posted only for a STREAMER_LEVEL section, while the tracking
                    // call below runs for any section once the throttle check passes.
                    if (item.section.equals(Section.STREAMER_LEVEL)) {
                        eventBus.post(MyPageEvent.Factory.create(Section.STREAMER_LEVEL, v));
                    }
                    LineCastApp.getTracker()
                            .sendEvent("MyPage", "StreamerLevel");
                }
            });
        }
    }

    /**
     * The constructor binds all three views by id, so they are set before any bind call reaches
     * this holder.
     */
    public static class LocalViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.item_name)
        TextView itemName;
        @Bind(R.id.user_item_icon)
        ImageView itemIcon;
        @Bind(R.id.item_level_icon)
        LevelTextView itemStreamerLevelIcon;

        public LocalViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
