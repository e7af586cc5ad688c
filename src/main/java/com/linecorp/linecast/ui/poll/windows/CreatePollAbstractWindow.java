/*
 * Base fragment for poll-creation windows: it checks input, gets a registration request from the
 * subclass and queues it on the window manager's poll queue. A tap on done calls registerPoll, as
 * do the subclass's IME actions. registerPoll asks onCheckData first, then picks success and
 * failure callbacks by the manager's host mode, hides the keyboard and schedules a
 * RegisterPollRun. In recorder mode a failure shows a two-second warning that also blocks done. It
 * also has a layout helper for the question field.
 */
package com.linecorp.linecast.ui.poll.windows;

import com.linecorp.linecast.ui.poll.windows.request.RegisterPollRun;
import android.animation.ValueAnimator;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.linecorp.linecast.apiclient.p7model.PollRegistrationRequest;
import com.linecorp.linecast.util.KeyboardUtils;
import com.linecorp.live.R;

public abstract class CreatePollAbstractWindow extends PollSuperFragment {

    @Bind(R.id.poll_done)
    TextView doneButton;
    @Bind(R.id.ngWordAlertToast)
    TextView ngWordText;

    /**
     * Returning false keeps the window open on touches outside it.
     */
    @Override
    protected boolean canCloseByTouchOutside() {
        return false;
    }

    @OnClick(R.id.close)
    protected void onClickClose(View v) {
        pollWindowManager.closeCurrentWindow();
    }

    @OnClick(R.id.poll_done)
    protected void onClickDone(View v) {
        registerPoll();
    }

    public void registerPoll() {
        if (!onCheckData()) {
            return;
        }

        // Both callbacks stay null unless the mode is PLAYER or RECORDER, and onFailure stays null
        // in PLAYER mode; these values go straight to RegisterPollRun.
        Runnable onSuccess = null;
        Runnable onFailure = null;

        if (pollWindowManager.mode == PollHostType.PLAYER) {
            onSuccess = () -> pollWindowManager.closeCurrentWindow();

        } else if (pollWindowManager.mode == PollHostType.RECORDER) {
            // In recorder mode a successful registration opens the participate window for the
            // poll's template type and calls showPollIcon with 1.
            onSuccess = () -> {
                pollWindowManager.showPollWindow(pollWindowManager.pollInfo.getTemplateType(),
                        "PARTICIPATE");
                pollWindowManager.showPollIcon(1);
            };
            onFailure = this::showNgToast;
        }

        // Hide the keyboard before sending the request
        if (pollWindowManager.fragment != null) {
            View pollWindow = getView();
            if (pollWindow != null) {
                KeyboardUtils.hideKeyboardFromView(pollWindowManager.fragment.getActivity(), pollWindow.findFocus());
            }
        }

        // createPollRequest runs only after onCheckData passes, so the request reads the field
        // values as they are at send time.
        pollWindowManager.pollQueue.scheduleRun(new RegisterPollRun(pollWindowManager.pollQueue, createPollRequest(), onSuccess, onFailure));
    }

    protected abstract PollRegistrationRequest createPollRequest();

    /**
     * Defaults to the done button's enabled state, which subclasses keep in step with their input;
     * registerPoll sends nothing when this returns false.
     */
    protected boolean onCheckData() {
        return doneButton.isEnabled();
    }

    /**
     * Animates from 0 to 1 over 2000 ms. Every frame shows the warning and disables done, and the
     * final frame at 1 hides the warning and enables done again, so done stays blocked for about
     * two seconds.
     */
    private void showNgToast() {
        ValueAnimator va = ValueAnimator.ofFloat(0, 1);
        va.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            ngWordText.setVisibility(View.VISIBLE);
            doneButton.setEnabled(false);
            if (value >= 1) {
                ngWordText.setVisibility(View.GONE);
                doneButton.setEnabled(true);
            }
        });

        va.setDuration(2000);
        va.start();
    }

    /**
     * Empty text keeps the field wrap-content and aligned start and vertically centred; any text
     * makes it match-parent and centred. Gravity and width are set only when they change, so a
     * layout pass is requested only on a real width change.
     */
    protected void updateQuestionEditLayout(EditText mQuestionEdit) {
        ViewGroup.LayoutParams params = mQuestionEdit.getLayoutParams();
        int gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        if (mQuestionEdit.getText().toString().length() > 0) {
            gravity = Gravity.CENTER;
            width = ViewGroup.LayoutParams.MATCH_PARENT;
        }

        if (gravity != mQuestionEdit.getGravity()) {
            mQuestionEdit.setGravity(gravity);
        }
        if (width != params.width) {
            params.width = width;
            mQuestionEdit.requestLayout();
        }
    }
}
