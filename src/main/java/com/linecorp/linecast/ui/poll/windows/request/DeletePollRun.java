/*
 * Sends a delete request for one poll; on success, it resets the owner's currentPollId to 0 and
 * runs the success callback without reading the response body. Error codes carried by a
 * BaseResponse are mapped to the same dialogs and toast used by the other poll request runs.
 * Whether the request succeeds or fails, the subscriber then hands control to the next run in the
 * manager's pendingRuns, so requests queued behind this one can start.
 */
package com.linecorp.linecast.ui.poll.windows.request;

import android.widget.Toast;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.api.P7PollApi;
import com.linecorp.linecast.apiclient.callback.LifecycleObservedApiSubscriber;
import com.linecorp.linecast.apiclient.caller.BaseResponse;
import com.linecorp.linecast.apiclient.p7model.PollIdRequest;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiservice.AuthRequestManager;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.network.error.ErrorMapper;
import com.linecorp.linecast.ui.poll.windows.PollWindowManager;
import com.linecorp.live.R;

public final class DeletePollRun implements Runnable {
    final PollRequestManager manager;
    final PollIdRequest request;
    final Runnable onSuccess;
    final Runnable onFailure = null;

    /**
     * The runnable is run after a successful delete and may be null.
     */
    public DeletePollRun(PollRequestManager manager, PollIdRequest request, Runnable runnable) {
        this.manager = manager;
        this.request = request;
        this.onSuccess = runnable;
    }

    public final void run() {
        AuthRequestManager.getInstance().requestWithRefresh(
                LineCastApp.getService(P7PollApi.class).delete(request),
                new LifecycleObservedApiSubscriber<ResultContainer>(manager.owner.fragment) {
                    @Override
                    public final void handleUnhandledError(Throwable e) {
                        // Errors that are not a BaseResponse show no message, but the queue is
                        // still advanced below.
                        if (e != null && e instanceof BaseResponse) {
                            switch (((BaseResponse) e).code) {
                                case 400:
                                    break;
                                // The window closes immediately, and the last pending poll's
                                // showResult is cleared. The poll id reset and the icon close
                                // happen only after the user confirms the dialog.
                                case 473:
                                    DeletePollRun.this.manager.owner.closeCurrentWindow();
                                    if (DeletePollRun.this.manager.owner.pendingPolls.size() > 0) {
                                        PollWindowManager.PollRunnable info = DeletePollRun.this.manager.owner.pendingPolls.getLast();
                                        if (info != null) {
                                            info.showResult = false;
                                        }
                                    }
                                    DeletePollRun.this.manager.showMessageDialog(R.string.liveglobal_poll_toast_pollended, () -> {
                                        DeletePollRun.this.manager.owner.currentPollId = 0L;
                                        DeletePollRun.this.manager.owner.closeCurrentWindow();
                                        DeletePollRun.this.manager.owner.closePollIcon(1);
                                    });
                                    break;
                                // Same sequence as the previous case, using the deleted-poll
                                // message.
                                case 474:
                                    DeletePollRun.this.manager.owner.closeCurrentWindow();
                                    if (DeletePollRun.this.manager.owner.pendingPolls.size() > 0) {
                                        PollWindowManager.PollRunnable info = DeletePollRun.this.manager.owner.pendingPolls.getLast();
                                        if (info != null) {
                                            info.showResult = false;
                                        }
                                    }
                                    DeletePollRun.this.manager.showMessageDialog(R.string.liveglobal_poll_toast_deletedpoll, () -> {
                                        DeletePollRun.this.manager.owner.currentPollId = 0L;
                                        DeletePollRun.this.manager.owner.closeCurrentWindow();
                                        DeletePollRun.this.manager.owner.closePollIcon(1);
                                    });
                                    break;
                                // Only a dialog is shown here; the window closes once it is
                                // confirmed, and the poll id stays as it was.
                                case 475:
                                    DeletePollRun.this.manager.showMessageDialog(R.string.liveglobal_createpoll_desc_pollalreadyexists, () -> {
                                        DeletePollRun.this.manager.owner.closeCurrentWindow();
                                    });
                                    break;
                                // Codes not listed above produce a short toast with ErrorMapper's
                                // text.
                                default:
                                    LineCastApp.getConfig().showRes(ErrorMapper.messageForError(e),
                                            Toast.LENGTH_SHORT);
                                    break;
                            }
                        }

                        if (onFailure != null) {
                            onFailure.run();
                        }

                        // The queue also advances on the error path. Without this, currentRun
                        // would stay set and later requests would pile up in pendingRuns. For
                        // example, if a fetch was queued behind this delete, poll returns it and
                        // the fetch starts right here.
                        manager.currentRun = manager.pendingRuns.poll();
                        if (manager.currentRun != null) {
                            Logger.d("PollRequestManager", "scheduleNextRun pending run");
                            manager.currentRun.run();
                        }
                    }

                    @Override
                    public final void onResult(ResultContainer result) {
                        // pollInfo keeps whatever it held before; only the id is cleared.
                        manager.owner.currentPollId = 0L;
                        if (onSuccess != null) {
                            onSuccess.run();
                        }

                        // onSuccess has already run by the time the next queued request is sent.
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
