/*
 * Dialog button labelled with the refresh string; choosing it calls reload on the owning fragment
 * to fetch the message list again.
 */
package com.linecorp.linecast.messageboard;

import com.linecorp.linecast.ui.common.DialogAction;
import com.linecorp.live.R;

final class MessageListReloadAction extends DialogAction {
    final MessageListFragment fragment;

    MessageListReloadAction(MessageListFragment messageListFragment) {
        super(R.string.liveglobal_deletedcommentpopup_button_refresh);
        this.fragment = messageListFragment;
    }

    @Override
    public final void run() {
        this.fragment.reload();
    }
}
