/*
 * Fills the view fields of a CardGiftMessageItem from a view tree and empties them again. bind
 * looks up each id through the ButterKnife Finder and casts it to the field's type. unbind nulls
 * every field that bind sets, so when a field is added the two methods must change together.
 */
package com.linecorp.linecast.gift;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.linecorp.linecast.ui.common.component.FrameThumbnail;
import com.linecorp.live.R;

/**
 * Binder for CardGiftMessageItem or a subclass; ButterKnife.bind and ButterKnife.unbind on the
 * item end up in these two methods.
 */
public class CardGiftMessageItem$$ViewBinder<T extends  CardGiftMessageItem> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
      // Required lookups pass a field description for the Finder's error message, while optional
      // ones pass null and leave the field null when the layout lacks that id, which suits the
      // item's @Nullable fields.
      target.userIconContainer = finder.castView((View)finder.findRequiredView(source, R.id.gift_message_user_icon_container, "field 'userIconContainer'"), R.id.gift_message_user_icon_container, "field 'userIconContainer'");
      target.nameView = finder.castView((View)finder.findOptionalView(source, R.id.gift_message_user_name, null), R.id.gift_message_user_name, "field 'nameView'");
      target.giftNameView = finder.castView((View)finder.findOptionalView(source, R.id.gift_name, null), R.id.gift_name, "field 'giftNameView'");
      target.giftMessageView = finder.castView((View)finder.findOptionalView(source, R.id.gift_message, null), R.id.gift_message, "field 'giftMessageView'");
      target.giftMessagePriceView = finder.castView((View)finder.findOptionalView(source, R.id.gift_message_price, null), R.id.gift_message_price, "field 'giftMessagePriceView'");
      target.giftReceiverView = finder.castView((View)finder.findOptionalView(source, R.id.gift_receiver, null), R.id.gift_receiver, "field 'giftReceiverView'");
      target.giftAnimationView = finder.castView((View)finder.findRequiredView(source, R.id.gift_animation, "field 'giftAnimationView'"), R.id.gift_animation, "field 'giftAnimationView'");
      target.giftAnimationEnvelopeView = finder.castView((View)finder.findRequiredView(source, R.id.gift_animation_envelope, "field 'giftAnimationEnvelopeView'"), R.id.gift_animation_envelope, "field 'giftAnimationEnvelopeView'");
      // These two fields are typed as plain View, so the found view is stored without a castView
      // step.
      target.messageCardView = finder.findRequiredView(source, R.id.gift_message_card, "field 'messageCardView'");
      target.clickArea = finder.findRequiredView(source, R.id.click_area, "field 'clickArea'");
    }

    @Override
    public void unbind(T target) {
      // Clearing the fields drops the item's references to the old view tree, and cancelAll relies
      // on this, through ButterKnife.unbind, to make the item detached.
      target.userIconContainer = null;
      target.nameView = null;
      target.giftNameView = null;
      target.giftMessageView = null;
      target.giftMessagePriceView = null;
      target.giftReceiverView = null;
      target.giftAnimationView = null;
      target.giftAnimationEnvelopeView = null;
      target.messageCardView = null;
      target.clickArea = null;
  }
}
