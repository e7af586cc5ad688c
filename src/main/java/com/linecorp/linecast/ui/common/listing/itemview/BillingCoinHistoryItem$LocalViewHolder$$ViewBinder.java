/*
 * Wires the three text views of a billing coin history row holder to the views with matching ids
 * under the source, and clears them again on unbind. Each lookup goes through findRequiredView, so
 * a layout lacking any of these ids makes bind throw, with the quoted field name in the message.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.view.View;

import butterknife.ButterKnife;

import com.linecorp.live.R;

public class BillingCoinHistoryItem$LocalViewHolder$$ViewBinder<T extends BillingCoinHistoryItem.LocalViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title_text_view, "field 'titleTextView'");
    target.titleTextView = finder.castView(view, R.id.title_text_view, "field 'titleTextView'");
    view = finder.findRequiredView(source, R.id.date_text_view, "field 'dateTextView'");
    target.dateTextView = finder.castView(view, R.id.date_text_view, "field 'dateTextView'");
    view = finder.findRequiredView(source, R.id.coin_amount_text_view, "field 'coinAmountTextView'");
    target.coinAmountTextView = finder.castView(view, R.id.coin_amount_text_view, "field 'coinAmountTextView'");
  }

  /**
   * Nulls each field that bind filled, so the holder stops referencing its views once it is
   * unbound.
   */
  @Override public void unbind(T target) {
    target.titleTextView = null;
    target.dateTextView = null;
    target.coinAmountTextView = null;
  }
}
