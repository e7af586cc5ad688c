/*
 * Dialog button labelled with the close string; its run body is empty, so choosing it does nothing
 * further in this class.
 */
package com.linecorp.linecast.messageboard;

import com.linecorp.linecast.ui.common.DialogAction;
import com.linecorp.live.R;

final class MessageListCloseAction extends DialogAction {
    final MessageListFragment fragment;

    MessageListCloseAction(MessageListFragment messageListFragment) {
        super(R.string.common_close);
        this.fragment = messageListFragment;
    }

    @Override
    public final void run() {
    }
}
