/*
 * Renders one collab requester row in a RecyclerView list and turns a tap into a bus event. bind
 * casts the holder to LocalViewHolder, whose views ButterKnife filled in its constructor, loads
 * the user's avatar, shows a rank badge, and sets a row click that posts a CollaboRequesterClick
 * with the user to the event bus. user must be set before bind runs.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.linecorp.linecast.p7chat.model.data.User;
import com.linecorp.linecast.network.obs.ImageSize;
import com.linecorp.linecast.ui.common.listing.ItemView;
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewMarker;
import com.linecorp.live.R;

import org.greenrobot.eventbus.EventBus;

/**
 * Ties this item to its row layout and to the holder class to create for it.
 */
@RecyclerItemViewMarker(layoutId = R.layout.item_player_active_user_recycler, holderClass = CollaboRequesterItem.LocalViewHolder.class)
public final class CollaboRequesterItem implements ItemView {
    User user;

    EventBus eventBus;

    private String profileImageKey;
    private int fanRanking;

    @Override
    public final void bind(RecyclerView.ViewHolder vh) {
        // Works only for LocalViewHolder; any other holder type throws ClassCastException.
        final LocalViewHolder holder = (LocalViewHolder) vh;
        final View view = holder.itemView;

        // bind avatar
        ImageSize.ProfileS.load(holder.profileImageView, user.getProfileImageUrl(profileImageKey), true);

        // Appending "" turns the int into its decimal text, e.g. 2 becomes "2".
        holder.fanRankingTextView.setText(fanRanking + "");

        // Ranks 1 and 2 get their own badge; every other value, including 0 and negatives, falls
        // to the third badge, e.g. rank 5 shows "5" on the third badge.
        if (fanRanking == 1) {
            holder.fanRankingTextView.setBackgroundResource(R.drawable.img_player_bg_active_user_1st);
        } else if (fanRanking ==2) {
            holder.fanRankingTextView.setBackgroundResource(R.drawable.img_player_bg_active_user_2st);
        } else {
            holder.fanRankingTextView.setBackgroundResource(R.drawable.img_player_bg_active_user_3st);
        }

        // Ranks of zero or below hide the badge after its text and background are set, so rank 0
        // is never shown.
        holder.fanRankingTextView.setVisibility(fanRanking > 0? View.VISIBLE : View.GONE);

        // bind on click
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CollaboRequesterClick click = new CollaboRequesterClick(user);
                // A null bus makes the click do nothing instead of throwing.
                if (eventBus != null) {
                    eventBus.post(click);
                }
            }
        });
    }

    /**
     * Event object that carries the clicked user to bus subscribers.
     */
    public static final class CollaboRequesterClick {
        public final User user;

        CollaboRequesterClick(User user) {
            this.user = user;
        }

        @Override
        public final String toString() {
            // The id and display name are passed as arguments, so a '%' in them is printed as is.
            return String.format("item(%s):%s", user.getHashedId(), user.getDisplayName());
        }
    }

    public static class LocalViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.active_user_icon)
        ImageView profileImageView;
        @Bind(R.id.rank_text)
        TextView fanRankingTextView;

        public LocalViewHolder(View itemView) {
            super(itemView);
            // Fills the @Bind fields from itemView, which bind relies on.
            ButterKnife.bind(this, itemView);
        }
    }
}
