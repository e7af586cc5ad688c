/*
 * Provides a debug dialog that collects a message text, a repeat count and an interval, then
 * passes them with an optional target item to a TestMessageListener. onCreateDialog builds a bare,
 * bottom-anchored dialog and binds its views. onActivityCreated then sizes the window and sets the
 * title, and the OK handler checks the input before calling the listener and closing. Callers set
 * targetItem and listener as public fields after newInstance; a null targetItem titles the dialog
 * Comment, and any other value titles it Reply.
 */
package com.linecorp.linecast.messageboard.debug;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.linecorp.linecast.messageboard.MessageItem;
import com.linecorp.linecast.util.ScreenOrientationUtils;
import com.linecorp.linecast.util.DisplayUtils;
import com.linecorp.linecast.util.StringUtils;
import com.linecorp.live.R;

public class TestMessageDialogFragment extends DialogFragment {
    /**
     * Null when composing a top-level comment; it is passed through to the listener unchanged.
     */
    public MessageItem.MessageEvent targetItem;

    @Bind(R.id.title_text)
    TextView titleTextView;

    @Bind(R.id.edit_content)
    EditText contentEdit;

    @Bind(R.id.edit_count)
    EditText countEdit;

    @Bind(R.id.edit_interval)
    EditText intervalEdit;

    @Bind(R.id.btn_cancel)
    Button cancelBtn;

    @Bind(R.id.btn_ok)
    Button okBtn;

    public TestMessageListener listener;

    public TestMessageDialogFragment() {
    }

    public static TestMessageDialogFragment newInstance() {
        TestMessageDialogFragment fragment = new TestMessageDialogFragment();
        return fragment;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Once the listener is cleared, a later onOkButtonClick returns at its first check instead
        // of reaching a listener tied to a destroyed view.
        this.listener = null;
        ButterKnife.unbind(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Dims what lies behind the dialog to 0.2 and sets the width: full screen width in
        // portrait, 360 dp in landscape.
        WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
        lp.dimAmount = 0.2F;

        if (ScreenOrientationUtils.isPortrait(getActivity())) {
            lp.width = DisplayUtils.getScreenWidth();
        } else {
            lp.width = DisplayUtils.dpToPx(360.0F);
        }

        getDialog().getWindow().setAttributes(lp);


        if (this.targetItem == null) {
            this.titleTextView.setText("Comment");
        } else {
            this.titleTextView.setText("Reply");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getContext());

        // requestFeature has to run before setContentView, otherwise the window throws.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

        dialog.setContentView(R.layout.dialog_fragment_message_board_message_test);
        // Binding against the dialog fills the @Bind fields, so onActivityCreated can already use
        // titleTextView.
        ButterKnife.bind(this, dialog);

        return dialog;
    }

    @OnClick(R.id.btn_ok)
    public void onOkButtonClick() {
        // Every failed check returns silently and leaves the dialog open, so the user can correct
        // the input and press OK again.
        if (this.listener == null) {
            return;
        }

        String message = contentEdit.getText().toString();
        if (StringUtils.isEmpty(message)) {
            return;
        }

        String countStr = countEdit.getText().toString();
        if (StringUtils.isEmpty(countStr)) {
            return;
        }

        // Text that does not parse as an int, such as "abc" or a value above 2147483647, ends the
        // click with no effect; a count of 0 is rejected next.
        int count = 0;
        try {
            count = Integer.parseInt(countStr);
        } catch (NumberFormatException e) {
            return;
        }
        if (count == 0) {
            return;
        }

        String intervalStr = intervalEdit.getText().toString();
        if (StringUtils.isEmpty(intervalStr)) {
            return;
        }

        // Parsed the same way as the count and handed on as is, with no unit conversion here.
        int interval = 0;
        try {
            interval = Integer.parseInt(intervalStr);
        } catch (NumberFormatException e) {
            return;
        }
        if (interval == 0) {
            return;
        }

        // The dialog closes only after a successful submit; dismissAllowingStateLoss avoids an
        // exception if the fragment's state has already been saved.
        this.listener.onSubmit(targetItem, message, count, interval);
        dismissAllowingStateLoss();
    }

    @OnClick(R.id.btn_cancel)
    public void onCancelButtonClick() {
        dismissAllowingStateLoss();
    }
}
