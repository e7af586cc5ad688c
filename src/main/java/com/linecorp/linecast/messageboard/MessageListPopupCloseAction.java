/*
 * Dialog button labelled with R.string.common_close. Its run method is empty, so choosing it calls
 * nothing on the fragment.
 */
package com.linecorp.linecast.messageboard;

import com.linecorp.linecast.ui.common.DialogAction;
import com.linecorp.live.R;

final class MessageListPopupCloseAction extends DialogAction
{
    final MessageListFragment owner;

    MessageListPopupCloseAction(final MessageListFragment fragment) {
        super(R.string.common_close);
        this.owner = fragment;
    }
    
    @Override
    public final void run() {
    }
}
