/*
 * Looks up the two link TextViews of BillingCoinFooterItem.LocalViewHolder for ButterKnife,
 * casting each to TextView, and nulls them again on unbind. Both ids must exist in the layout:
 * findRequiredView fails when one is missing, and LocalViewHolder uses both right after binding.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.view.View;

import butterknife.ButterKnife;

import com.linecorp.live.R;

public class BillingCoinFooterItem$LocalViewHolder$$ViewBinder<T extends com.linecorp.linecast.ui.common.listing.itemview.BillingCoinFooterItem.LocalViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.coin_settlement, "field 'settlementView'");
        target.settlementView = finder.castView(view, R.id.coin_settlement, "field 'settlementView'");
        view = finder.findRequiredView(source, R.id.coin_transactions, "field 'transactionsView'");
        target.transactionsView = finder.castView(view, R.id.coin_transactions, "field 'transactionsView'");
    }

    @Override public void unbind(T target) {
        target.settlementView = null;
        target.transactionsView = null;
    }
}
