/*
 * Popup dismiss listener; each time the popup closes it calls access$4500 on the owning fragment,
 * the same step the menu click handlers take.
 */
package com.linecorp.linecast.messageboard;

import android.widget.PopupWindow;

final class MessageListFragment$2 implements PopupWindow.OnDismissListener {
    final MessageListFragment fragment;

    MessageListFragment$2(MessageListFragment messageListFragment) {
        this.fragment = messageListFragment;
    }

    @Override
    public final void onDismiss() {
        MessageListFragment.access$4500(this.fragment);
    }
}
