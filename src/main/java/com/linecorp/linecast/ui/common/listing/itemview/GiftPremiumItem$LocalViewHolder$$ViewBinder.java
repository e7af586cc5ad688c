/*
 * Finds the premium gift row's image and price views by id and casts them into the holder; the
 * finder fails with the quoted field name when an id is missing.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.linecorp.live.R;

public class GiftPremiumItem$LocalViewHolder$$ViewBinder<T extends GiftPremiumItem.LocalViewHolder> implements ButterKnife.ViewBinder<T> {

    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.image_gift, "field 'imageGift'");
        target.imageGift = finder.castView(view, R.id.image_gift, "field 'imageGift'");
        view = finder.findRequiredView(source, R.id.text_gift_count, "field 'textGiftCount'");
        target.textGiftCount = finder.castView(view, R.id.text_gift_count, "field 'textGiftCount'");
    }

    /**
     * Clears exactly the two fields bind sets.
     */
    @Override public void unbind(T target) {
        target.imageGift = null;
        target.textGiftCount = null;
    }
}
