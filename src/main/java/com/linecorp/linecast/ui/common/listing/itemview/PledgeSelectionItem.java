/*
 * Renders one pledge in a selection list: its completion percentage, its remaining time measured
 * from the server clock, its title, and a delete button. Pressing delete posts a
 * PledgeSelectionEvent of type DeleteClick that carries this item, so a subscriber reaches the
 * pledge through item.pledge. The pledge and the optional bus are fixed at construction.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.linecorp.linecast.apiclient.p7model.PledgeInfoView;
import com.linecorp.linecast.config2.GlobalConfigManager;
import com.linecorp.linecast.ui.common.listing.ItemView;
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewMarker;
import com.linecorp.linecast.util.TimeFormatUtils;
import com.linecorp.live.R;

import org.greenrobot.eventbus.EventBus;

@RecyclerItemViewMarker(layoutId = R.layout.item_pledge_selection, holderClass = PledgeSelectionItem.LocalViewHolder.class)
public final class PledgeSelectionItem implements ItemView {

    public final PledgeInfoView pledge;
    final EventBus eventBus;

    @Override
    public final void bind(RecyclerView.ViewHolder holder) {
        LocalViewHolder viewHolder = (LocalViewHolder) holder;

        // Multiplying by 1.0 forces floating-point division, and the cast then truncates. For
        // example, 37 of 120 gives 30.83..., shown as "30%". A zero target gives Infinity, which
        // casts to Integer.MAX_VALUE, or NaN when the current amount is also zero, which casts to
        // 0.
        int percent = (int) (pledge.getCurrentAmount() * 1.0 / pledge.getTargetAmount() * 100);
        viewHolder.percentage.setText(percent + "%");

        // The server time is read fresh on each bind, and the remaining time is measured from it
        // rather than from the device clock.
        long serverTime = GlobalConfigManager.getInstance().getServerTime2();
        viewHolder.remainTime.setText(TimeFormatUtils.formatDurationOptions(pledge.getRemainTime(serverTime), true));

        viewHolder.title.setText(pledge.getTitle());

        // Replacing the listener on each bind ties a recycled delete button to the item bound most
        // recently.
        viewHolder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (eventBus != null) {
                    // The event carries the whole item, not just the pledge, so a subscriber can
                    // tell which row was deleted. Nothing is posted when the bus is null.
                    eventBus.post(new PledgeSelectionEvent(PledgeSelectionEvent.ClickAction.DeleteClick, PledgeSelectionItem.this));
                }
            }
        });
    }

    public final PledgeInfoView getPledge() {
        return pledge;
    }

    /**
     * The constructor is private, so these events can only be created inside PledgeSelectionItem.
     */
    public static final class PledgeSelectionEvent {
        public final ClickAction action;
        public final PledgeSelectionItem item;

        private PledgeSelectionEvent(ClickAction action, PledgeSelectionItem item) {
            this.action = action;
            this.item = item;
        }

        /**
         * Within PledgeSelectionItem only DeleteClick is ever created.
         */
        public enum ClickAction {
            Click,
            DeleteClick
        }

        @Override
        public String toString() {
            // Formats as "Type:DeleteClick, name : " followed by the pledge title.
            return String.format("Type:%s, name : %s", this.action.name(), item.pledge.getTitle());
        }
    }

    /**
     * The annotations mark the pledge as required and the bus as optional. bind and the click
     * listener rely on this.
     */
    public PledgeSelectionItem(@NonNull PledgeInfoView pledge, @Nullable EventBus eventBus) {
        this.pledge = pledge;
        this.eventBus = eventBus;
    }

    public static class LocalViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.percentage)
        TextView percentage;

        @Bind(R.id.remain_time)
        TextView remainTime;

        @Bind(androidx.media.R.id.title)
        TextView title;

        @Bind(R.id.delete)
        ImageView delete;

        public LocalViewHolder(View view){
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
