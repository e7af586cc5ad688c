/*
 * One avatar entry in an active-viewer list, bound into the item_player_active_user_recycler
 * layout. bind shows the name and a compact score only for ranks 1 to 3 and draws the profile and
 * its frame through FrameThumbnail. It sizes the avatar slot by rank and by whether there is a
 * frame. A tap posts a ClickEvent with the user and rank on the given EventBus. rank and score are
 * public fields set after construction, and bind reads them at that moment.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.linecorp.linecast.network.obs.ImageSize;
import com.linecorp.linecast.p7chat.model.data.User;
import com.linecorp.linecast.p7chat.model.extension.UserExtensionKt;
import com.linecorp.linecast.ui.common.UiUtil;
import com.linecorp.linecast.ui.common.component.FrameThumbnail;
import com.linecorp.linecast.ui.common.listing.ItemView;
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewMarker;
import com.linecorp.linecast.util.CountFormatter;
import com.linecorp.live.R;

import org.greenrobot.eventbus.EventBus;

@RecyclerItemViewMarker(layoutId = R.layout.item_player_active_user_recycler, holderClass = ActiveViewerItem.LocalViewHolder.class)
public final class ActiveViewerItem implements ItemView<ActiveViewerItem.LocalViewHolder> {

    /**
     * rank stays 0 unless assigned, and 0 means unranked: no name row, and the plain or framed
     * width.
     */
    public User user;
    public int rank;
    public long score;

    EventBus eventBus;
    private String userHash;

    /**
     * Widths in pixels: plain avatar, framed avatar, ranked avatar. The ranked slot is
     * narrow so that three ranked viewers with their names fit the header's row.
     */
    private int plainWidth = UiUtil.dipToPixelsInt(27);
    private int frameWidth = UiUtil.dipToPixelsInt(51);
    private int rankWidth = UiUtil.dipToPixelsInt(36);

    @Override
    public void bind(ActiveViewerItem.LocalViewHolder holder) {

        View v = holder.itemView;
        // the click event reports the rank as it was when bound
        final int rank = this.rank;

        // Only ranks 1, 2 and 3 show the name and score. Rank 4 still gets the ranked width below
        // but no name row.
        if (rank > 0 && rank <= 3) {
            holder.userInfoLayout.setVisibility(View.VISIBLE);
            holder.nameView.setText(user.getDisplayName() != null ? user.getDisplayName() : "");
            holder.rankingScoreView.setText(CountFormatter.formatCompactCount(score));
        } else {
            holder.userInfoLayout.setVisibility(View.GONE);
        }
        holder.profileContainer.showFrame(FrameThumbnail.FrameSize.MEDIUM,
                ImageSize.ProfileS,
                user.getProfileImageUrl(userHash),
                UserExtensionKt.getFrameViewModel(user),
                rank);

        ViewGroup.LayoutParams lp = holder.profileContainer.getLayoutParams();
        // The else pairs with the inner if, so when the layout params are null all sizing is
        // skipped, not only the ranked case.
        if (lp != null)
            if (rank > 0)
            {
                // Ranked avatars always use the ranked slot with a 75% thumbnail, framed or not.
                lp.width = rankWidth;
                holder.profileContainer.setLayoutParams(lp);
                holder.profileContainer.setThumbnailPercentage(0.75f);
            } else {
                // For unranked users, no frame gives the 27 dp slot with a full-size thumbnail,
                // and a frame gives the 51 dp slot with the thumbnail at 53%.
                if (UserExtensionKt.getFrameViewModel(user) == null) {
                    lp.width = plainWidth;
                    holder.profileContainer.setLayoutParams(lp);
                    holder.profileContainer.setThumbnailPercentage(1.0f);
                } else {
                    lp.width = frameWidth;
                    holder.profileContainer.setLayoutParams(lp);
                    holder.profileContainer.setThumbnailPercentage(0.53f);
                }
            }

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClickEvent clickEvent = new ClickEvent(user, rank);
                // With no EventBus the tap does nothing.
                if (eventBus != null) eventBus.post(clickEvent);
            }
        });
    }

    public ActiveViewerItem(User user, String userHash, EventBus eventBus) {
        this.user = user;
        this.userHash = userHash;
        this.eventBus = eventBus;
    }

    /**
     * ButterKnife.bind fills all four fields in the constructor, using the matching ViewBinder.
     */
    public static class LocalViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.profile_container) FrameThumbnail profileContainer;
        @Bind(R.id.user_info_layout) View userInfoLayout;
        @Bind(R.id.name_text) TextView nameView;
        @Bind(R.id.ranking_score_text) TextView rankingScoreView;

        public LocalViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }


    /**
     * Posted on tap. rank is the value captured at the last bind, so a later change to the item's
     * rank field shows only after the next bind.
     */
    public static final class ClickEvent {
        public final User user;
        public final int rank;

        ClickEvent(User user, int rank) {
            this.user = user;
            this.rank = rank;
        }

        @Override
        public String toString() {
            // The id and display name are passed as arguments, not as part of the format string.
            return String.format("item(%s):%s", user.getHashedId(), user.getDisplayName());
        }
    }
}
