/*
 * Loads the info of one poll by its string id, stores the result as the owner's pollInfo, and then
 * runs the success callback. Errors carried in a BaseResponse are mapped to the shared message
 * dialogs or a toast; there is no failure callback, so a caller learns of a failure only through
 * those messages. Both callbacks finish by moving the manager's currentRun to the next entry of
 * pendingRuns and starting it, which assumes this run was itself started as the manager's
 * currentRun.
 */
package com.linecorp.linecast.ui.poll.windows.request;

import android.widget.Toast;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.api.P7PollApi;
import com.linecorp.linecast.apiclient.callback.LifecycleObservedApiSubscriber;
import com.linecorp.linecast.apiclient.caller.BaseResponse;
import com.linecorp.linecast.apiclient.p7model.PollInfoView;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiservice.AuthRequestManager;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.network.error.ErrorMapper;
import com.linecorp.linecast.ui.poll.windows.PollWindowManager;
import com.linecorp.live.R;

public final class FetchPollInfoRun implements Runnable {
    final PollRequestManager manager;
    /**
     * Passed unchanged to getInfo; it is not checked here.
     */
    final String pollId;
    final Runnable onSuccess;

    public FetchPollInfoRun(PollRequestManager manager, String s, Runnable runnable) {
        this.manager = manager;
        this.pollId = s;
        this.onSuccess = runnable;
    }

    public final void run() {
        AuthRequestManager.getInstance().requestWithRefresh(
                LineCastApp.getService(P7PollApi.class).getInfo(pollId),
                new LifecycleObservedApiSubscriber<ResultContainer<PollInfoView>>(manager.owner.fragment) {
                    @Override
                    public final void handleUnhandledError(Throwable e) {
                        // Errors that are not a BaseResponse produce no message and only advance
                        // the queue.
                        if (e != null && e instanceof BaseResponse) {
                            switch (((BaseResponse) e).code) {
                                case 400:
                                    break;
                                // The window closes now, and the last pending poll loses
                                // showResult. The id reset and icon close are deferred to the
                                // dialog's confirm action.
                                case 473:
                                    FetchPollInfoRun.this.manager.owner.closeCurrentWindow();
                                    if (FetchPollInfoRun.this.manager.owner.pendingPolls.size() > 0) {
                                        PollWindowManager.PollRunnable info = FetchPollInfoRun.this.manager.owner.pendingPolls.getLast();
                                        if (info != null) {
                                            info.showResult = false;
                                        }
                                    }
                                    FetchPollInfoRun.this.manager.showMessageDialog(R.string.liveglobal_poll_toast_pollended, () -> {
                                        FetchPollInfoRun.this.manager.owner.currentPollId = 0L;
                                        FetchPollInfoRun.this.manager.owner.closeCurrentWindow();
                                        FetchPollInfoRun.this.manager.owner.closePollIcon(1);
                                    });
                                    break;
                                // Identical handling to the previous case except for the message
                                // string.
                                case 474:
                                    FetchPollInfoRun.this.manager.owner.closeCurrentWindow();
                                    if (FetchPollInfoRun.this.manager.owner.pendingPolls.size() > 0) {
                                        PollWindowManager.PollRunnable info = FetchPollInfoRun.this.manager.owner.pendingPolls.getLast();
                                        if (info != null) {
                                            info.showResult = false;
                                        }
                                    }
                                    FetchPollInfoRun.this.manager.showMessageDialog(R.string.liveglobal_poll_toast_deletedpoll, () -> {
                                        FetchPollInfoRun.this.manager.owner.currentPollId = 0L;
                                        FetchPollInfoRun.this.manager.owner.closeCurrentWindow();
                                        FetchPollInfoRun.this.manager.owner.closePollIcon(1);
                                    });
                                    break;
                                // The dialog alone; the window closes when the user confirms.
                                case 475:
                                    FetchPollInfoRun.this.manager.showMessageDialog(R.string.liveglobal_createpoll_desc_pollalreadyexists, () -> {
                                        FetchPollInfoRun.this.manager.owner.closeCurrentWindow();
                                    });
                                    break;
                                // Any other code shows a short toast chosen by ErrorMapper.
                                default:
                                    LineCastApp.getConfig().showRes(ErrorMapper.messageForError(e),
                                            Toast.LENGTH_SHORT);
                                    break;
                            }
                        }

                        // On error, the queue simply moves on; nothing tells the code that
                        // scheduled this fetch that it failed.
                        manager.currentRun = manager.pendingRuns.poll();
                        if (manager.currentRun != null) {
                            Logger.d("PollRequestManager", "scheduleNextRun pending run");
                            manager.currentRun.run();
                        }
                    }

                    @Override
                    public final void onResult(ResultContainer<PollInfoView> result) {
                        // currentPollId is not touched here, unlike after a close or delete.
                        manager.owner.pollInfo = result.getResult();
                        if (onSuccess != null) {
                            onSuccess.run();
                        }

                        // The next queued request starts after onSuccess has returned.
                        manager.currentRun = manager.pendingRuns.poll();
                        if (manager.currentRun != null) {
                            Logger.d("PollRequestManager", "scheduleNextRun pending run");
                            manager.currentRun.run();
                        }
                    }
                }, false
        );
    }
}
