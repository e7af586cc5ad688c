/*
 * Shows one pledge as a pager page, made of a PledgeFloatingLayer icon and a status label that
 * reads failed, completed or a remaining-time countdown. The constructor binds the views and posts
 * a CLICK PledgeEvent to the given EventBus on every tap of the page. bind only hands the pledge
 * to the icon. updatePledge first applies a new gauge to the pledge model, then refreshes the
 * labels, then rebinds the icon, so the icon sees the updated state.
 */
package com.linecorp.linecast.ui.p7player.pnr;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.linecorp.linecast.apiclient.p7model.OnAirInfoView;
import com.linecorp.linecast.apiclient.p7model.PledgeInfoView;
import com.linecorp.linecast.ui.common.pager.RecyclePagerAdapter;
import com.linecorp.linecast.ui.p7player.pledge.PledgeFloatingLayer;
import com.linecorp.linecast.util.TimeFormatUtils;
import com.linecorp.live.R;

import org.greenrobot.eventbus.EventBus;

public class PledgeOngoingIconViewHolder extends RecyclePagerAdapter.PageHolder<Object> {

    @Bind(R.id.pledge_icon) public PledgeFloatingLayer pledgeIcon;
    @Bind(R.id.pledge_status_container) View pledgeStatusContainer;
    @Bind(R.id.pledge_status_ongoing) TextView pledgeStatusOngoing;
    @Bind(R.id.pledge_status_failed) TextView pledgeStatusFailed;
    @Bind(R.id.pledge_status_completed) TextView pledgeStatusCompleted;

    public PledgeOngoingIconViewHolder(View itemView, final EventBus eventBus) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eventBus.post(new PledgeEvent(PledgeEvent.PledgeEventType.CLICK));
            }
        });
    }

    @Override
    public final void bind(Object pledgeInfoView) {
        pledgeIcon.bindPledge((PledgeInfoView) pledgeInfoView);
    }

    public final int getPercent() {
        return pledgeIcon.getPercent();
    }

    /**
     * Updates the pledge from the given gauge source and refreshes the status views.
     *
     * @return the result of the pledge update
     */
    public final boolean updatePledge(@NonNull PledgeInfoView pledgeInfoView, long notifyServerTimeMillis,
                          @Nullable OnAirInfoView onAirInfoViewOfGauge, @Nullable Integer gaugeFromList) {
        pledgeInfoView.getGauge();

        // A gauge value taken from a list wins. Only when gaugeFromList is null is the on-air
        // gauge source used, and that source may itself be null.
        boolean isChanged = gaugeFromList != null ?
                pledgeInfoView.update(notifyServerTimeMillis, gaugeFromList) :
                pledgeInfoView.update(notifyServerTimeMillis, onAirInfoViewOfGauge);

        // The labels are refreshed even when update reports no change, so the countdown follows
        // notifyServerTimeMillis on every call.
        updateStatusViews(notifyServerTimeMillis, pledgeInfoView);
        pledgeIcon.bindPledge(pledgeInfoView);
        return isChanged;
    }

    public final void setEffectPlayed(boolean played) {
        pledgeIcon.setEffectPlayed(played);
    }

    /**
     * Event object carrying an int type. The private constructor means only this holder creates
     * it, and CLICK is the one type defined.
     */
    public static final class PledgeEvent {
        public static final class PledgeEventType {
            public static final int CLICK = 1;
            private static final int[] VALUES = {CLICK};
        }
        public final int type;

        private PledgeEvent(int type) {
            this.type = type;
        }
    }

    private void updateStatusViews(long nowTs, PledgeInfoView pledgeInfoView) {
        // Each handled status makes exactly one of the three labels visible. A status outside
        // FAILED, COMPLETED and CREATED leaves every visibility as it was.
        switch (pledgeInfoView.getStatus()) {
            case FAILED:
                pledgeStatusCompleted.setVisibility(View.GONE);
                pledgeStatusFailed.setVisibility(View.VISIBLE);
                pledgeStatusOngoing.setVisibility(View.GONE);
                break;
            case COMPLETED:
                pledgeStatusCompleted.setVisibility(View.VISIBLE);
                pledgeStatusFailed.setVisibility(View.GONE);
                pledgeStatusOngoing.setVisibility(View.GONE);
                break;
            case CREATED:
                pledgeStatusCompleted.setVisibility(View.GONE);
                pledgeStatusFailed.setVisibility(View.GONE);
                // The remaining time is measured against nowTs, so later calls with a larger
                // server time show a shorter countdown.
                pledgeStatusOngoing.setText(TimeFormatUtils.formatDurationOptions(pledgeInfoView.getRemainTime(nowTs), true));
                pledgeStatusOngoing.setVisibility(View.VISIBLE);
                break;
        }
    }

}
