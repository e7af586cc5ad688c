/*
 * Connects a GiftContainerFragment to its inflated layout. bind looks up sixteen views by id in
 * the source, stores each in a field of the target, and attaches click handlers that call the
 * target's methods. unbind sets those same sixteen fields back to null. The lookups run one after
 * another, so the first missing id throws and leaves every later field unset. Each click goes
 * through a DebouncingOnClickListener that captures the target and calls its handler directly.
 */
package com.linecorp.linecast.ui.p7player.gift;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.linecorp.live.R;

public class GiftContainerFragment$$ViewBinder<T extends GiftContainerFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is absent from the source. The quoted text names the
    // field and method, so that error says what was being bound. The root view gets both a field
    // and a background click handler.
    view = finder.findRequiredView(source, R.id.root, "field 'rootView' and method 'onClickBackground'");
    target.rootView = (View) view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View p0) {
        target.onClickBackground();
      }
    });
    view = finder.findRequiredView(source, R.id.gift_list_container, "field 'giftListContainer'");
    // The field is a plain View, so no cast is needed. The same holds for badgeView on the next
    // lines.
    target.giftListContainer = view;
    view = finder.findRequiredView(source, R.id.badgeView, "field 'badgeView'");
    target.badgeView = view;
    view = finder.findRequiredView(source, R.id.gift_my_coin_balance, "field 'balanceView'");
    // castView converts the found view to the field's declared type. It fails with the same
    // descriptive text if the view is of another class.
    target.balanceView = finder.castView(view, R.id.gift_my_coin_balance, "field 'balanceView'");
    view = finder.findRequiredView(source, R.id.progress, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.progress, "field 'progressBar'");
    view = finder.findRequiredView(source, R.id.multi_audio_container, "field 'multiAudioContainer'");
    target.multiAudioContainer = finder.castView(view, R.id.multi_audio_container, "field 'multiAudioContainer'");
    // Like the root, the VIP state view is stored with a plain cast to View. Its clicks go to
    // onClickVipIcon.
    view = finder.findRequiredView(source, R.id.vip_states, "field 'vipStatesView' and method 'onClickVipIcon'");
    target.vipStatesView = (View) view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View p0) {
        target.onClickVipIcon();
      }
    });
    view = finder.findRequiredView(source, R.id.item_shop_icon_container, "field 'itemShopIconContainer'");
    target.itemShopIconContainer = finder.castView(view, R.id.item_shop_icon_container, "field 'itemShopIconContainer'");
    view = finder.findRequiredView(source, R.id.gift_list_viewpager, "field 'giftViewPager'");
    target.giftViewPager = finder.castView(view, R.id.gift_list_viewpager, "field 'giftViewPager'");
    view = finder.findRequiredView(source, R.id.viewpager_indicator, "field 'indicator'");
    target.indicator = finder.castView(view, R.id.viewpager_indicator, "field 'indicator'");

    // The six gem-related views below are bound the same way, each cast to its field's type.
    view = finder.findRequiredView(source, R.id.gemCount, "field 'gemCount'");
    target.gemCount = finder.castView(view, R.id.gemCount, "field 'gemCount'");
    view = finder.findRequiredView(source, R.id.gemProgress, "field 'gemProgress'");
    target.gemProgress = finder.castView(view, R.id.gemProgress, "field 'gemProgress'");
    view = finder.findRequiredView(source, R.id.currentCoin, "field 'currentCoin'");
    target.currentCoin = finder.castView(view, R.id.currentCoin, "field 'currentCoin'");
    view = finder.findRequiredView(source, R.id.maxCoin, "field 'maxCoin'");
    target.maxCoin = finder.castView(view, R.id.maxCoin, "field 'maxCoin'");
    view = finder.findRequiredView(source, R.id.gem_container, "field 'gemContainer'");
    target.gemContainer = finder.castView(view, R.id.gem_container, "field 'gemContainer'");
    view = finder.findRequiredView(source, R.id.moveGemPage, "field 'moveGemPage'");
    target.moveGemPage = finder.castView(view, R.id.moveGemPage, "field 'moveGemPage'");

    // The get-coin button and the item shop icon are bound for clicks only. They have no field, so
    // unbind has nothing to clear for them.
    view = finder.findRequiredView(source, R.id.gift_btn_get_coin, "method 'onClickGetCoinButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View p0) {
        target.onClickGetCoinButton();
      }
    });
    view = finder.findRequiredView(source, R.id.item_shop_icon, "method 'onClickItemShop'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View p0) {
        target.onClickItemShop();
      }
    });
  }

  @Override public void unbind(T target) {
    // Clears each field that bind assigned, so the fragment holds no view references once unbound.
    target.rootView = null;
    target.giftListContainer = null;
    target.badgeView = null;
    target.balanceView = null;
    target.progressBar = null;
    target.multiAudioContainer = null;
    target.vipStatesView = null;
    target.itemShopIconContainer = null;
    target.giftViewPager = null;
    target.indicator = null;

    target.gemCount = null;
    target.gemProgress = null;
    target.currentCoin = null;
    target.maxCoin = null;
    target.gemContainer = null;
    target.moveGemPage = null;
  }
}
