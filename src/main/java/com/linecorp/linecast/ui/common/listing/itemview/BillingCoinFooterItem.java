/*
 * Shows a fixed footer row with two underlined text links. The item carries no data, so all setup
 * happens once in LocalViewHolder's constructor. The constructor reads each link's URL from string
 * resources and wires a click that passes the URL through ImageUrls.buildUrl and opens it with
 * AppNavigator.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.content.res.Resources;
import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.linecorp.linecast.ui.common.ImageUrls;
import com.linecorp.linecast.ui.common.listing.ItemView;
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewMarker;
import com.linecorp.linecast.ui.AppNavigator;
import com.linecorp.live.R;

@RecyclerItemViewMarker(layoutId = R.layout.item_coin_footer, holderClass = BillingCoinFooterItem.LocalViewHolder.class)
public final class BillingCoinFooterItem implements ItemView {
    /**
     * Nothing changes per item, so the links set up at construction remain valid when the row is
     * recycled.
     */
    @Override
    public final void bind(RecyclerView.ViewHolder viewHolder) {
    }

    public static class LocalViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.coin_settlement)
        TextView settlementView;
        @Bind(R.id.coin_transactions)
        TextView transactionsView;

        public LocalViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            // The links are bound after ButterKnife.bind because settlementView and
            // transactionsView are null until then.
            Resources res = itemView.getResources();
            bindLink(settlementView, res.getString(R.string.url_coin_settlement));
            bindLink(transactionsView, res.getString(R.string.url_coin_transactions));
        }

        private void bindLink(TextView textView, final String url) {
            // OR-ing in the underline flag keeps the view's existing paint flags.
            textView.setPaintFlags(textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppNavigator.openUrl(v.getContext(), ImageUrls.buildUrl(url, null));
                }
            });
        }
    }
}
