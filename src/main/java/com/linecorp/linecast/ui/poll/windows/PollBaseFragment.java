/*
 * The base for poll windows shown inside the shared PollBasicFragment dialog. attach stores the
 * controller, creates or reuses the controller's dialog and hands it this window, which is either
 * swapped in at once or shown once the dialog is added to the host fragment. Subclasses supply the
 * layout and may ask for the keyboard by naming a view to focus; the keyboard is raised shortly
 * after creation and lowered on pause and hide. The phase type is kept both in a field and in the
 * arguments so it survives when the fragment is re-created.
 */
package com.linecorp.linecast.ui.poll.windows;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.linecorp.linecast.util.ComponentUtils;
import com.linecorp.linecast.util.KeyboardUtils;

public abstract class PollBaseFragment extends Fragment implements PollWindow {
    protected PollController controller;

    public PollBaseFragment() {
    }

    protected abstract int getLayoutResId();

    protected boolean isSkippable() {
        return true;
    }

    @Override
    public PollWindow attach(PollController controller) {
        this.controller = controller;
        // One dialog per controller is reused, so switching windows replaces the content instead
        // of stacking dialogs.
        if (controller.basicFragment == null) {
            controller.basicFragment = new PollBasicFragment();
        }
        controller.basicFragment.skippable = isSkippable();
        PollBasicFragment basicFragment = controller.basicFragment;
        basicFragment.controller = controller;
        // window must be set before the dialog is added, because the dialog's onAttach places the
        // pending window.
        basicFragment.window = this;
        // A live dialog switches content immediately; otherwise adding the dialog leads to
        // onAttach, which places the window. Without a host fragment nothing is shown.
        if (ComponentUtils.isFragmentAlive(basicFragment)) {
            basicFragment.attachWindowIfPending();
        } else {
            if (controller.hostFragment != null) {
                controller.hostFragment.getChildFragmentManager()
                        .beginTransaction()
                        .add(basicFragment, PollBasicFragment.TAG)
                        .commitAllowingStateLoss();
            }
        }

        return this;
    }

    @Override
    public final void refresh() {

    }

    @Override
    public final void hide() {
        if (this.needsKeyboard() && this.getInitialFocusView() != null) {
            KeyboardUtils.hideKeyboard(this.getActivity(), this.getInitialFocusView());
        }
        // Dismissing the shared dialog removes whatever window it currently holds, not only this
        // one.
        if (this.controller.basicFragment != null && ComponentUtils.isFragmentAlive(this.controller.basicFragment)) {
            this.controller.basicFragment.dismissAllowingStateLoss();
        }
    }

    @Override
    public final boolean isShowing() {
        return ComponentUtils.isFragmentAlive(this);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(this.getLayoutResId(), container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (this.needsKeyboard() && this.getInitialFocusView() != null) {
            // The keyboard is raised on the main looper after 200 ms, and the condition is checked
            // again when the delay ends.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (PollBaseFragment.this.needsKeyboard() && PollBaseFragment.this.getInitialFocusView() != null) {
                        PollBaseFragment.this.getInitialFocusView().requestFocus();
                        KeyboardUtils.showKeyboard(PollBaseFragment.this.getActivity(),
                                PollBaseFragment.this.getInitialFocusView());
                    }
                }
            }, 200L);
        }
    }

    @Override
    public final void onWindowPaused() {
        if (this.needsKeyboard() && this.getInitialFocusView() != null) {
            KeyboardUtils.hideKeyboard(this.getActivity(), this.getInitialFocusView());
        }
    }

    protected String phaseType;

    /**
     * The phase is also stored in the arguments, so getPhaseType can recover it after the fragment
     * is re-created with only its arguments. The registry calls this right after construction,
     * before the fragment is added.
     */
    public final PollWindow setPhaseType(String phaseType) {
        this.phaseType = phaseType;

        Bundle args = this.getArguments();
        if (args == null) {
            args = new Bundle();
            this.setArguments(args);
        }
        args.putString("PHASE_TYPE", phaseType);

        return this;
    }

    final String getPhaseType() {
        // An empty field triggers the lookup in the arguments. A missing key gives an empty
        // string, and when there are no arguments the field keeps its old value, which may be
        // null.
        if (TextUtils.isEmpty(this.phaseType)) {
            Bundle args = this.getArguments();
            if (args != null) {
                this.phaseType = args.getString("PHASE_TYPE", "");
            }
        }

        return this.phaseType;
    }

    protected final boolean isResultPhase() {
        String phase = this.getPhaseType();
        // True only for the exact phase RESULT; this is how a participate window created for
        // RESULT tells itself apart from one created for PARTICIPATE.
        return !TextUtils.isEmpty(phase) && phase.equals("RESULT");
    }

    /**
     * A subclass that returns true must also return a non-null view from getInitialFocusView, or
     * no keyboard handling happens.
     */
    public boolean needsKeyboard() {
        return false;
    }

    public View getInitialFocusView() {
        return null;
    }
}
