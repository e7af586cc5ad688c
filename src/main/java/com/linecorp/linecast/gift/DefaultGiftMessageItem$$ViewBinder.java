/*
 * Connects each view a DefaultGiftMessageItem needs to its matching field, and releases those
 * views again. bind looks up every view by resource id through the ButterKnife finder and casts it
 * to the field's type. unbind sets the same nine fields back to null, so the item holds no views
 * once it is released.
 */
package com.linecorp.linecast.gift;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.linecorp.linecast.ui.common.component.FrameThumbnail;
import com.linecorp.live.R;

public class DefaultGiftMessageItem$$ViewBinder<T extends DefaultGiftMessageItem> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup is required: the description string passed with the id names the field in the
   * error the finder reports when source has no view with that id.
   */
  @Override public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.player_chat_gift_bg, "field 'playerChatGiftBg'");
    // playerChatGiftBg is a plain View, so it is assigned without a cast; every other field goes
    // through castView to reach its ImageView, TextView or FrameThumbnail type.
    target.playerChatGiftBg = view;
    view = finder.findRequiredView(source, R.id.gift_message_user_icon_container, "field 'userIconContainer'");
    target.userIconContainer = finder.castView(view, R.id.gift_message_user_icon_container, "field 'userIconContainer'");
    view = finder.findRequiredView(source, R.id.gift_message_user_name, "field 'nameView'");
    target.nameView = finder.castView(view, R.id.gift_message_user_name, "field 'nameView'");
    view = finder.findRequiredView(source, R.id.receiver_name, "field 'receiverName'");
    target.receiverName = finder.castView(view, R.id.receiver_name, "field 'receiverName'");
    view = finder.findRequiredView(source, R.id.gift_combo, "field 'giftComboView'");
    target.giftComboView = finder.castView(view, R.id.gift_combo, "field 'giftComboView'");
    view = finder.findRequiredView(source, R.id.gift_bg, "field 'giftBg'");
    target.giftBg = finder.castView(view, R.id.gift_bg, "field 'giftBg'");
    view = finder.findRequiredView(source, R.id.gift_bg_animation, "field 'giftBgAnimationView'");
    target.giftBgAnimationView = finder.castView(view, R.id.gift_bg_animation, "field 'giftBgAnimationView'");
    view = finder.findRequiredView(source, R.id.gift_animation, "field 'giftAnimationView'");
    target.giftAnimationView = finder.castView(view, R.id.gift_animation, "field 'giftAnimationView'");
    view = finder.findRequiredView(source, R.id.gift_animation_particle, "field 'giftAnimationParticleView'");
    target.giftAnimationParticleView = finder.castView(view, R.id.gift_animation_particle, "field 'giftAnimationParticleView'");
  }

  /**
   * Clears exactly the fields that bind filled, so a later bind can run again on the same target.
   */
  @Override public void unbind(T target) {
    target.playerChatGiftBg = null;
    target.userIconContainer = null;
    target.nameView = null;
    target.receiverName = null;
    target.giftComboView = null;
    target.giftBg = null;
    target.giftBgAnimationView = null;
    target.giftAnimationView = null;
    target.giftAnimationParticleView = null;
  }
}
