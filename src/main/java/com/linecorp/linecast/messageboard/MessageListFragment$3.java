/*
 * Handles a choice from a two-item action menu for a message. If actionMenu is set, it is
 * dismissed and access$4500 is called. Then id 0 calls access$5300 and id 1 calls access$5400 with
 * the message; other ids are ignored.
 */
package com.linecorp.linecast.messageboard;

import com.linecorp.linecast.messageboard.menu.MenuPopup;

final class MessageListFragment$3 implements MenuPopup.ItemClickListener {
    final MessageItem val$comment;
    final MessageListFragment fragment;

    MessageListFragment$3(MessageListFragment messageListFragment, MessageItem messageItem) {
        this.fragment = messageListFragment;
        this.val$comment = messageItem;
    }

    @Override
    public final void onItemClick(MenuPopup.MenuItem menuItem) {
        if (this.fragment.actionMenu != null) {
            this.fragment.actionMenu.dismiss();
            MessageListFragment.access$4500(this.fragment);
        }
        switch (menuItem.id) {
            case 0:
                MessageListFragment.access$5300(this.fragment, this.val$comment);
                return;
            case 1:
                MessageListFragment.access$5400(this.fragment, this.val$comment);
                return;
            default:
                return;
        }
    }
}
