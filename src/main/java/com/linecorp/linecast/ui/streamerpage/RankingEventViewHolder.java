/*
 * Pager page holder that shows a streamer's ranking position as text. When the page is tapped, it
 * posts a ClickEvent carrying the ranking stat on the default EventBus. bind acts only on
 * RankingEventStatView data; for any other object it leaves the text and click listener as they
 * were. The event's type is an int constant, and CLICK is the one value defined.
 */
package com.linecorp.linecast.ui.streamerpage;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;

import com.linecorp.linecast.apiclient.p7model.RankingEventStatView;
import com.linecorp.linecast.ui.common.pager.RecyclePagerAdapter;
import com.linecorp.live.R;

import org.greenrobot.eventbus.EventBus;

public class RankingEventViewHolder extends RecyclePagerAdapter.PageHolder<Object> {

    @Bind(R.id.ranking_event_icon)
    ImageView rankingEventIcon;

    @Bind(R.id.ranking_event_text)
    TextView rankingEventText;

    private EventBus eventBus = EventBus.getDefault();

    protected RankingEventViewHolder() {
        super(null);
    }

    @Override
    public final void bind(Object data) {
        // Only the text and the click handling change with the data; the icon field is not touched
        // here.
        if (data instanceof RankingEventStatView) {
            RankingEventStatView stat = (RankingEventStatView) data;
            rankingEventText.setText(rankingEventText.getContext().getString(
                    R.string.liveglobal_startstream_desc_streamerrankinfo, stat.getRankPositionText()));

            // A new listener replaces the previous one on each bind, so a tap always reports the
            // stat from the latest bind.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // eventBus is the default bus, assigned when this holder is created.
                    eventBus.post(new ClickEvent(ClickEvent.ActionType.CLICK, stat));
                }
            });

        }
    }

    public static final class ClickEvent {


        public final RankingEventStatView rankingStat;

        /**
         * Holds an ActionType constant; bind always posts CLICK.
         */
        public final int type;

        ClickEvent(int type, RankingEventStatView rankingStat) {
            this.type = type;
            this.rankingStat = rankingStat;
        }


        public static final class ActionType {
            public static final int CLICK = 1;

            /**
             * Lists every defined action type; CLICK is its only entry.
             */
            private static final int[] VALUES = {CLICK};
        }
    }
}
