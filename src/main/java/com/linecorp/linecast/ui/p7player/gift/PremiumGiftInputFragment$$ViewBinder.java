/*
 * Connects a PremiumGiftInputFragment to its inflated layout. bind finds thirteen views by id and
 * stores each in a field of the target. It routes clicks on six of them (background, preview,
 * cancel, send, previous and next) to the matching handler. unbind nulls all thirteen fields. The
 * fragment's own code reads these fields during its first setup and treats a null maskProgress as
 * a sign that the views are gone. Any id missing from the layout makes findRequiredView throw,
 * which stops the rest of binding.
 */
package com.linecorp.linecast.ui.p7player.gift;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.linecorp.live.R;

public class PremiumGiftInputFragment$$ViewBinder<T extends PremiumGiftInputFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The background is stored with a plain cast to View. Its click handler is how a tap outside
    // the form hides the keyboard.
    view = finder.findRequiredView(source, R.id.background, "field 'background' and method 'onClickBackground'");
    target.background = (View) view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View p0) {
        target.onClickBackground();
      }
    });
    view = finder.findRequiredView(source, R.id.price, "field 'price'");
    target.price = finder.castView(view, R.id.price, "field 'price'");
    view = finder.findRequiredView(source, R.id.gift_input_image, "field 'giftInputImage'");
    target.giftInputImage = finder.castView(view, R.id.gift_input_image, "field 'giftInputImage'");
    view = finder.findRequiredView(source, R.id.gift_preview_button, "field 'giftPreviewButton' and method 'onClickGiftPreview'");
    // castView checks the view's class against the ImageView field and reports the quoted field
    // name if they differ. The click listener is then attached to the same found view.
    target.giftPreviewButton = finder.castView(view, R.id.gift_preview_button, "field 'giftPreviewButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View p0) {
        target.onClickGiftPreview();
      }
    });
    view = finder.findRequiredView(source, R.id.gift_text, "field 'giftText'");
    target.giftText = finder.castView(view, R.id.gift_text, "field 'giftText'");
    view = finder.findRequiredView(source, R.id.count, "field 'count'");
    target.count = finder.castView(view, R.id.count, "field 'count'");
    view = finder.findRequiredView(source, R.id.max_count, "field 'maxCount'");
    target.maxCount = finder.castView(view, R.id.max_count, "field 'maxCount'");
    view = finder.findRequiredView(source, R.id.popup_btn_cancel, "field 'cancelButton' and method 'onClickCancel'");
    target.cancelButton = finder.castView(view, R.id.popup_btn_cancel, "field 'cancelButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View p0) {
        target.onClickCancel();
      }
    });
    // Send clicks pass through a DebouncingOnClickListener, so rapid repeated taps are collapsed
    // rather than each one calling onClickSend.
    view = finder.findRequiredView(source, R.id.popup_btn_send, "field 'sendButton' and method 'onClickSend'");
    target.sendButton = finder.castView(view, R.id.popup_btn_send, "field 'sendButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View p0) {
        target.onClickSend();
      }
    });
    // The previous and next arrows step through the gift list. Their handlers do nothing when
    // there is no neighbouring gift.
    view = finder.findRequiredView(source, R.id.previous_btn, "field 'previousButton' and method 'onClickPrevious'");
    target.previousButton = finder.castView(view, R.id.previous_btn, "field 'previousButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View p0) {
        target.onClickPrevious();
      }
    });
    view = finder.findRequiredView(source, R.id.next_btn, "field 'nextButton' and method 'onClickNext'");
    target.nextButton = finder.castView(view, R.id.next_btn, "field 'nextButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View p0) {
        target.onClickNext();
      }
    });
    view = finder.findRequiredView(source, R.id.mask_progress, "field 'maskProgress'");
    target.maskProgress = finder.castView(view, R.id.mask_progress, "field 'maskProgress'");
    view = finder.findRequiredView(source, R.id.premium_gift_preview_container, "field 'premiumGiftPreviewContainer'");
    // The preview container is stored without a cast because its field is a plain View. The
    // preview content is later placed into it by id.
    target.premiumGiftPreviewContainer = view;
  }

  @Override public void unbind(T target) {
    // Sets every field that bind assigned back to null. The fragment calls this from
    // onDestroyView, and after that its null checks on maskProgress return early.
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
