/*
 * Base for the poll windows shown to a viewer or host, carrying the close, close-poll and
 * delete-poll actions. It reads pollWindowManager's mode and currentPollId to decide what the
 * controls show and do. The close/delete row appears only for the recorder on a participate
 * window. Closing a poll in recorder mode sets resultPending and opens the RESULT window, whose
 * onResume then plays the parent's effect once and clears the flag. Requests go through
 * pollWindowManager.pollQueue with success and, for closing, failure callbacks.
 */
package com.linecorp.linecast.ui.poll.windows;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import butterknife.Bind;
import butterknife.OnClick;

import com.linecorp.linecast.apiclient.p7model.PollIdRequest;
import com.linecorp.linecast.ui.common.LabeledRunnable;
import com.linecorp.linecast.ui.common.UiUtil;
import com.linecorp.linecast.ui.poll.windows.request.ClosePollRun;
import com.linecorp.linecast.ui.poll.windows.request.DeletePollRun;
import com.linecorp.linecast.ui.poll.windows.request.PollRequestManager;
import com.linecorp.live.R;

public abstract class ParticipatePollAbstractWindow extends PollSuperFragment {
    @Bind(R.id.close_delete_layout)
    View closeAndDeletePoll;
    /**
     * Stays 0 until onResume copies currentPollId, and stays 0 if pollWindowManager is null at
     * that point.
     */
    protected long pollId = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // closeAndDeletePoll is read right after super returns, so the views must already be bound
        // by then.
        if (pollWindowManager.mode.equals(PollHostType.RECORDER) && isSubTypeParticipate()) {
            closeAndDeletePoll.setVisibility(View.VISIBLE);
        } else {
            closeAndDeletePoll.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pollWindowManager != null) {
            pollId = pollWindowManager.currentPollId;
        }
        playEffectAnimation();
    }

    @OnClick(R.id.close_poll)
    protected void onClickClosePoll(View view) {
        // Disabled to block repeated close requests. It is re-enabled on failure and by both
        // mode-specific success handlers.
        view.setEnabled(false);
        Runnable successHandler = null;
        if (pollWindowManager.mode == PollHostType.PLAYER) {
            successHandler = () -> {
                pollWindowManager.closePollIcon(1);
                pollWindowManager.closeCurrentWindow();
                view.setEnabled(true);
            };
        } else if (pollWindowManager.mode == PollHostType.RECORDER) {
            successHandler = () -> {
                view.setEnabled(true);
                pollWindowManager.closePollIcon(1);
                // Set before the result window is shown so that its playEffectAnimation, run from
                // onResume, sees the flag.
                pollWindowManager.resultPending = true;
                pollWindowManager.showPollWindow(pollWindowManager.pollInfo.getTemplateType(), "RESULT");
            };
        }

        Runnable failureHandler = () -> view.setEnabled(true);
        PollRequestManager queue = pollWindowManager.pollQueue;
        // The request uses currentPollId, not the pollId field. In a mode other than PLAYER or
        // RECORDER, successHandler is passed as null.
        queue.scheduleRun(new ClosePollRun(queue, new PollIdRequest(pollWindowManager.currentPollId), successHandler, failureHandler));
    }

    @OnClick(R.id.delete_poll)
    protected void onClickDeletePoll(View view) {
        UiUtil.showButtonDialog(getContext(), getString(R.string.liveglobal_deletepollpopup_desc_confirmdelete),
                new LabeledRunnable(R.string.liveglobal_deletepollpopup_button_delete) {
                    @Override
                    public void run() {
                        // Both modes end up with the same success action: remove the poll icon and
                        // close the current window.
                        Runnable successHandler = null;
                        if (pollWindowManager.mode == PollHostType.PLAYER) {
                            successHandler = () -> {
                                pollWindowManager.closePollIcon(1);
                                pollWindowManager.closeCurrentWindow();
                            };
                        } else if (pollWindowManager.mode == PollHostType.RECORDER) {
                            successHandler = () -> {
                                pollWindowManager.closePollIcon(1);
                                pollWindowManager.closeCurrentWindow();
                            };
                        }
                        // Checked after the handlers are built, so an id of 0 or below schedules
                        // nothing.
                        if (pollWindowManager.currentPollId <= 0) return;
                        PollRequestManager queue = pollWindowManager.pollQueue;
                        queue.scheduleRun(new DeletePollRun(queue, new PollIdRequest(pollWindowManager.currentPollId), successHandler));
                    }
                }, new LabeledRunnable(R.string.liveglobal_deletepollpopup_button_no) {
                    @Override
                    public void run() {

                    }
                });

    }

    @OnClick(R.id.close)
    protected void onClickClose(View view) {
        pollWindowManager.closeCurrentWindow();
    }

    protected void playEffectAnimation() {
        // Runs only on a result window that follows a recorder close, because only
        // onClickClosePoll sets resultPending.
        if(pollWindowManager.resultPending && isSubTypeResult()) {
            Fragment fragment = getParentFragment();
            if(fragment != null && fragment instanceof PollBasicFragment) {
                (((PollBasicFragment) fragment)).startEffectAnimation();
            }
            // Cleared even when the parent is not a PollBasicFragment, so the effect is attempted
            // at most once per close.
            pollWindowManager.resultPending = false;
        }
    }
}
