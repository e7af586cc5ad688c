/*
 * Edit text for poll titles that clears IME_FLAG_NO_ENTER_ACTION after the base class fills the
 * editor info, so the keyboard offers its action key rather than being told to suppress it.
 */
package com.linecorp.linecast.ui.poll.windows;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import androidx.appcompat.widget.AppCompatEditText;

public class PollTitleEditText extends AppCompatEditText {



    public PollTitleEditText(Context context) {
        super(context);
    }

    public PollTitleEditText(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.editTextStyle);
    }


    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection inputConnection = super.onCreateInputConnection(outAttrs);
        if (inputConnection != null) {
            // Skipped when the base class creates no connection.
            outAttrs.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
        }
        return inputConnection;
    }
}
