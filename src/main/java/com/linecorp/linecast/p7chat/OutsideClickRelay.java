/*
 * Relays a click outside the chat list's items to the app event bus as a new OutsideClickEvent,
 * which gives subscribers that are not tied to the view a way to react.
 */
package com.linecorp.linecast.p7chat;

import com.linecorp.linecast.widget.OutsideClickHandlingRecyclerView;

import org.greenrobot.eventbus.EventBus;

import com.linecorp.linecast.event.app.OutsideClickEvent;

final class OutsideClickRelay implements OutsideClickHandlingRecyclerView.OnOutsideClickListener {
    /**
     * Owning fragment, set once in the constructor.
     */
    final BaseChatFragment fragment;

    OutsideClickRelay(BaseChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onOutsideClick() {
        // Broadcast the outside click to event bus subscribers
        EventBus.getDefault().post(new OutsideClickEvent());
    }
}
