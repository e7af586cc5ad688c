/*
 * An API subscriber that keeps the mini player manager it was given and ignores any successful
 * result.
 */
package com.linecorp.linecast.ui.p7player.pip;

import com.linecorp.linecast.apiclient.callback.BaseApiSubscriber;

final class LeaveProgramSubscriber extends BaseApiSubscriber {
    final MiniPlayerManagerImpl manager;

    LeaveProgramSubscriber(MiniPlayerManagerImpl manager) {
        super();
        this.manager = manager;
    }

    @Override
    public final void onSuccess(Object result) {
    }
}
