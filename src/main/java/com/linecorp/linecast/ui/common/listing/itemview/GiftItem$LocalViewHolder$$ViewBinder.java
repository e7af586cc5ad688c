/*
 * Wires the seven views of a gift row's holder to their fields by resource id, and clears them
 * again on unbind. bind looks up each id in source through the finder, which fails with the quoted
 * field name when the id is absent. It then casts the view to the field's declared type. unbind
 * nulls the same seven fields so the holder stops referencing its views.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.linecorp.linecast.widget.FrameAnimationView;
import com.linecorp.live.R;

/**
 * The bound T lets castView infer each field's type for GiftItem.LocalViewHolder or any subclass
 * of it.
 */
public class GiftItem$LocalViewHolder$$ViewBinder<T extends GiftItem.LocalViewHolder> implements ButterKnife.ViewBinder<T> {

    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // Each view is found and then cast in two steps. The quoted string is used only in the
        // finder's failure message, so it should match the field it names.
        view = finder.findRequiredView(source, R.id.image_gift_loading, "field 'imageGiftLoading'");
        target.imageGiftLoading = finder.castView(view, R.id.image_gift_loading, "field 'imageGiftLoading'");
        view = finder.findRequiredView(source, R.id.image_gift, "field 'imageGift'");
        target.imageGift = finder.castView(view, R.id.image_gift, "field 'imageGift'");
        view = finder.findRequiredView(source, R.id.image_gift_ani, "field 'imageGiftAni'");
        target.imageGiftAni = finder.castView(view, R.id.image_gift_ani, "field 'imageGiftAni'");
        view = finder.findRequiredView(source, R.id.text_gift_count, "field 'textGiftCount'");
        target.textGiftCount = finder.castView(view, R.id.text_gift_count, "field 'textGiftCount'");
        view = finder.findRequiredView(source, R.id.text_gift_discount_value, "field 'textGiftDiscountValue'");
        target.textGiftDiscountValue = finder.castView(view, R.id.text_gift_discount_value, "field 'textGiftDiscountValue'");
        view = finder.findRequiredView(source, R.id.image_gift_sale, "field 'giftSale'");
        target.giftSale = finder.castView(view, R.id.image_gift_sale, "field 'giftSale'");
        view = finder.findRequiredView(source, R.id.vip_lock, "field 'vipLock'");
        target.vipLock = finder.castView(view, R.id.vip_lock, "field 'vipLock'");
    }

    /**
     * Clears every field that bind assigns, in the same order. A field added to bind needs
     * clearing here too.
     */
    @Override public void unbind(T target) {
        target.imageGiftLoading = null;
        target.imageGift = null;
        target.imageGiftAni = null;
        target.textGiftCount = null;
        target.textGiftDiscountValue = null;
        target.giftSale = null;
        target.vipLock = null;
    }
}
