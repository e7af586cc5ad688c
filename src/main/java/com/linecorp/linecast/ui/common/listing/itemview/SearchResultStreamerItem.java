/*
 * Shows one streamer in a search result list and keeps its follow state and follower count in step
 * with follow events. The constructor records the streamer's following flag in the app data store.
 * bind fills the LocalViewHolder with the name, an official-account icon, level, follower count,
 * live badge, follow button and display id, and it turns row taps into StreamerClickEvent posts on
 * the EventBus. updateFollowerCount, the SearchResultStreamersFragment.FollowerCountListener
 * callback, changes the stored count by one, and the new value appears on the next bind.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.p7model.StreamerFollowingView;
import com.linecorp.linecast.apiclient.p7model.enums.AccessPolicy;
import com.linecorp.linecast.apiclient.p7model.enums.LiveMode;
import com.linecorp.linecast.apiclient.p7model.enums.UserType;
import com.linecorp.linecast.billing.LiveBadgeHelper;
import com.linecorp.linecast.events.FollowStatusEvent;
import com.linecorp.linecast.network.obs.ImageSize;
import com.linecorp.linecast.ui.common.FollowButtonController;
import com.linecorp.linecast.ui.common.component.FollowCheckBox;
import com.linecorp.linecast.ui.common.component.LevelTextView;
import com.linecorp.linecast.ui.common.listing.ItemView;
import com.linecorp.linecast.ui.common.listing.PageCursor;
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewApngManager;
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewMarker;
import com.linecorp.linecast.ui.search.SearchResultStreamersFragment;
import com.linecorp.linecast.util.CountFormatter;
import com.linecorp.linecast.util.ViewLayoutUtils;
import com.linecorp.linecast.widget.TextViewCompat;
import com.linecorp.live.R;

import org.greenrobot.eventbus.EventBus;

@RecyclerItemViewMarker(
    layoutId = R.layout.item_searchresult_streamer,
    holderClass = SearchResultStreamerItem.LocalViewHolder.class)
public final class SearchResultStreamerItem implements ItemView, SearchResultStreamersFragment.FollowerCountListener {

    /**
     * Replaced by a new controller on each bind for a streamer who is not the current user, and
     * read through this field by the follow button's click listener.
     */
    FollowButtonController followHandler;
    EventBus eventBus;
    @Nullable
    public PageCursor listener;
    /**
     * Set by the constructor. bind shows or hides the divider from it on every call.
     */
    public boolean hideBottomLine = false;
    StreamerFollowingView streamer;
    private RecyclerItemViewApngManager apngManager;

    @Override
    public final void bind(final RecyclerView.ViewHolder holder) {
        final LocalViewHolder viewHolder = (LocalViewHolder) holder;

        final View itemView = viewHolder.itemView;

        viewHolder.userName.setText(streamer.getName());
        final Drawable drawable;
        // Official accounts get an icon beside their name, and getUserType must not be null here.
        // setBounds gives the icon its minimum size, because setCompoundDrawables uses the
        // drawable's existing bounds.
        if (streamer.getUserType().equals(
            UserType.OA)) {
            drawable = ContextCompat.getDrawable(viewHolder.itemView.getContext(),
                    R.drawable.icn_chat_official_account);
            if (drawable != null) {
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            }
        } else {
            drawable = null;
        }
        // check rtl
        if (ViewLayoutUtils.isViewRtl(viewHolder.itemView)) {
            // setCompoundDrawables takes absolute left and right slots, so RTL places the icon on
            // the left to keep it after the name in reading order. Passing null in the other slot
            // clears any icon left on a recycled row.
            viewHolder.userName.setCompoundDrawables(drawable, null, null, null);
        } else {
            viewHolder.userName.setCompoundDrawables(null, null, drawable, null);
        }

        viewHolder.level.setLevel(
            streamer.isCelebrity() ? LevelTextView.LevelType.CELEB : LevelTextView.LevelType.STREAMER, streamer.getStreamerLevel());
        // Rank display is not used in this row: the left margin is shown and the rank container is
        // hidden on every bind.
        viewHolder.profileLeftMargin.setVisibility(View.VISIBLE);
        viewHolder.rankBadgeContainer.setVisibility(View.GONE);

        // This value is updated too.
        viewHolder.followerCount.setText(CountFormatter.formatCount(streamer.getFollowerCount()));

        ImageSize.ProfileM.load(viewHolder.profileImageView, streamer.getProfileImageUrl(), true);
        // liveIndicator may be null in the holder but is used here unchecked, so any layout used
        // with this item must contain that id.
        if (streamer.getOnAir()) {
            viewHolder.liveIndicator.setVisibility(View.VISIBLE);
        } else {
            viewHolder.liveIndicator.setVisibility(View.GONE);
        }
        // The private flag is true only when an on-air stream prop exists with PRIVATE access. A
        // missing prop passes LiveMode.NULL rather than null.
        LiveBadgeHelper.instance.bind(
            streamer.getOnAir(),
            streamer.getOnAirStreamProp() != null && streamer.getOnAirStreamProp().getAccessPolicy() == AccessPolicy.PRIVATE,
            streamer.getOnAirStreamProp() == null ? LiveMode.NULL : streamer.getOnAirStreamProp().getLiveMode(),
            viewHolder.badgeContainer, apngManager, true);

        // The current user's own entry hides the follow button, and no controller or click
        // listener is set up for it.
        if (LineCastApp.isCurrentUser(streamer.getId())) {
            viewHolder.followButton.setVisibility(View.GONE);
        } else {
            viewHolder.followButton.setVisibility(View.VISIBLE);
            viewHolder.followButton.setCheckedByUserId(streamer.getId());
            viewHolder.followButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.live_btn_ic_follow, 0, 0, 0);

            this.followHandler = new FollowButtonController(viewHolder.followButton, streamer.getId());
            viewHolder.followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(final View v) {
                    if (viewHolder.followButton.isChecked()) {
                        followHandler.toggleFollow();
                    } else {
                        followHandler.unfollow();
                    }
                }
            });
        }
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View v) {
                // eventBus is null-checked here, so an item built without a bus ignores row taps
                // instead of failing.
                if (eventBus != null) {
                    eventBus.post(new StreamerClickEvent(
                        StreamerClickEvent.StreamerClickType.Click,
                        streamer,
                        listener
                    ));
                }
            }
        });

        viewHolder.displayId.setText(streamer.getDisplayId());

        if (hideBottomLine) {
            viewHolder.bottomLine.setVisibility(View.GONE);
        } else {
            viewHolder.bottomLine.setVisibility(View.VISIBLE);
        }
    }

    public SearchResultStreamerItem(
        final StreamerFollowingView streamer,
        final RecyclerItemViewApngManager apngManager,
        final Boolean hideBottomLine,
        final EventBus eventBus){
        this.streamer = streamer;
        this.eventBus = eventBus;
        this.apngManager = apngManager;
        this.hideBottomLine = hideBottomLine;
        // Writes the streamer's following flag, keyed by id, into the app data store as soon as
        // the item is built, before any bind.
        LineCastApp.getDataStore().setFlag(streamer.getId(), streamer.getFollowing());
    }

    @Override
    public final void updateFollowerCount(FollowStatusEvent event) {
        // Items without a streamer or a streamer id ignore every event.
        if (streamer == null || streamer.getId() == null) {
            return;
        }
        // Only events for this streamer's id change the count. A follow adds one and an unfollow
        // subtracts one, so 120 becomes 121 or 119, and the label changes only when bind runs
        // again.
        if (event.getTargetId().equals(streamer.getId())) {
            if (event.getFollowing()) {
                streamer.setFollowerCount(streamer.getFollowerCount() + 1);
            } else {
                streamer.setFollowerCount(streamer.getFollowerCount() - 1);
            }
        }
    }
    public static class LocalViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.profile_left_margin) View profileLeftMargin;
        @Bind(R.id.rank_badge_container) View rankBadgeContainer;
        @Bind(R.id.rank_badge) ImageView rankBadge;
        @Bind(R.id.rank_text) TextView rankTextView;
        @Bind(R.id.profile_image) ImageView profileImageView;
        @Bind(R.id.user_name) TextViewCompat userName;
        @Bind(R.id.level) LevelTextView level;
        @Bind(R.id.follower_count) TextView followerCount;
        @Bind(R.id.display_id) TextView displayId;

        @Bind(R.id.btn_follow) FollowCheckBox followButton;

        @Nullable @Bind(R.id.live_indicator) View liveIndicator;
        @Bind(R.id.badge_container) public ViewGroup badgeContainer;

        @Bind(R.id.divider) public View bottomLine;

        public LocalViewHolder(final View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Message posted on the EventBus for row taps. This item posts only the Click type.
     */
    public static final class StreamerClickEvent {
        public enum StreamerClickType {
            Click,
            Following,
        }
        public final StreamerClickType type;
        public final StreamerFollowingView streamer;
        public @Nullable final PageCursor listener;

        private StreamerClickEvent(
            final StreamerClickType type,
            final StreamerFollowingView streamer,
            final @Nullable PageCursor listener) {

            this.type = type;
            this.streamer = streamer;
            this.listener = listener;
        }

        @Override
        public final String toString() {
            // Formats the event as, for example, "Type:Click, name : <name>, isFollowing : true".
            // It dereferences streamer, so streamer must not be null.
            return String.format("Type:%s, name : %s, isFollowing : %s", type.name(), streamer.getName(), streamer.getFollowing());
        }

    }
}
