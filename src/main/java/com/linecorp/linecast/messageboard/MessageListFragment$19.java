/*
 * Popup dismiss listener that calls access$4500 on the fragment whenever the popup closes,
 * matching what the menu item handlers do after dismissing actionMenu.
 */
package com.linecorp.linecast.messageboard;

import android.widget.PopupWindow;

final class MessageListFragment$19 implements PopupWindow.OnDismissListener {
    final MessageListFragment fragment;

    MessageListFragment$19(MessageListFragment messageListFragment) {
        this.fragment = messageListFragment;
    }

    @Override
    public final void onDismiss() {
        MessageListFragment.access$4500(this.fragment);
    }
}
