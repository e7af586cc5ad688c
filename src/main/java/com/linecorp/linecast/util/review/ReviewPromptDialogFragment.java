/*
 * Shows the review prompt as an untitled, fixed-width dialog with two buttons: "not now" logs the
 * choice and closes, while "review" logs it, opens the store listing and closes. onCreateDialog
 * sets the animation, the outside-touch rule and the no-title feature; onCreateView inflates the
 * layout and binds the buttons; onActivityCreated then resizes the window once the dialog exists;
 * and onDestroyView unbinds. Both button handlers report to the app's event tracker under the same
 * category before closing.
 */
package com.linecorp.linecast.util.review;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.ui.PageNavigator;
import com.linecorp.linecast.util.DisplayUtil;
import com.linecorp.live.R;

public class ReviewPromptDialogFragment extends DialogFragment {

    public static final String FRAGMENT_TAG = "ReviewPromptDialogFragment";

    private static final int DIALOG_WIDTH = 290;
    private static final int DIALOG_HEIGHT = 342;

    @Bind(R.id.negative_button) TextView negativeButton;
    @Bind(R.id.positive_button) TextView positiveButton;

    @OnClick(R.id.negative_button)
    void onClickNegativeButton() {
        LineCastApp.getEventTracker().logAction("Review(POPUP)", "Notnow");
        dismiss();
    }

    @OnClick(R.id.positive_button)
    void onClickPositiveButton() {
        LineCastApp.getEventTracker().logAction("Review(POPUP)", "Review");
        // The context is taken before dismiss() while the fragment is still attached, so the store
        // listing can be opened from it.
        PageNavigator.openPlayStoreListing(getContext());
        dismiss();
    }

    public static ReviewPromptDialogFragment newInstance() {
        return new ReviewPromptDialogFragment();
    }

    /**
     * An empty public constructor lets the framework recreate the fragment when restoring state.
     */
    public ReviewPromptDialogFragment() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // set layout params in order to resize dialog size
        Dialog dialog = getDialog();
        // The window attributes are changed only after the dialog has been created, which is why
        // this runs here rather than in onCreateDialog.
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        // Width is 290 dp converted to pixels for the current screen; the height wraps the
        // inflated content.
        layoutParams.width = DisplayUtil.dpToPx(DIALOG_WIDTH);
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(layoutParams);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.review_prompt_dialog_fragment, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
        attributes.windowAnimations = R.style.DialogAnimation;
        // Only the buttons or a cancel can close the dialog; a tap outside it does nothing.
        dialog.setCanceledOnTouchOutside(false);
        // This feature request must come before the dialog's content is set, which is why it is
        // made while the dialog is being built.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }
}
