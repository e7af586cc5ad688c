/*
 * Shows one billing history entry as a list row. The marker annotation ties the item to its layout
 * and holder class, and the holder's constructor pulls in its three text views through
 * ButterKnife. bind then copies the title, pay date and amount from the stored history into those
 * views.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.linecorp.linecast.apiclient.p7model.BillingHistory;
import com.linecorp.linecast.ui.common.listing.ItemView;
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewMarker;
import com.linecorp.linecast.util.CountFormatter;
import com.linecorp.linecast.util.date.DateFormats;
import com.linecorp.live.R;

@RecyclerItemViewMarker(layoutId = R.layout.item_billing_coin_history, holderClass = BillingCoinHistoryItem.LocalViewHolder.class)
public final class BillingCoinHistoryItem implements ItemView {

    public static class LocalViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.title_text_view)
        TextView titleTextView;

        @Bind(R.id.date_text_view)
        TextView dateTextView;

        @Bind(R.id.coin_amount_text_view)
        TextView coinAmountTextView;

        public LocalViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Set once in the constructor and read on every bind; a null history makes bind throw on the
     * first getter.
     */
    private BillingHistory history;

    public BillingCoinHistoryItem(BillingHistory history) {
        this.history = history;
    }

    @Override
    public final void bind(RecyclerView.ViewHolder viewHolder) {
        // The cast throws ClassCastException if a holder of another item type arrives; the
        // marker's holderClass names the class expected here.
        LocalViewHolder vh = (LocalViewHolder) viewHolder;
        String title = history.getTitle();
        vh.titleTextView.setText(title);
        // The date goes through DateFormats.formatDateTime and the amount through
        // CountFormatter.formatCount, so both follow those helpers' formatting rather than raw
        // toString output.
        vh.dateTextView.setText(DateFormats.formatDateTime(history.getPayDt()));
        vh.coinAmountTextView.setText(CountFormatter.formatCount(history.getAmount()));
    }
}
