/*
 * Keeps the viewer's set of blocked user ids in one shared instance and copies each change into
 * the session. refresh seeds the set from the session copy and asks the server, whose reply is
 * handled by BlockListUpdateCallback. blockUser and unblockUser call the server and change the set
 * on success, while markBlocked and markUnblocked change it locally. Listeners hear of each result
 * through the inherited notify methods. A one-shot timer can force a refresh five minutes after it
 * starts.
 */
package com.linecorp.linecast.p7chat;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.caller.HeaderResponse;
import com.linecorp.linecast.apiclient.callback.BaseApiSubscriber;
import com.linecorp.linecast.apiclient.p7model.BlockRequest;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiservice.P7UserService;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.network.error.ErrorMapper;
import com.linecorp.linecast.ui.common.UiUtil;
import com.linecorp.linecast.util.LoginHelper;

import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A singleton class for managing the user ids blocked by the viewer.
 */
public final class ViewerBlockListManager extends BlockListManager {
    static final String TAG = "ViewerBlockListManager";

    private static ViewerBlockListManager instance = new ViewerBlockListManager();

    /**
     * Milliseconds since the epoch of the last block, unblock or list download, and 0 before any
     * of them.
     */
    public long lastUpdateTime = 0;
    private Timer refreshTimer;
    /**
     * Timer tasks run on the Timer's own thread, so this handler moves each scheduled refresh onto
     * the main thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private ViewerBlockListManager() {}

    public static ViewerBlockListManager getInstance() {
        return instance;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    @SuppressWarnings("WeakerAccess")
    public void refresh(boolean ignoreLoadedFlag) {
        if (!LoginHelper.isLoggedIn()) {
            return;
        }

        // Without the force flag, a list that was already loaded is reused. Only
        // BlockListUpdateCallback sets loaded, and only on success.
        if (!ignoreLoadedFlag && loaded) {
            return;
        }

        // Until the server answers, checks see the last list held in the session.
        blockedUsers = LineCastApp.getSession().getBlockedUserIds();

        // update it from server
        P7UserService.getCommentBlockIdList2(new BlockListUpdateCallback(this));
    }

    public void startRefreshTimer() {
        // Cancelling any earlier timer first means at most one scheduled refresh is pending.
        stopRefreshTimer();
        refreshTimer = new Timer();
        // Runs once after 300,000 ms and is not rescheduled. refresh(true) ignores loaded, so the
        // server is always asked.
        refreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Logger.debug(TAG, "The scheduled block list update is executed.");
                        refresh(true);
                    }
                });
            }
        }, 300_000);    // refresh the block list once after 5 minutes
    }

    public void stopRefreshTimer() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    public void blockUser(Context context, BlockRequest request) {
        if (request == null) {
            notifyFailedBlock(null);
            return;
        }
        // Stamped when the request is sent, whether or not it succeeds.
        lastUpdateTime = System.currentTimeMillis();

        P7UserService.block2(request, new BaseApiSubscriber<ResultContainer>() {
            @Override
            public void onSuccess(ResultContainer data) {
                String userId = request.getUserId();
                // Despite the name, this is the manager's current set, changed in place and then
                // written to the session.
                Set<String> newSet = ViewerBlockListManager.this.blockedUsers;
                newSet.add(userId);
                LineCastApp.getSession().setBlockedUserIds(newSet);
                notifyCompletedBlock(userId, data);
            }

            @Override
            public void onError(Throwable e) {
                // A HeaderResponse with a context shows its message in a dialog, and the failure
                // is reported from the runnable handed to the dialog helper. Any other error, or a
                // null context, is reported at once with a message mapped from the error.
                if (e instanceof HeaderResponse && context != null) {
                    final String msgToShow = e.getMessage();
                    UiUtil.showInformWithCallbacks(context, msgToShow, null, new Runnable() {
                        @Override
                        public void run() {
                            notifyFailedBlock(e);
                        }
                    });
                } else {
                    notifyFailedBlock(e);
                    LineCastApp.getConfig().showRes(ErrorMapper.messageForError(e), 0);
                    return;
                }
            }
        });
    }

    public void unblockUser(final BlockRequest blocksParam) {
        if (blocksParam == null) {
            notifyFailedUnBlock(null);
            return;
        }
        lastUpdateTime = System.currentTimeMillis();

        P7UserService.unblock2(blocksParam, new BaseApiSubscriber<ResultContainer>() {
            @Override
            public void onSuccess(ResultContainer data) {
                String userId = blocksParam.getUserId();
                Set<String> newSet = ViewerBlockListManager.this.blockedUsers;
                newSet.remove(userId);
                LineCastApp.getSession().setBlockedUserIds(newSet);
                notifyCompletedUnBlock(userId, data);
            }

            @Override
            public void onError(Throwable e) {
                notifyFailedUnBlock(e);
            }
        });
    }

    /**
     * Records a block without calling the server, and listeners get null as the response data. An
     * id that is already present leaves the set unchanged, but listeners are still notified.
     */
    public void markBlocked(String userId) {
        Set<String> newSet = ViewerBlockListManager.this.blockedUsers;
        newSet.add(userId);
        LineCastApp.getSession().setBlockedUserIds(newSet);
        notifyCompletedBlock(userId, null);
        lastUpdateTime = System.currentTimeMillis();
    }

    /**
     * Removing an absent id changes nothing, but listeners are still notified.
     */
    public void markUnblocked(String userId) {
        Set<String> newSet = ViewerBlockListManager.this.blockedUsers;
        newSet.remove(userId);
        LineCastApp.getSession().setBlockedUserIds(newSet);
        notifyCompletedUnBlock(userId, null);
        lastUpdateTime = System.currentTimeMillis();
    }
}
