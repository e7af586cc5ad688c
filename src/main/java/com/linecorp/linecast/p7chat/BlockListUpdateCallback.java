/*
 * Receives the server's list of blocked user ids for ViewerBlockListManager, swaps it in as the
 * manager's set and the session copy, and marks the list loaded with the current time. On failure
 * it only logs, so loaded keeps its value and a later non-forced refresh asks the server again.
 */
package com.linecorp.linecast.p7chat;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.callback.BaseApiSubscriber;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.logging.Logger;

import java.util.HashSet;
import java.util.List;

final class BlockListUpdateCallback extends BaseApiSubscriber<ResultContainer<List<String>>> {
    final ViewerBlockListManager manager;

    BlockListUpdateCallback(ViewerBlockListManager manager) {
        this.manager = manager;
    }

    @Override
    public void onSuccess(ResultContainer<List<String>> data) {
        Logger.debug(ViewerBlockListManager.TAG, "Block list update success");
        List<String> result = data.getResult();

        // Copying into a HashSet merges duplicate ids and gives the manager a new set, not the
        // response list.
        HashSet<String> newSet = new HashSet<>(result);

        manager.blockedUsers = newSet;

        LineCastApp.getSession().setBlockedUserIds(newSet);
        manager.loaded = true;
        manager.lastUpdateTime = System.currentTimeMillis();
    }

    @Override
    public void onError(Throwable e) {
        Logger.error(e);
    }
}
