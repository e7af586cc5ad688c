/*
 * Serializes poll API requests for one PollWindowManager and shows the message dialogs those
 * requests raise. scheduleRun starts a request at once when nothing is running and queues it
 * otherwise; each request's callbacks then take the next queued run. As a result, at most one
 * request started through scheduleRun is in flight. submitAnswer2 builds its request inline and
 * hands it to scheduleRun, while the run classes in this package perform the same
 * currentRun/pendingRuns hand-off in their own callbacks. The dialog field holds at most one
 * dialog, which is replaced whenever a new message is shown.
 */
package com.linecorp.linecast.ui.poll.windows.request;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Toast;

import androidx.annotation.StringRes;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.api.P7PollApi;
import com.linecorp.linecast.apiclient.callback.LifecycleObservedApiSubscriber;
import com.linecorp.linecast.apiclient.caller.BaseResponse;
import com.linecorp.linecast.apiclient.p7model.PollInfoView;
import com.linecorp.linecast.apiclient.p7model.PollSubmitAnswerRequest;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiservice.AuthRequestManager;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.network.error.ErrorMapper;
import com.linecorp.linecast.ui.common.UiUtil;
import com.linecorp.linecast.ui.poll.windows.PollWindowManager;
import com.linecorp.linecast.util.FragmentUtils;
import com.linecorp.linecast.util.LoginHelper;
import com.linecorp.live.R;

import java.util.LinkedList;

public final class PollRequestManager {
    /**
     * Window state that every request reads and writes; its fragment is also passed to each
     * subscriber.
     */
    public PollWindowManager owner;
    /**
     * The last dialog shown; showMessageDialog dismisses it before replacing it.
     */
    private Dialog dialog;

    /**
     * Used as a FIFO queue: offer adds at the tail and poll takes from the head, so queued
     * requests start in the order they were scheduled.
     */
    LinkedList<Runnable> pendingRuns = new LinkedList<>();
    /**
     * Non-null while a request is in flight; null means the next scheduleRun starts immediately.
     * Each callback resets it by polling the queue, which yields null once the queue is empty.
     */
    Runnable currentRun = null;

    public PollRequestManager(PollWindowManager owner) {
        this.owner = owner;
    }

    /**
     * For a logged-out user, this shows the login popup, closes the window and returns; nothing is
     * queued and neither callback runs.
     */
    public final void submitAnswer2(final PollSubmitAnswerRequest answerRequest, final Runnable onSuccess, final Runnable onFailure) {
        if (!LoginHelper.isLoggedIn()) {
            LoginHelper.showLoginPopup(this.owner.fragment.getActivity());
            this.owner.closeCurrentWindow();
            return;
        }

        // Wrapping the request in a Runnable lets scheduleRun hold it back while another poll
        // request is in flight.
        scheduleRun(new Runnable() {
            @Override
            public final void run() {
                AuthRequestManager.getInstance().requestWithRefresh(
                        LineCastApp.getService(P7PollApi.class).submitAnswer(answerRequest),
                        new LifecycleObservedApiSubscriber<ResultContainer<PollInfoView>>(PollRequestManager.this.owner.fragment) {
                            @Override
                            public final void handleUnhandledError(Throwable e) {
                                // Unlike the run classes, this callback starts the next queued
                                // request before running onFailure or showing any message, so that
                                // request may already be in flight while this error is reported.
                                currentRun = pendingRuns.poll();
                                if (currentRun != null) {
                                    Logger.d("PollRequestManager", "scheduleNextRun pending run");
                                    currentRun.run();
                                }

                                if (onFailure != null) {
                                    onFailure.run();
                                }

                                // Only BaseResponse errors select a message; any other error shows
                                // nothing here.
                                if (e != null && e instanceof BaseResponse) {
                                    switch (((BaseResponse) e).code) {
                                        case 400:
                                            // a 400 response is not reported here
                                            break;
                                        // The window closes at once and the last pending poll's
                                        // showResult is cleared. The id reset and icon close wait
                                        // for the user to confirm the dialog.
                                        case 473:
                                            PollRequestManager.this.owner.closeCurrentWindow();
                                            if (PollRequestManager.this.owner.pendingPolls.size() > 0) {
                                                PollWindowManager.PollRunnable info = PollRequestManager.this.owner.pendingPolls.getLast();
                                                if (info != null) {
                                                    info.showResult = false;
                                                }
                                            }
                                            showMessageDialog(R.string.liveglobal_poll_toast_pollended, () -> {
                                                PollRequestManager.this.owner.currentPollId = 0L;
                                                PollRequestManager.this.owner.closeCurrentWindow();
                                                PollRequestManager.this.owner.closePollIcon(1);
                                            });
                                            break;
                                        // Same steps as the previous case, with the deleted-poll
                                        // message.
                                        case 474:
                                            PollRequestManager.this.owner.closeCurrentWindow();
                                            if (PollRequestManager.this.owner.pendingPolls.size() > 0) {
                                                PollWindowManager.PollRunnable info = PollRequestManager.this.owner.pendingPolls.getLast();
                                                if (info != null) {
                                                    info.showResult = false;
                                                }
                                            }
                                            showMessageDialog(R.string.liveglobal_poll_toast_deletedpoll, () -> {
                                                PollRequestManager.this.owner.currentPollId = 0L;
                                                PollRequestManager.this.owner.closeCurrentWindow();
                                                PollRequestManager.this.owner.closePollIcon(1);
                                            });
                                            break;
                                        // Only the dialog is shown; the window closes on
                                        // confirmation.
                                        case 475:
                                            showMessageDialog(R.string.liveglobal_createpoll_desc_pollalreadyexists, () -> {
                                                PollRequestManager.this.owner.closeCurrentWindow();
                                            });
                                            break;
                                        // Only the answer request handles this code; its dialog
                                        // has no follow-up action.
                                        case 476:
                                            showMessageDialog(R.string.liveglobal_poll_desc_alreadyparticipated, null);
                                            break;
                                        default:
                                            LineCastApp.getConfig().showRes(ErrorMapper.messageForError(e),
                                                    Toast.LENGTH_SHORT);
                                            break;
                                    }
                                }
                            }

                            @Override
                            public final void onResult(ResultContainer<PollInfoView> resultContainer) {
                                // The returned info is stored, and the window is redrawn only if
                                // one exists and is showing; otherwise the new info waits in
                                // pollInfo.
                                PollRequestManager.this.owner.pollInfo = resultContainer.getResult();
                                PollWindowManager windowManager = PollRequestManager.this.owner;
                                if (windowManager.currentWindow != null && windowManager.currentWindow.isShowing()) {
                                    windowManager.currentWindow.update();
                                }

                                // The next queued request is sent before onSuccess runs.
                                currentRun = pendingRuns.poll();
                                if (currentRun != null) {
                                    Logger.d("PollRequestManager", "scheduleNextRun pending run");
                                    currentRun.run();
                                }

                                if (onSuccess != null) {
                                    onSuccess.run();
                                }
                            }
                        }, false
                );
            }
        });
    }

    /**
     * The OK dialog is shown only when the owner, its fragment and a live activity all exist.
     * Otherwise nothing appears and runnable never runs, so any follow-up steps in it are skipped.
     * Any earlier dialog is dismissed first, so only one remains open.
     */
    void showMessageDialog(@StringRes int messageRes, Runnable runnable) {
        if (owner != null && owner.fragment != null) {
            Activity activity = owner.fragment.getActivity();
            if (activity != null && FragmentUtils.isActivityAlive(activity)) {
                dismissDialog();
                dialog = UiUtil.askOk(activity,
                        null,
                        activity.getString(messageRes),
                        runnable);
            }
        }
    }

    /**
     * Exceptions from dismiss are logged and swallowed. A dialog that is no longer showing stays
     * in the field until the next showMessageDialog replaces it.
     */
    public final void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                Logger.e(e.getMessage());
            }
            dialog = null;
        }
    }

    /**
     * Example: scheduleRun(A) while idle sets currentRun to A and runs it. scheduleRun(B), called
     * before A's response, queues B. A's callback then polls B into currentRun and runs it. B's
     * callback polls null, and the manager is idle again.
     */
    public final void scheduleRun(Runnable runnable) {
        if (currentRun == null) {
            Logger.d("PollRequestManager", "scheduleRun run immediately");
            currentRun = runnable;
            currentRun.run();
        } else {
            Logger.d("PollRequestManager", "scheduleRun next run");
            pendingRuns.offer(runnable);
        }
    }
}
