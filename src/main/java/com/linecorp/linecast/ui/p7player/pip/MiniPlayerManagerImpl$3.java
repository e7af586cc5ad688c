/*
 * API callback created with a MiniPlayerManagerImpl. It keeps the outer manager but never reads
 * it, and ignores the result.
 */
package com.linecorp.linecast.ui.p7player.pip;

import com.linecorp.linecast.apiclient.callback.ApiCallback;

final class MiniPlayerManagerImpl$3 extends ApiCallback {
    final MiniPlayerManagerImpl outer;

    MiniPlayerManagerImpl$3(MiniPlayerManagerImpl miniPlayerManagerImpl) {
        super();
        this.outer = miniPlayerManagerImpl;
    }

    @Override
    public void onResult(Object result) {
        /* do nothing */}
}
