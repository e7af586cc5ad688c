/*
 * Shows one user in a recycler list row and reports taps on that row through an EventBus. Each
 * instance holds a user, a profile key used to build the image URL, and the bus. bind fills a
 * LocalViewHolder with the name, the animated profile image and the viewer level, and sets a click
 * listener that posts a ClickEvent.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.linecorp.linecast.network.obs.ImageSize;
import com.linecorp.linecast.p7chat.model.data.User;
import com.linecorp.linecast.ui.common.component.LevelTextView;
import com.linecorp.linecast.ui.common.listing.ItemView;
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewMarker;
import com.linecorp.linecast.util.image.ImageLoader;
import com.linecorp.live.R;

import org.greenrobot.eventbus.EventBus;

/**
 * 유저 정보
 */
@RecyclerItemViewMarker(
        layoutId = R.layout.item_vip_user_recycler,
        holderClass = VipUserItem.LocalViewHolder.class
)
public final class VipUserItem implements ItemView {
    /**
     * Receives a ClickEvent each time the bound row is tapped.
     */
    EventBus eventBus;
    private String profileKey;
    User user;

    /**
     * Event posted on the bus with the tapped user; Click is the only action defined.
     */
    public static final class ClickEvent {
        public final Action action;
        public final User item;

        ClickEvent(Action action, User item) {
            this.action = action;
            this.item = item;
        }

        public enum Action {
            Click,
        }

        @Override
        public String toString() {
            // Reads the user's display name, so item must not be null here.
            return String.format("Type:%s, item:%s", action.name(), item.getDisplayName());
        }
    }

    public VipUserItem(User user, String profileKey, EventBus bus) {
        this.user = user;
        this.profileKey = profileKey;
        eventBus = bus;
    }

    /**
     * The holder must be a LocalViewHolder, the class named in the marker annotation; any other
     * holder fails the cast.
     */
    @Override
    public final void bind(RecyclerView.ViewHolder holder_) {
        final LocalViewHolder holder = (LocalViewHolder) holder_;
        holder.nameView.setText(user.getDisplayName());

        // The listener is replaced on every bind, so a reused row always posts the user of the
        // item that bound it last.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                eventBus.post(new ClickEvent(ClickEvent.Action.Click, user));
            }
        });


        // The profile URL comes from the user for this item's profile key and is converted to the
        // ProfileM size; the default profile drawable is passed as the fallback image.
        ImageLoader.loadAnimated(
                holder.iconView.getContext(),
                ImageSize.ProfileM.toUrl(user.getProfileImageUrl(profileKey)),
                R.drawable.img_live_profile_default_03,
                new com.bumptech.glide.request.target.GlideDrawableImageViewTarget(holder.iconView),
                false
        );
        holder.levelTextView.setLevel(LevelTextView.LevelType.VIEWER, user.getLevel());
    }

    /**
     * The constructor's ButterKnife.bind call fills the three annotated fields from the row view.
     */
    public static class LocalViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.iconView)
        ImageView iconView;
        @Bind(R.id.nameView)
        TextView nameView;
        @Bind(R.id.level)
        LevelTextView levelTextView;

        public LocalViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
