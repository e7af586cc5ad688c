/*
 * Wires the premium gift preview fragment to its layout. bind looks up the card container and the
 * skip button by id, stores the cast container in the target, and forwards skip clicks to
 * onClickSkip. unbind clears only the container field.
 */
package com.linecorp.linecast.ui.p7player.gift;

import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.linecorp.live.R;

public class PremiumGiftPreviewFragment$$ViewBinder<T extends PremiumGiftPreviewFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.gift_message_item_card, "field 'giftMessageItemCardViewGroup'");
    target.giftMessageItemCardViewGroup = finder.castView(view, R.id.gift_message_item_card, "field 'giftMessageItemCardViewGroup'");
    view = finder.findRequiredView(source, R.id.button_skip, "method 'onClickSkip'");
    // Debounced, so a rapid repeat tap is dropped.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickSkip();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.giftMessageItemCardViewGroup = null;
  }
}
