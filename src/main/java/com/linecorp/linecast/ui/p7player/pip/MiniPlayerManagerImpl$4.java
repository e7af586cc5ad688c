/*
 * Another API callback tied to a MiniPlayerManagerImpl. It stores the outer manager without
 * reading it and ignores the result.
 */
package com.linecorp.linecast.ui.p7player.pip;

import com.linecorp.linecast.apiclient.callback.ApiCallback;

final class MiniPlayerManagerImpl$4 extends ApiCallback {
    final MiniPlayerManagerImpl outer;

    MiniPlayerManagerImpl$4(MiniPlayerManagerImpl miniPlayerManagerImpl) {
        super();
        this.outer = miniPlayerManagerImpl;
    }

    @Override
    public void onResult(Object result) {
        /* do nothing */}
}
