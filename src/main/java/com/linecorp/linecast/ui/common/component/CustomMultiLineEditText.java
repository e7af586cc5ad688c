/*
 * Edit text whose input connection reports the view's own imeOptions action to the keyboard,
 * including for multi-line input.
 */
package com.linecorp.linecast.ui.common.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import androidx.appcompat.widget.AppCompatEditText;

public class CustomMultiLineEditText extends AppCompatEditText {

    public CustomMultiLineEditText(Context context) {
        super(context);
    }

    public CustomMultiLineEditText(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.editTextStyle);
    }

    public CustomMultiLineEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection connection = super.onCreateInputConnection(outAttrs);
        // Multi-line fields may carry the no-enter-action flag and some other action. Clearing
        // both and then adding getImeOptions lets the keyboard show the action configured on the
        // view instead of a plain newline key.
        outAttrs.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
        outAttrs.imeOptions &= ~EditorInfo.IME_MASK_ACTION;
        outAttrs.imeOptions |= getImeOptions();
        return connection;
    }

}
