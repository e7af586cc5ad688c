/*
 * Wires PremiumGiftPreviewFragment's card container field and skip button to the inflated view for
 * ButterKnife. findRequiredView fails in bind if either id is missing. The skip listener is
 * debounced, so repeat taps in quick succession are dropped. unbind clears only the field and
 * leaves the listener on the view.
 */
package com.linecorp.linecast.ui.player.gift;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.linecorp.live.R;

public class PremiumGiftPreviewFragment$$ViewBinder<T extends PremiumGiftPreviewFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.gift_message_item_card, "field 'giftMessageItemCardViewGroup'");
    target.giftMessageItemCardViewGroup = finder.castView(view, R.id.gift_message_item_card, "field 'giftMessageItemCardViewGroup'");
    view = finder.findRequiredView(source, R.id.button_skip, "method 'onClickSkip'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickSkip();
      }
    });
  }

  @Override public void unbind(T target) {
    target.giftMessageItemCardViewGroup = null;
  }
}
