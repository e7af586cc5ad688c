/*
 * Popup dismiss listener whose only action is calling the fragment's access$5400 helper, the same
 * call the menu listeners make after dismissing actionMenu.
 */
package com.linecorp.linecast.messageboard;

import android.widget.PopupWindow;

final class MessageListFragmentClosure19 implements PopupWindow.OnDismissListener
{
    final MessageListFragment owner;

    MessageListFragmentClosure19(final MessageListFragment fragment) {
        this.owner = fragment;
    }
    
    @Override
    public final void onDismiss() {
        MessageListFragment.access$5400(this.owner);
    }
}
