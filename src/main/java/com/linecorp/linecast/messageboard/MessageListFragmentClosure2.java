/*
 * Popup dismiss listener with the same body as MessageListFragmentClosure19: every dismissal calls
 * the fragment's access$5400 helper and does nothing else.
 */
package com.linecorp.linecast.messageboard;

import android.widget.PopupWindow;

final class MessageListFragmentClosure2 implements PopupWindow.OnDismissListener
{
    final MessageListFragment owner;

    MessageListFragmentClosure2(final MessageListFragment fragment) {
        this.owner = fragment;
    }
    
    @Override
    public final void onDismiss() {
        MessageListFragment.access$5400(this.owner);
    }
}
