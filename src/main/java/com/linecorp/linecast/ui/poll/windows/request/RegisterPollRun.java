/*
 * Registers a new poll. On success, it stores the returned poll info on the owner and takes that
 * info's poll id as currentPollId before running the success callback. Error codes in a
 * BaseResponse are mapped to the shared dialogs or a toast, and the failure callback runs for only
 * one code. Both callbacks end by starting the next run from the manager's pendingRuns, which
 * keeps requests queued through scheduleRun moving.
 */
package com.linecorp.linecast.ui.poll.windows.request;

import android.widget.Toast;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.api.P7PollApi;
import com.linecorp.linecast.apiclient.callback.LifecycleObservedApiSubscriber;
import com.linecorp.linecast.apiclient.caller.BaseResponse;
import com.linecorp.linecast.apiclient.p7model.PollInfoView;
import com.linecorp.linecast.apiclient.p7model.PollRegistrationRequest;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiservice.AuthRequestManager;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.network.error.ErrorMapper;
import com.linecorp.linecast.ui.poll.windows.PollWindowManager;
import com.linecorp.live.R;

public final class RegisterPollRun implements Runnable {
    final PollRequestManager manager;
    final PollRegistrationRequest request;
    final Runnable onSuccess;
    /**
     * May be null; it is called only for a particular error code, not for every failure.
     */
    final Runnable onFailure;

    public RegisterPollRun(PollRequestManager manager, PollRegistrationRequest request, Runnable runnable, Runnable runnable1) {
        this.manager = manager;
        this.request = request;
        this.onSuccess = runnable;
        this.onFailure = runnable1;
    }

    /**
     * Issues the register call; all further work happens in the subscriber callbacks.
     */
    public final void run() {
        AuthRequestManager.getInstance().requestWithRefresh(
                LineCastApp.getService(P7PollApi.class).register(request),
                new LifecycleObservedApiSubscriber<ResultContainer<PollInfoView>>(manager.owner.fragment) {
                    @Override
                    public final void handleUnhandledError(Throwable e) {
                        // Errors that are not a BaseResponse show nothing, skip the failure
                        // callback and only advance the queue.
                        if (e != null && e instanceof BaseResponse) {
                            switch (((BaseResponse) e).code) {
                                case 400:
                                    break;
                                // The window closes now, and the last pending poll has showResult
                                // cleared. The poll id reset and icon close run only when the
                                // dialog is confirmed.
                                case 473:
                                    RegisterPollRun.this.manager.owner.closeCurrentWindow();
                                    if (RegisterPollRun.this.manager.owner.pendingPolls.size() > 0) {
                                        PollWindowManager.PollRunnable info = RegisterPollRun.this.manager.owner.pendingPolls.getLast();
                                        if (info != null) {
                                            info.showResult = false;
                                        }
                                    }
                                    RegisterPollRun.this.manager.showMessageDialog(R.string.liveglobal_poll_toast_pollended, () -> {
                                        RegisterPollRun.this.manager.owner.currentPollId = 0L;
                                        RegisterPollRun.this.manager.owner.closeCurrentWindow();
                                        RegisterPollRun.this.manager.owner.closePollIcon(1);
                                    });
                                    break;
                                // Handled like the previous case, but with the deleted-poll
                                // message.
                                case 474:
                                    RegisterPollRun.this.manager.owner.closeCurrentWindow();
                                    if (RegisterPollRun.this.manager.owner.pendingPolls.size() > 0) {
                                        PollWindowManager.PollRunnable info = RegisterPollRun.this.manager.owner.pendingPolls.getLast();
                                        if (info != null) {
                                            info.showResult = false;
                                        }
                                    }
                                    RegisterPollRun.this.manager.showMessageDialog(R.string.liveglobal_poll_toast_deletedpoll, () -> {
                                        RegisterPollRun.this.manager.owner.currentPollId = 0L;
                                        RegisterPollRun.this.manager.owner.closeCurrentWindow();
                                        RegisterPollRun.this.manager.owner.closePollIcon(1);
                                    });
                                    break;
                                // Shows the dialog and closes the window after confirmation;
                                // currentPollId is unchanged.
                                case 475:
                                    RegisterPollRun.this.manager.showMessageDialog(R.string.liveglobal_createpoll_desc_pollalreadyexists, () -> {
                                        RegisterPollRun.this.manager.owner.closeCurrentWindow();
                                    });
                                    break;
                                // Codes not listed above produce a short ErrorMapper toast.
                                default:
                                    LineCastApp.getConfig().showRes(ErrorMapper.messageForError(e),
                                            Toast.LENGTH_SHORT);
                                    break;
                            }
                        }

                        // the failure callback only runs for a 400 response
                        if (onFailure != null) {
                            Runnable runnable = onFailure;
                            // For example, code 473 shows its dialog but skips this callback,
                            // while code 400 shows nothing and runs it.
                            if (e != null && e instanceof BaseResponse && ((BaseResponse) e).code == 400 && runnable != null) {
                                runnable.run();
                            }
                        }

                        // The queue advances on every error, whether or not the failure callback
                        // ran.
                        manager.currentRun = manager.pendingRuns.poll();
                        if (manager.currentRun != null) {
                            Logger.d("PollRequestManager", "scheduleNextRun pending run");
                            manager.currentRun.run();
                        }
                    }

                    @Override
                    public final void onResult(ResultContainer<PollInfoView> result) {
                        manager.owner.pollInfo = result.getResult();
                        // The id is read from the info stored on the line above, so when onSuccess
                        // runs, currentPollId names the newly registered poll.
                        manager.owner.currentPollId = RegisterPollRun.this.manager.owner.pollInfo.getPollId();
                        if (onSuccess != null) {
                            onSuccess.run();
                        }

                        // The next queued request starts only after onSuccess has finished.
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
