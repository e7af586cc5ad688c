/*
 * Fills the level row from a UserPageMenuItem. Its icon and name are set, count drives the
 * streamer badge, and subCount drives the viewer badge plus its text label. A tap becomes an event
 * on the EventBus plus a tracked action. info and eventBus are package-visible, and nothing in
 * this class assigns them, so both must be set before bind runs and before the row is tapped.
 */
package com.linecorp.linecast.ui.userpage;

import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.ui.common.FastClickGuard;
import com.linecorp.linecast.ui.common.component.LevelTextView;
import com.linecorp.linecast.ui.common.listing.ItemView;
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewMarker;
import com.linecorp.live.R;

import org.greenrobot.eventbus.EventBus;

/**
 * Row for the level entry. Shows the streamer level from info.count and the viewer level from
 * info.subCount; the layout and holder class are given by the marker annotation.
 */
@RecyclerItemViewMarker(
        layoutId = R.layout.user_info_list_level_item,
        holderClass = UserInfoListLevelItem.LocalViewHolder.class
)
public final class UserInfoListLevelItem implements ItemView {

    /**
     * Read on every bind and read again inside the click handler, so a later reassignment changes
     * what a tap does.
     */
    UserPageMenuItem info;

    /**
     * Must be non-null by the time a LEVEL row is tapped.
     */
    EventBus eventBus;

    @Override
    public final void bind(RecyclerView.ViewHolder holder) {
        final LocalViewHolder viewHolder = ((LocalViewHolder) holder);
        // On this early return the recycled holder keeps whatever it last showed, including its
        // old click listener.
        if (info == null || info.type == null) {
            return;
        }
        final Resources res = viewHolder.itemIcon.getResources();
        viewHolder.itemIcon.setBackground(res.getDrawable(info.iconResId));
        viewHolder.itemName.setText(info.name);
        // Here count carries the streamer level and subCount the viewer level, not item counts.
        viewHolder.itemStreamerLevelIcon.setLevel(LevelTextView.LevelType.STREAMER, info.count);
        viewHolder.itemUserLevelIcon.setLevel(LevelTextView.LevelType.VIEWER_LARGE, info.subCount);
        // Label is the localized level string, a space, then the number; subCount 12 gives a label
        // ending in " 12".
        viewHolder.itemUserLevelIcon.setText(
                viewHolder.itemUserLevelIcon.getResources()
                        .getString(R.string.userpage_userlevel_level) + " " + info.subCount);

        // Each bind installs a new listener that replaces the previous one, so a recycled holder
        // acts for the item bound last.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Drops a tap that comes too soon after a previous one; neither the event nor the
                // tracking call runs.
                if (FastClickGuard.isFastClick()) {
                    return;
                }
                // Only a LEVEL item posts, and the holder carries the tapped view along with the
                // type. The tracking call below runs for any type.
                if (info.type.equals(MyPageEndNewFragment.MyPageItemType.LEVEL)) {
                    eventBus.post(UserPageItemBuilder.UserPageItemHolder.of(MyPageEndNewFragment.MyPageItemType.LEVEL, v));
                }
                LineCastApp.getEventTracker().logAction("MyPage","Level_Click");
            }
        });
    }

    /**
     * ButterKnife.bind finds the views once, in the constructor; the holder then reuses them
     * across every bind.
     */
    public static class LocalViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.user_item_icon)
        ImageView itemIcon;

        @Bind(R.id.item_name)
        TextView itemName;

        @Bind(R.id.item_streamer_level_icon)
        LevelTextView itemStreamerLevelIcon;

        @Bind(R.id.item_user_level_icon)
        LevelTextView itemUserLevelIcon;

        public LocalViewHolder(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);
        }
    }
}
