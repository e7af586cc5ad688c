/*
 * Binds the chat fragment's view fields to views of its inflated layout by resource id, and
 * releases them again. bind looks up each view, casts it to its field's type unless the field is a
 * plain View, and stores it on the target. unbind sets the same 13 fields back to null, so the
 * fragment keeps no views after its view is torn down.
 */
package com.linecorp.linecast.p7chat;

import android.view.View;

import butterknife.ButterKnife;

import com.linecorp.live.R;

public class BaseChatFragment$$ViewBinder<T extends BaseChatFragment> implements ButterKnife.ViewBinder<T> {
    /**
     * findRequiredView fails with the quoted field description when an id is missing from the
     * layout, so the layout must keep all 13 ids.
     */
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.gift_full_particle_top, "field 'giftFullParticleTop'");
        target.giftFullParticleTop = finder.castView(view, R.id.gift_full_particle_top, "field 'giftFullParticleTop'");
        view = finder.findRequiredView(source, R.id.gift_full_particle_bottom, "field 'giftFullParticleBottom'");
        target.giftFullParticleBottom = finder.castView(view, R.id.gift_full_particle_bottom, "field 'giftFullParticleBottom'");
        view = finder.findRequiredView(source, R.id.gift_message_group, "field 'giftMessageGroup'");
        target.giftMessageGroup = finder.castView(view, R.id.gift_message_group, "field 'giftMessageGroup'");
        view = finder.findRequiredView(source, R.id.gift_message_group_full, "field 'giftMessageGroupFull'");
        target.giftMessageGroupFull = finder.castView(view, R.id.gift_message_group_full, "field 'giftMessageGroupFull'");
        view = finder.findRequiredView(source, R.id.entrance_effect_message_group, "field 'entranceMessageGroup'");
        target.entranceMessageGroup = finder.castView(view, R.id.entrance_effect_message_group, "field 'entranceMessageGroup'");
        view = finder.findRequiredView(source, R.id.chat_recycler_view_container, "field 'chatRecyclerViewContainer'");
        target.chatRecyclerViewContainer = finder.castView(view, R.id.chat_recycler_view_container, "field 'chatRecyclerViewContainer'");
        view = finder.findRequiredView(source, R.id.chat_recycler_view, "field 'chatRecyclerView'");
        target.chatRecyclerView = finder.castView(view, R.id.chat_recycler_view, "field 'chatRecyclerView'");
        view = finder.findRequiredView(source, R.id.chat_error, "field 'errorView'");
        target.errorView = finder.castView(view, R.id.chat_error, "field 'errorView'");
        // keyboardArea, charListBottom and hidableChatArea are plain View fields and take the
        // found view without a cast.
        view = finder.findRequiredView(source, R.id.chat_keyboard_area, "field 'keyboardArea'");
        target.keyboardArea = view;
        view = finder.findRequiredView(source, R.id.cha_list_bottom, "field 'charListBottom'");
        target.charListBottom = view;
        view = finder.findRequiredView(source, R.id.chat_new, "field 'newButton'");
        target.newButton = finder.castView(view, R.id.chat_new, "field 'newButton'");
        view = finder.findRequiredView(source, R.id.hidable_chat_area, "field 'hidableChatArea'");
        target.hidableChatArea = view;
        view = finder.findRequiredView(source, R.id.flying_message_layout, "field 'flyingLayout'");
        target.flyingLayout = finder.castView(view, R.id.flying_message_layout, "field 'flyingLayout'");
    }

    /**
     * Must clear exactly the fields bind sets; a field added to bind needs a matching line here.
     */
    @Override public void unbind(T target) {
        target.giftFullParticleTop = null;
        target.giftFullParticleBottom = null;
        target.giftMessageGroup = null;
        target.giftMessageGroupFull = null;
        target.entranceMessageGroup = null;
        target.chatRecyclerViewContainer = null;
        target.chatRecyclerView = null;
        target.errorView = null;
        target.keyboardArea = null;
        target.charListBottom = null;
        target.newButton = null;
        target.hidableChatArea = null;
        target.flyingLayout = null;
    }
}
