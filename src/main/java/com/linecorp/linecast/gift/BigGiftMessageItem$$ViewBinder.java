/*
 * Fills the view fields of a BigGiftMessageItem from an inflated layout and later clears them
 * again. bind looks up each id with findRequiredView and, for the fields typed as TextView,
 * ImageView or FrameThumbnail, casts the result to that type. unbind sets the same six fields back
 * to null, so the item no longer holds the views. The item itself must declare each field with
 * package access, because this class assigns to them directly.
 */
package com.linecorp.linecast.gift;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.linecorp.linecast.ui.common.component.FrameThumbnail;
import com.linecorp.live.R;

public class BigGiftMessageItem$$ViewBinder<T extends BigGiftMessageItem> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The text passed with each lookup names the target field and is only used in the error
        // that ButterKnife raises when the id is missing or has the wrong type.
        view = finder.findRequiredView(source, R.id.player_chat_gift_bg, "field 'playerChatGiftBg'");
        target.playerChatGiftBg = view;
        view = finder.findRequiredView(source, R.id.gift_message_user_icon_container, "field 'userIconContainer'");
        target.userIconContainer = finder.castView(view, R.id.gift_message_user_icon_container, "field 'userIconContainer'");
        view = finder.findRequiredView(source, R.id.receiver_message, "field 'reveiverName'");
        target.reveiverName = finder.castView(view, R.id.receiver_message, "field 'reveiverName'");
        view = finder.findRequiredView(source, R.id.gift_small_icon, "field 'giftIcon'");
        target.giftIcon = finder.castView(view, R.id.gift_small_icon, "field 'giftIcon'");
        view = finder.findRequiredView(source, R.id.gift_animation, "field 'giftAnimationView'");
        target.giftAnimationView = finder.castView(view, R.id.gift_animation, "field 'giftAnimationView'");
        view = finder.findRequiredView(source, R.id.click_area, "field 'clickArea'");
        target.clickArea = view;
    }

    /**
     * Nulling every field is what BigGiftMessageItem relies on to see itself as detached after
     * ButterKnife.unbind.
     */
    @Override public void unbind(final T target) {
        target.playerChatGiftBg = null;
        target.userIconContainer = null;
        target.reveiverName = null;
        target.giftIcon = null;
        target.giftAnimationView = null;
        target.clickArea = null;
    }
}
