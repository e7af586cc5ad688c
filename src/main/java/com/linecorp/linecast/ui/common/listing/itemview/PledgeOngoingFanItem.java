/*
 * Renders one fan in an ongoing pledge's ranking list and reports taps on that row. The
 * RecyclerItemViewMarker annotation pairs the class with the item_pledge_ongoing_fan layout and
 * LocalViewHolder. bind casts its holder to that type without a check. It fills the row from the
 * rank, fan and event bus stored by the constructor, and a tap posts a PledgeFanItemEvent carrying
 * that same fan object to the bus.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.linecorp.linecast.apiclient.p7model.PledgeFanInfoView;
import com.linecorp.linecast.network.obs.ImageSize;
import com.linecorp.linecast.ui.common.component.FrameThumbnail;
import com.linecorp.linecast.ui.common.component.LevelTextView;
import com.linecorp.linecast.ui.common.listing.ItemView;
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewMarker;
import com.linecorp.linecast.util.CountFormatter;
import com.linecorp.live.R;

import org.greenrobot.eventbus.EventBus;

@RecyclerItemViewMarker(layoutId = R.layout.item_pledge_ongoing_fan, holderClass = PledgeOngoingFanItem.LocalViewHolder.class)
public final class PledgeOngoingFanItem implements ItemView {

    /**
     * Zero-based position of the fan. Ranks 0 to 2 select a badge drawable, and any other value is
     * shown as the number rank + 1.
     */
    private int rank;
    PledgeFanInfoView fan;
    EventBus eventBus;

    @Override
    public final void bind(RecyclerView.ViewHolder holder) {
        LocalViewHolder viewHolder = (LocalViewHolder) holder;

        // The bounds check keeps negative or large ranks out of the badge array. For example, rank
        // 1 shows the second badge and hides the number, while rank 3 falls to the else branch and
        // shows "4".
        if (rank >= 0 && rank < LocalViewHolder.rankingBadges.length) {
            viewHolder.profileRankingBadge.setImageResource(LocalViewHolder.rankingBadges[rank]);
            viewHolder.profileRankingBadge.setVisibility(View.VISIBLE);

            viewHolder.rankingNumber.setVisibility(View.GONE);
        } else {
            // Each branch sets both the badge and the number view, because a recycled holder may
            // still carry the other branch's visibility or text.
            viewHolder.profileRankingBadge.setVisibility(View.GONE);

            viewHolder.rankingNumber.setTextColor(Color.BLACK);
            // Converts the zero-based rank to a one-based label, so a rank of -1 would show "0".
            viewHolder.rankingNumber.setText(String.valueOf(rank + 1));
            viewHolder.rankingNumber.setVisibility(View.VISIBLE);
        }

        viewHolder.name.setText(fan.getName());
        viewHolder.userLevel.setLevel(LevelTextView.LevelType.VIEWER, this.fan.getUserLevel());
        viewHolder.score.setText(CountFormatter.formatCount(this.fan.getAmount()));

        viewHolder.profileImageContainer.showEquipItem(FrameThumbnail.FrameSize.LARGE, ImageSize.ProfileM, this.fan.getProfileImageUrl(), this.fan.getEquipItem());

        // A new listener replaces any listener left on a recycled itemView, so a tap reports this
        // item's fan and not a fan bound earlier.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PledgeFanItemEvent event = new PledgeFanItemEvent(fan);
                // The bus may be null. In that case the event is built and then dropped.
                if (eventBus != null) {
                    eventBus.post(event);
                }
            }
        });
    }

    /**
     * Event posted on a row tap. fanInfo is the same object the item was constructed with.
     */
    public static final class PledgeFanItemEvent {
        public final PledgeFanInfoView fanInfo;

        PledgeFanItemEvent(PledgeFanInfoView fanInfo) {
            this.fanInfo = fanInfo;
        }

        @Override
        public String toString() {
            // Only the fan's name appears in the string form: "item:" followed by the name.
            return String.format("item:%s", this.fanInfo.getName());
        }
    }

    public PledgeOngoingFanItem(int rank, PledgeFanInfoView fan, EventBus eventBus) {
        this.rank = rank;
        this.fan = fan;
        this.eventBus = eventBus;
    }

    public static class LocalViewHolder extends RecyclerView.ViewHolder {
        /**
         * Badge drawables for the first three ranks, indexed by rank. The array length is the
         * bound that bind checks.
         */
        private static final int rankingBadges[] = new int[] {
                R.drawable.img_live_player_ranking_1st,
                R.drawable.img_live_player_ranking_2nd,
                R.drawable.img_live_player_ranking_3rd
        };

        @Bind(R.id.ranking_number)
        TextView rankingNumber;

        @Bind(R.id.profile_image_container)
        FrameThumbnail profileImageContainer;

        @Bind(R.id.name)
        TextView name;

        @Bind(R.id.user_level)
        LevelTextView userLevel;

        @Bind(R.id.score)
        TextView score;

        @Bind(R.id.profile_ranking_badge)
        ImageView profileRankingBadge;

        public LocalViewHolder(View view){
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
