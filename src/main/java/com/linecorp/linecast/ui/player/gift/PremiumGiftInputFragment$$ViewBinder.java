/*
 * Connects each view in the inflated layout to its PremiumGiftInputFragment field and attaches
 * click listeners that call the fragment's handlers. bind looks up every id and assigns the field;
 * for the background, preview, cancel, send, previous and next views it also sets a listener.
 * unbind clears every field again. ButterKnife.bind in onCreateView and ButterKnife.unbind in
 * onDestroyView drive the two calls.
 */
package com.linecorp.linecast.ui.player.gift;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.linecorp.linecast.ui.common.component.CustomLetterFormEditText;
import com.linecorp.live.R;

public class PremiumGiftInputFragment$$ViewBinder<T extends PremiumGiftInputFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup uses findRequiredView, so a layout without one of these ids fails during bind
   * instead of leaving a null field. The description string names the field and method for that
   * error.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.background, "field 'background' and method 'onClickBackground'");
    target.background = (View) view;
    // DebouncingOnClickListener drops clicks that arrive too close together, so a quick double tap
    // does not run a handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickBackground();
      }
    });
    view = finder.findRequiredView(source, R.id.price, "field 'price'");
    // castView checks the view against the field's type and names the field if they do not match.
    target.price = (TextView) finder.castView(view, R.id.price, "field 'price'");
    view = finder.findRequiredView(source, R.id.gift_input_image, "field 'giftInputImage'");
    target.giftInputImage = (ImageView) finder.castView(view, R.id.gift_input_image, "field 'giftInputImage'");
    view = finder.findRequiredView(source, R.id.gift_preview_button, "field 'giftPreviewButton' and method 'onClickGiftPreview'");
    target.giftPreviewButton = (ImageView) finder.castView(view, R.id.gift_preview_button, "field 'giftPreviewButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickGiftPreview();
      }
    });
    view = finder.findRequiredView(source, R.id.gift_text, "field 'giftText'");
    target.giftText = (CustomLetterFormEditText) finder.castView(view, R.id.gift_text, "field 'giftText'");
    view = finder.findRequiredView(source, R.id.count, "field 'count'");
    target.count = (TextView) finder.castView(view, R.id.count, "field 'count'");
    view = finder.findRequiredView(source, R.id.max_count, "field 'maxCount'");
    target.maxCount = (TextView) finder.castView(view, R.id.max_count, "field 'maxCount'");
    view = finder.findRequiredView(source, R.id.popup_btn_cancel, "field 'cancelButton' and method 'onClickCancel'");
    target.cancelButton = (Button) finder.castView(view, R.id.popup_btn_cancel, "field 'cancelButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickCancel();
      }
    });
    view = finder.findRequiredView(source, R.id.popup_btn_send, "field 'sendButton' and method 'onClickSend'");
    target.sendButton = (Button) finder.castView(view, R.id.popup_btn_send, "field 'sendButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickSend();
      }
    });
    view = finder.findRequiredView(source, R.id.previous_btn, "field 'previousButton' and method 'onClickPrevious'");
    target.previousButton = (ImageView) finder.castView(view, R.id.previous_btn, "field 'previousButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickPrevious();
      }
    });
    view = finder.findRequiredView(source, R.id.next_btn, "field 'nextButton' and method 'onClickNext'");
    target.nextButton = (ImageView) finder.castView(view, R.id.next_btn, "field 'nextButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickNext();
      }
    });
    view = finder.findRequiredView(source, R.id.mask_progress, "field 'maskProgress'");
    target.maskProgress = (ProgressBar) finder.castView(view, R.id.mask_progress, "field 'maskProgress'");
    view = finder.findRequiredView(source, R.id.premium_gift_preview_container, "field 'premiumGiftPreviewContainer'");
    // The preview container field is a plain View, so no cast is needed.
    target.premiumGiftPreviewContainer = view;
  }

  /**
   * Sets every bound field to null, so the fragment holds no references to views of a destroyed
   * layout.
   */
  @Override public void unbind(T target) {
    target.background = null;
    target.price = null;
    target.giftInputImage = null;
    target.giftPreviewButton = null;
    target.giftText = null;
    target.count = null;
    target.maxCount = null;
    target.cancelButton = null;
    target.sendButton = null;
    target.previousButton = null;
    target.nextButton = null;
    target.maskProgress = null;
    target.premiumGiftPreviewContainer = null;
  }
}
