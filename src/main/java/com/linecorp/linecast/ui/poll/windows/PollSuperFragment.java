/*
 * Base for poll windows that live as child fragments of one PollBasicFragment held on the manager.
 * show creates that dialog on first use, passes on this window's outside-touch setting and hands
 * itself over. close hides the keyboard and then closes the dialog. Subclasses supply the layout
 * and may opt into text input through supportInput and getFirstInputView, which opens the keyboard
 * 200 ms after the activity is created. The sub type is kept both in a field and in the arguments
 * under PHASE_TYPE, so it can be read back once the field is lost.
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

import com.linecorp.linecast.util.FragmentUtils;
import com.linecorp.linecast.util.KeyboardUtils;

/**
 * Base fragment for the poll windows shown inside a PollBasicFragment.
 */
public abstract class PollSuperFragment extends Fragment implements PollWindow {

    protected abstract int getLayoutId();

    protected PollWindowManager pollWindowManager;

    protected String subType;


    @Override
    public PollWindow show(PollWindowManager pollWindowManager) {
        this.pollWindowManager = pollWindowManager;
        // The dialog is shared through the manager, so later windows reuse it and replace its
        // child instead of opening a new dialog.
        if (pollWindowManager.pollFragment == null) {
            pollWindowManager.pollFragment = new PollBasicFragment();
        }
        pollWindowManager.pollFragment.setCanCloseByTouchOutside(canCloseByTouchOutside());
        pollWindowManager.pollFragment.show(pollWindowManager, this);
        return this;
    }

    @Override
    public void close() {
        // 先隱藏鍵盤
        if (supportInput() && getFirstInputView() != null) {
            KeyboardUtils.hideKeyboardFromView(getActivity(), getFirstInputView());
        }
        // 之後再關沙盒
        if (pollWindowManager.pollFragment != null && pollWindowManager.pollFragment.isShowing()) {
            pollWindowManager.pollFragment.close();
        }
    }

    @Override
    public boolean isShowing() {
        return FragmentUtils.isShowing(this);
    }

    @Override
    public void update() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(this.getLayoutId(), container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (supportInput() && getFirstInputView() != null) {
            // The check is repeated when the delayed task runs, since the input view may be gone
            // by then.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (supportInput() && getFirstInputView() != null) {
                        // 要focus才會打開鍵盤
                        getFirstInputView().requestFocus();
                        KeyboardUtils.showKeyboardForView(getActivity(), getFirstInputView());
                    }

                }
            }, 200);
        }
    }

    public boolean supportInput() {
        return false;
    }

    public View getFirstInputView() {
        return null;
    }

    @Override
    public void hideKeyboard() {
        if (supportInput() && getFirstInputView() != null) {
            KeyboardUtils.hideKeyboardFromView(getActivity(), getFirstInputView());
        }
    }

    protected boolean canCloseByTouchOutside() {
        return true;
    }

    /**
     * Returns this so the factory can chain it after the constructor; creates the arguments bundle
     * if none is set.
     */
    public PollWindow setSubType(String subType) {
        this.subType = subType;
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
            setArguments(args);
        }
        args.putString("PHASE_TYPE", subType);
        return this;
    }

    private String getSubType() {
        if (TextUtils.isEmpty(this.subType)) {
            Bundle args = getArguments();
            if (args != null) {
                // Falls back to an empty string when no PHASE_TYPE was saved, so the field is
                // non-null whenever arguments exist.
                this.subType = args.getString("PHASE_TYPE", "");
            }
        }
        return this.subType;
    }

    protected boolean isSubTypeResult() {
        String subType = getSubType();
        // The empty check keeps a null sub type from reaching equals.
        return !TextUtils.isEmpty(subType) && subType.equals("RESULT");
    }

    protected boolean isSubTypeParticipate() {
        String subType = getSubType();
        return !TextUtils.isEmpty(subType) && subType.equals("PARTICIPATE");
    }

}
