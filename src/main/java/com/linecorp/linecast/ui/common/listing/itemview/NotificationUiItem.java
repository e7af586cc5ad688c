/*
 * Renders one NotificationItem as a list row. The constructor keeps the item and an EventBus, and
 * bind fills a LocalViewHolder with the image, the message, the sent time shown as time-ago text
 * and an unread marker. Clicking the row posts a NotificationSelected event carrying the item and
 * the current listener. The public fields unread and listener are set from outside. unread only
 * takes effect at the next bind, while listener is read when the row is clicked.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.linecorp.linecast.apiclient.p7model.NotificationItem;
import com.linecorp.linecast.ui.common.listing.ItemView;
import com.linecorp.linecast.ui.common.listing.PageCursor;
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewMarker;
import com.linecorp.linecast.util.date.TimeAgoFormatter;
import com.linecorp.linecast.util.image.CircleBorderTransformation;
import com.linecorp.linecast.util.image.ImageLoader;
import com.linecorp.live.R;

import org.greenrobot.eventbus.EventBus;

/**
 * The ids bound in LocalViewHolder must all exist in item_notification, or ButterKnife fails when
 * the holder is created.
 */
@RecyclerItemViewMarker(layoutId = R.layout.item_notification, holderClass = NotificationUiItem.LocalViewHolder.class)
public final class NotificationUiItem implements ItemView {

    @NonNull
    NotificationItem item;
    /**
     * Read in bind to show or hide newIconView.
     */
    public boolean unread;
    /**
     * Passed through unchanged into NotificationSelected at click time and may be null.
     */
    @Nullable
    public PageCursor listener;
    /**
     * May be null, in which case row clicks post nothing.
     */
    EventBus eventBus;
    private TimeAgoFormatter timeFormatter;

    public NotificationUiItem(@NonNull NotificationItem item, EventBus eventBus) {
        this.item = item;
        this.eventBus = eventBus;
        // Each row gets its own formatter, which is used only in bind.
        this.timeFormatter = new TimeAgoFormatter();
    }

    @Override
    public final void bind(RecyclerView.ViewHolder holder) {
        LocalViewHolder holder1 = (LocalViewHolder) holder;

        // When the item has no image resource, the URL passed to ImageLoader stays the empty
        // string. The same profile drawable is given for both of ImageLoader's drawable arguments.
        String imageUrl = "";
        if (item.getImageResource() != null) {
            imageUrl = item.getImageResource().toString();
        }

        ImageLoader.load(imageUrl, R.drawable.ic_notification_profile, R.drawable.ic_notification_profile,
                new CircleBorderTransformation(holder1.profileImageView.getContext()), holder1.profileImageView);

        holder1.messageView.setText(item.getMessage());
        holder1.timeView.setText(timeFormatter.formatTimeAgo(item.getSentTime()));

        // INVISIBLE keeps the icon's space, so read and unread rows lay out the same. Both states
        // are set explicitly because holders are recycled between rows.
        holder1.newIconView.setVisibility(unread ? View.VISIBLE : View.INVISIBLE);

        // The listener is replaced on every bind so a recycled row posts for its current item. It
        // reads item and listener when clicked.
        holder1.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (eventBus != null) {
                    eventBus.post(new NotificationSelected(item, listener));
                }
            }
        });
    }

    public static class LocalViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.profile_image)
        ImageView profileImageView;
        @Bind(R.id.message)
        TextView messageView;
        @Bind(androidx.media.R.id.time)
        TextView timeView;
        @Bind(R.id.new_icon)
        View newIconView;

        /**
         * Binding happens once per inflated view here, not in each call to bind.
         */
        public LocalViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Event posted on the EventBus when a notification row is tapped, pairing the item with the
     * row's optional listener.
     */
    public static final class NotificationSelected {
        public final NotificationItem item;
        @Nullable
        public final PageCursor listener;

        public NotificationSelected(NotificationItem item, @Nullable PageCursor listener) {
            this.item = item;
            this.listener = listener;
        }
    }
}
