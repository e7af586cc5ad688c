/*
 * Sends a close request for one poll and applies the server's answer to the window owner reached
 * through the given PollRequestManager. On success, the returned poll info replaces the owner's
 * pollInfo and currentPollId is reset to 0. On a BaseResponse error, the code selects a message
 * dialog or a toast, and then the failure callback runs. Both callbacks end by starting the next
 * run waiting in the manager's pendingRuns, which keeps requests scheduled through scheduleRun
 * going one at a time.
 */
package com.linecorp.linecast.ui.poll.windows.request;

import android.widget.Toast;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.api.P7PollApi;
import com.linecorp.linecast.apiclient.callback.LifecycleObservedApiSubscriber;
import com.linecorp.linecast.apiclient.caller.BaseResponse;
import com.linecorp.linecast.apiclient.p7model.PollIdRequest;
import com.linecorp.linecast.apiclient.p7model.PollInfoView;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiservice.AuthRequestManager;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.network.error.ErrorMapper;
import com.linecorp.linecast.ui.poll.windows.PollWindowManager;
import com.linecorp.live.R;

public final class ClosePollRun implements Runnable {
    /**
     * Its owner holds the window state this run changes; its currentRun and pendingRuns fields are
     * advanced when the response arrives.
     */
    final PollRequestManager manager;
    final PollIdRequest request;
    /**
     * The success and failure callbacks run after the outcome has been applied; either may be null
     * and is then skipped.
     */
    final Runnable onSuccess;
    final Runnable onFailure;

    public ClosePollRun(PollRequestManager manager, PollIdRequest request, Runnable runnable, Runnable runnable1) {
        this.manager = manager;
        this.request = request;
        this.onSuccess = runnable;
        this.onFailure = runnable1;
    }

    public final void run() {
        // run only issues the call; every state change and the hand-off to the next queued run
        // happen later in the subscriber callbacks.
        AuthRequestManager.getInstance().requestWithRefresh(
                LineCastApp.getService(P7PollApi.class).close(request),
                new LifecycleObservedApiSubscriber<ResultContainer<PollInfoView>>(manager.owner.fragment) {
                    @Override
                    public final void handleUnhandledError(Throwable e) {
                        // Errors that are not a BaseResponse show nothing, but they still reach
                        // the failure callback and the queue hand-off below.
                        if (e != null && e instanceof BaseResponse) {
                            switch (((BaseResponse) e).code) {
                                // Nothing is shown for this code; the caller learns of it only
                                // through the failure callback.
                                case 400:
                                    break;
                                // The window closes at once, and the most recently queued pending
                                // poll has showResult cleared. Resetting currentPollId and closing
                                // the poll icon wait until the user confirms the dialog, and they
                                // never happen if the dialog could not be shown.
                                case 473:
                                    ClosePollRun.this.manager.owner.closeCurrentWindow();
                                    if (ClosePollRun.this.manager.owner.pendingPolls.size() > 0) {
                                        PollWindowManager.PollRunnable info = ClosePollRun.this.manager.owner.pendingPolls.getLast();
                                        if (info != null) {
                                            info.showResult = false;
                                        }
                                    }
                                    ClosePollRun.this.manager.showMessageDialog(R.string.liveglobal_poll_toast_pollended, () -> {
                                        ClosePollRun.this.manager.owner.currentPollId = 0L;
                                        ClosePollRun.this.manager.owner.closeCurrentWindow();
                                        ClosePollRun.this.manager.owner.closePollIcon(1);
                                    });
                                    break;
                                // Same steps as the previous case, with a different message
                                // string.
                                case 474:
                                    ClosePollRun.this.manager.owner.closeCurrentWindow();
                                    if (ClosePollRun.this.manager.owner.pendingPolls.size() > 0) {
                                        PollWindowManager.PollRunnable info = ClosePollRun.this.manager.owner.pendingPolls.getLast();
                                        if (info != null) {
                                            info.showResult = false;
                                        }
                                    }
                                    ClosePollRun.this.manager.showMessageDialog(R.string.liveglobal_poll_toast_deletedpoll, () -> {
                                        ClosePollRun.this.manager.owner.currentPollId = 0L;
                                        ClosePollRun.this.manager.owner.closeCurrentWindow();
                                        ClosePollRun.this.manager.owner.closePollIcon(1);
                                    });
                                    break;
                                // Only the dialog is shown; the window closes after confirmation,
                                // and currentPollId is left unchanged.
                                case 475:
                                    ClosePollRun.this.manager.showMessageDialog(R.string.liveglobal_createpoll_desc_pollalreadyexists, () -> {
                                        ClosePollRun.this.manager.owner.closeCurrentWindow();
                                    });
                                    break;
                                // Any other code becomes a short toast, with text chosen by
                                // ErrorMapper.
                                default:
                                    LineCastApp.getConfig().showRes(ErrorMapper.messageForError(e),
                                            Toast.LENGTH_SHORT);
                                    break;
                            }
                        }

                        if (onFailure != null) {
                            onFailure.run();
                        }

                        // This must happen on every outcome: if it were skipped, currentRun would
                        // stay non-null and every later scheduleRun would only add to the queue.
                        // On an empty queue, poll returns null, which marks the manager idle.
                        manager.currentRun = manager.pendingRuns.poll();
                        if (manager.currentRun != null) {
                            Logger.d("PollRequestManager", "scheduleNextRun pending run");
                            manager.currentRun.run();
                        }
                    }

                    @Override
                    public final void onResult(ResultContainer<PollInfoView> resultContainer) {
                        // Both fields are set before onSuccess, so the callback already sees the
                        // closed state and the returned info.
                        manager.owner.currentPollId = 0L;
                        manager.owner.pollInfo = resultContainer.getResult();
                        if (onSuccess != null) {
                            onSuccess.run();
                        }

                        // The next queued request starts only after onSuccess has returned.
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
