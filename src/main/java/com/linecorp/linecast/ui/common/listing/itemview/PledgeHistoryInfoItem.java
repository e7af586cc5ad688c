/*
 * Shows a single pledge's summary row: its title, the current and target amounts, and either a
 * completion line with elapsed time or a time-over label. bind uses the PledgeStatus to pick which
 * of the two time views is visible. For completed pledges, the elapsed time comes from the
 * PledgeInfoView using the server time held by GlobalConfigManager. The row sets no click
 * listener.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.linecorp.linecast.apiclient.p7model.PledgeInfoView;
import com.linecorp.linecast.apiclient.p7model.enums.PledgeStatus;
import com.linecorp.linecast.config2.GlobalConfigManager;
import com.linecorp.linecast.ui.common.listing.ItemView;
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewMarker;
import com.linecorp.linecast.util.CountFormatter;
import com.linecorp.linecast.util.TimeFormatUtils;
import com.linecorp.live.R;

@RecyclerItemViewMarker(layoutId = R.layout.item_pledge_history_info, holderClass = PledgeHistoryInfoItem.LocalViewHolder.class)
public final class PledgeHistoryInfoItem implements ItemView {

    private PledgeInfoView info;

    public PledgeHistoryInfoItem(PledgeInfoView info) {
        this.info = info;
    }

    @Override
    public final void bind(RecyclerView.ViewHolder holder) {
        LocalViewHolder holder1 = (LocalViewHolder) holder;

        // Only COMPLETED shows passedTime, and every other status shows timeOver. Both
        // visibilities are set in each branch because holders are recycled.
        if (info.getStatus() == PledgeStatus.COMPLETED) {
            // Server time is passed so the elapsed duration is measured against the server's clock
            // reading.
            long serverTime = GlobalConfigManager.getInstance().getServerTime2();
            // The text is the completion string, a space, then the duration from
            // TimeFormatUtils.formatDurationOptions with its flag set to true.
            holder1.passedTime.setText(holder1.itemView.getResources().getString(R.string.liveglobal_missions_desc_complete) + " " + TimeFormatUtils.formatDurationOptions(info.getPassedTime(serverTime), true));
            holder1.passedTime.setVisibility(View.VISIBLE);
            holder1.timeOver.setVisibility(View.GONE);
        } else {
            holder1.passedTime.setVisibility(View.GONE);
            holder1.timeOver.setVisibility(View.VISIBLE);
        }

        holder1.title.setText(info.getTitle());
        // Both amounts go through CountFormatter, so the earned and goal figures are formatted the
        // same way.
        holder1.earned_ruby.setText(CountFormatter.formatCount(info.getCurrentAmount()));
        holder1.goal_ruby.setText(CountFormatter.formatCount(info.getTargetAmount()));

    }

    public static class LocalViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.time_over)
        TextView timeOver;
        @Bind(R.id.passed_time)
        TextView passedTime;
        @Bind(androidx.media.R.id.title)
        TextView title;
        @Bind(R.id.earned_ruby)
        TextView earned_ruby;
        @Bind(R.id.goal_ruby)
        TextView goal_ruby;

        public LocalViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
