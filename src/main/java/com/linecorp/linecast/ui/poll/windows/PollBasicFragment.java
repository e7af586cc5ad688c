/*
 * Dialog fragment that hosts the current poll window as a child fragment in container_view. show
 * records the manager and window, then either swaps the child in place if already showing, or adds
 * itself to the manager's fragment, after which onAttach does the swap. pollWindow holds a window
 * only until it is committed, so each window is placed once. Creation and destruction are posted
 * on the manager's eventBus. A tap on the root layout first hides the keyboard and closes only
 * when nothing was hidden and closing on outside touch is allowed.
 */
package com.linecorp.linecast.ui.poll.windows;

import com.linecorp.linecast.ui.poll.windows.PollWindowManager.PollMessage;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.linecorp.linecast.ui.common.UiUtil;
import com.linecorp.linecast.util.FragmentUtils;
import com.linecorp.live.R;

public class PollBasicFragment extends DialogFragment {
    /**
     * Tag under which this dialog is added to the manager fragment's child fragment manager.
     */
    private static String TAG = "PollBasicFragment";
    private static String CONTAINER = "PollBasicFragmentContainer";

    private boolean canCloseByTouchOutside = true;
    private PollWindow pollWindow;
    private PollWindowManager pollWindowManager;
    /**
     * Frame-animation view played by startEffectAnimation; null until onCreateView runs.
     */
    ImageView effectView;

    public PollBasicFragment() {
    }


    // 如果目前已顯示 直接替換內容的poll window
    public void show(PollWindowManager pollWindowManager, PollWindow pollWindow) {
        // Both are stored before any transaction, since onAttach reads pollWindow once the add
        // commits.
        this.pollWindowManager = pollWindowManager;
        this.pollWindow = pollWindow;
        if (isShowing()) {
            replacePollWindow();
        } else if (pollWindowManager.fragment != null) {
            // With no manager fragment and no dialog showing, nothing is added and the window
            // stays pending.
            pollWindowManager.fragment.getChildFragmentManager().beginTransaction().add(this, TAG).commitAllowingStateLoss();
        }
    }

    public void close() {
        // dismissAllowingStateLoss does not throw when the host state has already been saved.
        Runnable closeTask = () -> dismissAllowingStateLoss();
        // delay the dismissal on Nexus 5 devices
        if (Build.MODEL != null && Build.MODEL.startsWith("Nexus 5")) {
            new Handler(Looper.getMainLooper()).postDelayed(closeTask, 100);
        } else {
            closeTask.run();
        }
    }

    public boolean isShowing() {
        return FragmentUtils.isShowing(this);
    }

    public void setCanCloseByTouchOutside(boolean canCloseByTouchOutside) {
        this.canCloseByTouchOutside = canCloseByTouchOutside;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        replacePollWindow();
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The style is set before super builds the Dialog, so the no-frame poll style applies to
        // it.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.P7PollDialogStyle);
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        String mode = Build.MODEL;
        // Reads pollWindowManager and its fragment without null checks, so show must have set them
        // before the dialog is dismissed.
        if (pollWindowManager.mode == PollHostType.RECORDER
                && !TextUtils.isEmpty(mode)
                && mode.startsWith("Pixel 2")
                && FragmentUtils.isActivityShowing(pollWindowManager.fragment.getActivity())) {
            // briefly show and dismiss a dialog on Pixel 2 devices in recorder mode
            UiUtil.askOk(pollWindowManager.fragment.getActivity(), "hide navigation bar", null, null).dismiss();
        }
    }

    /**
     * Swaps the pending window into container_view and clears it, so a second call does nothing
     * until show supplies another window.
     */
    private void replacePollWindow() {
        if (pollWindow != null) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.container_view, (Fragment) pollWindow, CONTAINER)
                    .commitAllowingStateLoss();
            pollWindow = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_poll_basic, container, false);

        layout.findViewById(R.id.root_layout).setOnClickListener(v -> {
            InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // hideSoftInputFromWindow returns true only when a keyboard was actually hidden, so
            // that first tap only dismisses the keyboard.
            if (mgr.hideSoftInputFromWindow(PollBasicFragment.this.getView().getWindowToken(), 0)) {
                // 如果有關閉鍵盤成功則不要關閉寶盒
                return;
            }
            if (canCloseByTouchOutside) {
                close();
            }
        });

        effectView = layout.findViewById(R.id.effect_View);

        return layout;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No event is posted when the fragment was created without show setting the manager.
        if (pollWindowManager != null) {
            pollWindowManager.eventBus.post(new PollMessage(PollMessage.MessageType.POLL_DIALOG_CREATED));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (pollWindowManager != null) {
            pollWindowManager.eventBus.post(new PollMessage(PollMessage.MessageType.POLL_DIALOG_DESTROYED));
        }
    }

    public void startEffectAnimation() {
        if (effectView != null) {
            effectView.setVisibility(View.VISIBLE);
            AnimationDrawable frameAnimation = (AnimationDrawable) effectView.getDrawable();
            // A running animation is left alone, so repeated calls during the effect do not
            // restart it.
            if (frameAnimation != null && !frameAnimation.isRunning()) {
                frameAnimation.setOneShot(true);
                frameAnimation.start();
                // After 1300 ms, stops the animation if it is still running and hides the effect
                // view.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (effectView != null) {
                            AnimationDrawable frameAnimation = (AnimationDrawable) effectView.getDrawable();
                            if (frameAnimation != null && frameAnimation.isRunning()) {
                                frameAnimation.stop();
                            }
                            effectView.setVisibility(View.GONE);
                        }
                    }
                }, 1300);
            }
        }
    }
}
