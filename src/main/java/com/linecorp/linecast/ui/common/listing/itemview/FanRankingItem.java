/*
 * Renders one row of a fan ranking list: a badge image or a number for the position, the fan's
 * name, viewer level, formatted ranking score and framed profile picture. The item holds a
 * zero-based rank and a UserRankingView. bind fills the recycled holder from them, and tapping the
 * row posts a RankingSelection with that ranking on the EventBus, when one was given.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.linecorp.linecast.apiclient.p7model.UserRankingView;
import com.linecorp.linecast.network.obs.ImageSize;
import com.linecorp.linecast.ui.common.component.FrameThumbnail;
import com.linecorp.linecast.ui.common.component.LevelTextView;
import com.linecorp.linecast.ui.common.listing.ItemView;
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewMarker;
import com.linecorp.linecast.util.CountFormatter;
import com.linecorp.live.R;

import org.greenrobot.eventbus.EventBus;

@RecyclerItemViewMarker(layoutId = R.layout.item_player_ranking_dialog_recycler, holderClass = FanRankingItem.LocalViewHolder.class)
public final class FanRankingItem implements ItemView {
    EventBus eventBus;

    /**
     * Zero-based position, so 0 is first place.
     */
    private int rank;
    UserRankingView ranking;

    public FanRankingItem(int rank, UserRankingView ranking, EventBus eventBus) {
        this.rank = rank;
        this.ranking = ranking;
        this.eventBus = eventBus;
    }

    @Override
    public final void bind(final RecyclerView.ViewHolder holder) {
        LocalViewHolder h = (LocalViewHolder) holder;

        // Ranks inside the badge table get an image and hide the number; for example, rank 0 shows
        // the first badge, while rank 3 falls through and shows "4". Because the test uses the
        // table's length, adding a drawable widens the badge range.
        if (this.rank >= 0 && this.rank < LocalViewHolder.RANKING_BADGES.length) {
            h.profileRankingBadge.setImageResource(LocalViewHolder.RANKING_BADGES[this.rank]);
            h.profileRankingBadge.setVisibility(View.VISIBLE);
            h.rankingNumber.setVisibility(View.GONE);
        } else {
            h.profileRankingBadge.setVisibility(View.GONE);
            h.rankingNumber.setTextColor(Color.BLACK);
            h.rankingNumber.setText(String.valueOf(rank + 1));
            h.rankingNumber.setVisibility(View.VISIBLE);
        }

        h.name.setText(ranking.getName());

        h.userLevel.setLevel(LevelTextView.LevelType.VIEWER, ranking.getUserLevel());
        h.score.setText(CountFormatter.formatCount(ranking.getRankingScore()));

        // The frame thumbnail draws the profile image at ProfileM size inside a large frame built
        // from the fan's equipped item.
        h.profileImageContainer.showEquipItem(FrameThumbnail.FrameSize.LARGE, ImageSize.ProfileM, ranking.getProfileImageUrl(),
                ranking.getEquipItem());

        // The whole row is the click target; with no EventBus the tap does nothing.
        h.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RankingSelection selection = new RankingSelection(ranking);
                if (eventBus != null) {
                    eventBus.post(selection);
                }
            }
        });
    }

    public static class LocalViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.ranking_number) TextView rankingNumber;
        @Bind(R.id.profile_image_container) FrameThumbnail profileImageContainer;
        @Bind(R.id.name) TextView name;
        @Bind(R.id.level) LevelTextView userLevel;
        @Bind(R.id.ranking_score) TextView score;
        @Bind(R.id.profile_ranking_badge) ImageView profileRankingBadge;

        /**
         * Badge drawables indexed by zero-based rank, for first to third place.
         */
        private static final int[] RANKING_BADGES = {
                R.drawable.img_live_player_ranking_1st,
                R.drawable.img_live_player_ranking_2nd,
                R.drawable.img_live_player_ranking_3rd
        };

        public LocalViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public static final class RankingSelection {
        /**
         * Final, so a posted selection always refers to the ranking it was created with.
         */
        public final UserRankingView ranking;
        RankingSelection(UserRankingView ranking) {
            this.ranking = ranking;
        }
        /**
         * This is used for logging and display only. The name is appended as plain text, so any
         * characters in it are kept as they are.
         */
        @Override public final String toString() {
            return "item:" + ranking.getName();
        }
    }
}
