/*
 * Shows a ranking event entry as a pager page with an icon and a rank text. bind fills the text
 * with a dash in place of the rank and installs click and long-click listeners on the holder's
 * view. Those listeners post a RankingEventAction carrying the bound info to the EventBus.
 * bindRankingStat later replaces the dash with the real rank position. Calling bind again resets
 * the text to the dash and replaces both listeners.
 */
package com.linecorp.linecast.ui.p7player.pnr;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.linecorp.linecast.apiclient.p7model.RankingEventStatView;
import com.linecorp.linecast.apiclient.p7model.RankingEventTinyInfoView;
import com.linecorp.linecast.ui.common.pager.RecyclePagerAdapter;
import com.linecorp.live.R;

import org.greenrobot.eventbus.EventBus;

public class RankingEventOngoingIconViewHolder extends RecyclePagerAdapter.PageHolder<Object> {
    private EventBus eventBus;
    @Bind(R.id.ranking_event_icon) ImageView rankingEventIcon;
    @Bind(R.id.ranking_event_text) TextView rankingEventText;

    public RankingEventOngoingIconViewHolder(View itemView, EventBus eventBus) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        this.eventBus = eventBus;
    }

    @Override
    public final void bind(Object o) {
        final RankingEventTinyInfoView rankingEventTinyInfo = (RankingEventTinyInfoView) o;
        rankingEventText.setText(rankingEventText.getContext().getString(
                R.string.liveglobal_startstream_desc_streamerrankinfo, "-"));
        // Both listeners capture this bind's info, and each bind replaces them, so posted actions
        // refer to the most recently bound item.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eventBus.post(new RankingEventAction(RankingEventAction.RankingEventActionType.CLICK, rankingEventTinyInfo));
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                eventBus.post(new RankingEventAction(RankingEventAction.RankingEventActionType.LONG_CLICK, rankingEventTinyInfo));
                // Returning true consumes the long press, so no click follows the posted event.
                return true;
            }
        });
    }

    public final void bindRankingStat(@NonNull RankingEventStatView rankingStat) {
        rankingEventText.setText(rankingEventText.getContext().getString(
                R.string.liveglobal_startstream_desc_streamerrankinfo, rankingStat.getRankPositionText()));
    }

    /**
     * Event with an int type from RankingEventActionType and the info it refers to. The private
     * constructor means only this holder creates one.
     */
    public static final class RankingEventAction {
        public static final class RankingEventActionType {
            public static final int CLICK = 1;
            public static final int LONG_CLICK = 2;
            private static final int[] VALUES = {CLICK, LONG_CLICK};

            /**
             * Returns a copy so that callers cannot change the shared VALUES array.
             */
            public static int[] values() {
                return VALUES.clone();
            }
        }

        public final int type;
        public final RankingEventTinyInfoView info;

        private RankingEventAction(int type, RankingEventTinyInfoView info) {
            this.type = type;
            this.info = info;
        }
    }

}
