/*
 * Connects five view groups of a GiftMessageAnimationManager to views in a layout. bind looks each
 * one up by resource id in source and casts it into the matching field of target, and unbind
 * clears those same five fields. The quoted field names are used only as labels in failure
 * messages.
 */
package com.linecorp.linecast.gift;

import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.linecorp.live.R;

public class GiftMessageAnimationManager$$ViewBinder<T extends GiftMessageAnimationManager> implements butterknife.ButterKnife.ViewBinder<T>
{
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView throws when the id is absent from source, so all five views must exist
        // in the inflated layout. castView fails if a found view is not of the field's type.
        view = finder.findRequiredView(source, R.id.gift_message_item_top, "field 'giftMessageItemTopViewGroup'");
        target.giftMessageItemTopViewGroup = finder.castView(view, R.id.gift_message_item_top, "field 'giftMessageItemTopViewGroup'");
        view = finder.findRequiredView(source, R.id.gift_message_item_bottom, "field 'giftMessageItemBottomViewGroup'");
        target.giftMessageItemBottomViewGroup = finder.castView(view, R.id.gift_message_item_bottom, "field 'giftMessageItemBottomViewGroup'");
        view = finder.findRequiredView(source, R.id.gift_message_item_large, "field 'giftMessageItemLargeViewGroup'");
        target.giftMessageItemLargeViewGroup = finder.castView(view, R.id.gift_message_item_large, "field 'giftMessageItemLargeViewGroup'");
        view = finder.findRequiredView(source, R.id.gift_message_item_full, "field 'giftMessageItemFullViewGroup'");
        target.giftMessageItemFullViewGroup = finder.castView(view, R.id.gift_message_item_full, "field 'giftMessageItemFullViewGroup'");
        view = finder.findRequiredView(source, R.id.gift_message_item_card, "field 'giftMessageItemCardViewGroup'");
        target.giftMessageItemCardViewGroup = finder.castView(view, R.id.gift_message_item_card, "field 'giftMessageItemCardViewGroup'");
    }
        /**
         * Nulling the fields drops the target's references to the views, so bind must run again
         * before the manager uses them.
         */
        @Override public void unbind(T target) {
                target.giftMessageItemTopViewGroup = null;
                target.giftMessageItemBottomViewGroup = null;
                target.giftMessageItemLargeViewGroup = null;
                target.giftMessageItemFullViewGroup = null;
                target.giftMessageItemCardViewGroup = null;
        }
}
