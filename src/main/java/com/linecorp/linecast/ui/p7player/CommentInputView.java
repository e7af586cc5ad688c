/*
 * A chat input bar that inflates its layout, binds its views and runs in three modes: normal,
 * flying message and placard. Each mode sets the hint, the send-button label and a maximum length,
 * which a custom input filter enforces as the user types. Each text change saves a draft for the
 * current mode, so text comes back when setMode switches modes. The send button and the Enter key
 * both pass the field and mode to the registered listener. Layout attributes set the hints,
 * starting mode, toggle availability and toggle backgrounds, and refreshViewState turns that state
 * into visibility, background and hint.
 */
package com.linecorp.linecast.ui.p7player;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.linecorp.linecast.ViewIds;
import com.linecorp.linecast.ui.common.UiUtil;
import com.linecorp.linecast.util.KeyboardUtils;
import com.linecorp.live.R;

public class CommentInputView extends LinearLayout {

    public enum MessageMode {
        NORMAL, FLYINGMESSAGE, PLACARD
    }

    /**
     * afterTextChanged searches for this type so it can delete an inserted image as a single unit.
     */
    public static class BitmapSpan extends ImageSpan {

        public BitmapSpan(Context context, Bitmap b) {
            super(context, b);
        }
    }

    /**
     * The send callback receives the EditText itself rather than its text; onMessageTypeChanged
     * fires only from a toggle-button click.
     */
    public interface CommentInputListener {
        public void onClickSendButton(EditText et, MessageMode mode);
        public void onMessageTypeChanged(MessageMode mode);
    }

    @Bind(R.id.input_view_group)
    View inputViewGroup;

    @Bind(R.id.edit_text)
    EditText editText;

    @Bind(R.id.btn_send)
    TextView sendButton;

    @Bind(R.id.btn_message_type_toggle)
    ImageButton messageTypeToggleButton;

    private CommentInputListener listener;

    private CharSequence flyingMessageHint;

    private CharSequence normalHint;

    /**
     * Background resource ids read from attributes; 0 means unset, and refreshViewState then
     * leaves the current background alone.
     */
    private int toggleSelectedBackgroundResId;

    private int normalBackgroundResId;

    private int flyingMessageBackgroundResId;

    private boolean toggleEnabled = false;

    public MessageMode messageMode = MessageMode.NORMAL;

    /**
     * While true, toggle clicks are ignored and, outside flying mode, the selected background
     * replaces the normal one.
     */
    private boolean toggleLocked = false;

    private int normalMaxLength = 140;

    private int flyingMessageMaxLength = 80;

    private int placardMaxLength = 30;

    /**
     * The limit currently applied; onClickSendButton checks the text length against it again at
     * send time.
     */
    private int commentMaxLength = normalMaxLength;

    private boolean commentMaxLengthChanged = false;

    /**
     * The onTextChanged watcher rewrites these drafts, and setInputItemInfo puts them back in the
     * field on a mode change.
     */
    private String normalDraft = "";

    public String placardDraft = "";

    private boolean firstCommentTrial = true;

    public EditText getEditText() {
        return editText;
    }

    public ImageButton getMessageTypeToggleButton() {
        return messageTypeToggleButton;
    }

    public MessageMode getMessageMode() {
        return messageMode;
    }

    public void setListener(CommentInputListener listener) {
        this.listener = listener;
    }

    public CommentInputView(Context context) {
        super(context);
        init(context, null);
    }

    public CommentInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CommentInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Attributes are read before inflating because refreshViewState at the end needs them.
     * ButterKnife.bind must run before setupListeners and the rest, since they use the bound
     * views.
     */
    private void init(Context context, AttributeSet attrs) {
        readAttributes(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.chat_input_view, this);
        ButterKnife.bind(this);
        setupListeners();
        setCommentMaxLength(normalMaxLength);
        // An empty field starts with send disabled; afterTextChanged keeps it in step from then
        // on.
        if (editText.getText().toString().isEmpty()) {
            sendButton.setEnabled(false);
        }
        messageTypeToggleButton.setOnClickListener(view -> {
            if (toggleEnabled && !toggleLocked) {
                // Flips only between NORMAL and FLYINGMESSAGE; from PLACARD a click goes to NORMAL
                // because PLACARD is not NORMAL.
                messageMode = messageMode == MessageMode.NORMAL ? MessageMode.FLYINGMESSAGE : MessageMode.NORMAL;
                refreshViewState();
                setCommentMaxLength(messageMode == MessageMode.FLYINGMESSAGE ?
                        flyingMessageMaxLength : normalMaxLength);
                if (listener != null) {
                    listener.onMessageTypeChanged(messageMode);
                }
            }
        });
        refreshViewState();
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            // The TypedArray must be recycled after reading, which the loop's end does.
            TypedArray a = context.obtainStyledAttributes(attrs, ViewIds.StyleableAttrs.CommentInputView);
            if (a != null) {
                final int n = a.getIndexCount();
                for (int i = 0; i < n; i++) {
                    int attr = a.getIndex(i);
                    // Indices are matched by position in the styleable array; unknown positions
                    // are ignored. A missing resource attribute yields 0.
                    switch (attr) {
                        case 0:
                            flyingMessageHint = a.getText(attr);
                            break;
                        case 1:
                            messageMode = a.getBoolean(attr, false) ? MessageMode.FLYINGMESSAGE : MessageMode.NORMAL;
                            break;
                        case 2:
                            toggleEnabled = a.getBoolean(attr, false);
                            break;
                        case 3:
                            normalHint = a.getText(attr);
                            break;
                        case 4:
                            toggleSelectedBackgroundResId = a.getResourceId(attr, 0);
                            break;
                        case 5:
                            normalBackgroundResId = a.getResourceId(attr, 0);
                            break;
                        case 6:
                            flyingMessageBackgroundResId = a.getResourceId(attr, 0);
                            break;
                        default:
                            break;
                    }
                }
                a.recycle();
            }
        }
    }

    /**
     * Only visibility changes here; hints and backgrounds wait for the next refreshViewState.
     */
    public void setEnableToggleButton(boolean enable) {
        toggleEnabled = enable;
        messageTypeToggleButton.setVisibility(toggleEnabled ? VISIBLE : GONE);
    }

    public void setFlyingMessageModeHint(CharSequence hint) {
        flyingMessageHint = hint;
        if (messageMode == MessageMode.FLYINGMESSAGE) {
            editText.setHint(hint);
        }
    }

    /**
     * With the toggle disabled, the normal hint is shown even in flying mode.
     */
    private void refreshViewState() {
        if (toggleEnabled) {
            messageTypeToggleButton.setVisibility(View.VISIBLE);
            if (messageMode == MessageMode.FLYINGMESSAGE) {
                if (flyingMessageBackgroundResId > 0) {
                    messageTypeToggleButton.setBackgroundResource(flyingMessageBackgroundResId);
                }
                editText.setHint(flyingMessageHint);
            } else {
                if (normalBackgroundResId > 0) {
                    messageTypeToggleButton.setBackgroundResource(normalBackgroundResId);
                }
                // This comes after the normal background, so it overrides that background while
                // locked.
                if (toggleLocked && toggleSelectedBackgroundResId > 0) {
                    messageTypeToggleButton.setBackgroundResource(toggleSelectedBackgroundResId);
                }
                editText.setHint(normalHint);
            }
        } else {
            messageTypeToggleButton.setVisibility(View.GONE);
            editText.setHint(normalHint);
        }
    }

    /**
     * In flying mode only the stored limit changes and the active filter keeps the flying limit.
     * In other modes the filter is replaced at once.
     */
    public void setCommonCommentMaxLength(int length) {
        commentMaxLength = length;
        if (messageMode != MessageMode.FLYINGMESSAGE) {
            setCommentMaxLength(length);
        }
    }

    /**
     * The mode is set before setInputItemInfo, so text set there is saved by the watcher as the
     * new mode's draft.
     */
    final public void setMode(MessageMode mode, String content) {
        this.messageMode = mode;
        setInputItemInfo(content);
    }

    private void setInputItemInfo(String content) {
        if (messageMode == MessageMode.PLACARD) {
            setCommentMaxLength(placardMaxLength);

            // An empty placard draft means the given content is used. Otherwise the unfinished
            // draft wins over content. content must be non-null here.
            if (placardDraft.equals("")) {
                editText.setText(content);
                editText.setSelection(content.length());
            } else {
                editText.setText(placardDraft);
                editText.setSelection(placardDraft.length());
            }

            sendButton.setText(R.string.common_done);
            setEditTextHint(R.string.liveglobal_textstamp_placeholder_entertext);
        }

        // Flying mode shares the normal draft, label, hint and the normal limit rather than
        // flyingMessageMaxLength.
        if (messageMode == MessageMode.NORMAL || messageMode == MessageMode.FLYINGMESSAGE) {
            setCommentMaxLength(normalMaxLength);
            editText.setText(normalDraft);
            editText.setSelection(normalDraft.length());
            sendButton.setText(R.string.player_chat_send);
            setEditTextHint(R.string.recording_castercomment_placeholder);
        }
    }

    /**
     * Only acts in placard mode: done hides the keyboard, otherwise the content becomes both the
     * draft and the field text.
     */
    final public void updatePlacard(boolean isDone, String content) {
        if (messageMode == MessageMode.PLACARD) {
            if (isDone) {
                hideKeyboard();
            } else {
                placardDraft = content;
                editText.setText(placardDraft);
            }
        }
    }

    final public void clearPlacardDraft() {
        placardDraft = "";
    }

    public void setFlyingMessageMaxLength(int length) {
        flyingMessageMaxLength = length;
        if (messageMode == MessageMode.FLYINGMESSAGE) {
            setCommentMaxLength(length);
        }
    }

    /**
     * Replaces the whole filter array, so a filter set elsewhere on editText does not survive.
     */
    private void setCommentMaxLength(int length) {
        commentMaxLength = length;
        editText.setFilters(new InputFilter[] { new MaxLengthFilter(length) });
    }

    private void setupListeners() {
        editText.setFilters(new InputFilter[] { new MaxLengthFilter(commentMaxLength) });
        // Enter sends on key release and consumes the event, so no newline is inserted.
        editText.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {
                onClickSendButton();
                return true;
            }
            return false;
        });
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (messageMode != MessageMode.PLACARD) {
                    normalDraft = s.toString();
                } else {
                    placardDraft = s.toString();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty text disables send and returns before span handling, since there is
                // nothing to trim.
                if (sendButton != null) {
                    if (s == null || s.toString().isEmpty()) {
                        sendButton.setEnabled(false);
                        return;
                    } else {
                        // readOnly is applied here so typing cannot enable send while read-only.
                        sendButton.setEnabled(!readOnly);
                    }
                }

                // Only the first BitmapSpan is checked. When the cursor sits exactly at its end,
                // its whole text is removed. The replace call re-enters this watcher with the
                // shortened text.
                BitmapSpan[] spans = s.getSpans(0, s.length(), BitmapSpan.class);
                if (spans != null && spans.length > 0) {
                    int spanStart = s.getSpanStart(spans[0]);
                    int spanEnd = s.getSpanEnd(spans[0]);
                    int selectionStart = Selection.getSelectionStart(s);

                    if (spanEnd == selectionStart) { // cursor sits at the end of the span
                        s.replace(spanStart, spanEnd, "");
                    }
                }
            }
        });
    }

    final public void showKeyboard() {
        editText.requestFocus();
        KeyboardUtils.showKeyboardForView(getContext(), editText);
    }

    final public void hideKeyboard() {
        KeyboardUtils.hideKeyboardFromView(getContext(), editText);
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.btn_send)
    void onClickSendButton() {
        // Reached from both the bound click listener and the Enter key, so every guard applies to
        // both paths.
        if (listener != null && sendButton.isEnabled() && !TextUtils.isEmpty(editText.getText().toString())) {
            if (editText.getText().toString().length() > commentMaxLength) {
                UiUtil.showToastResource(R.string.player_chat_content_exceed);
                return;
            }
            listener.onClickSendButton(editText, messageMode);
        }
    }

    /**
     * Truncates inserted text to the space left instead of rejecting it, and shows a toast
     * whenever anything is cut.
     */
    static final class MaxLengthFilter implements InputFilter {

        private final int maxLength;

        public MaxLengthFilter(int maxLength) {
            this.maxLength = maxLength;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            // Space left after the replaced range is removed. Example: limit 140, 138 chars
            // present, plain insert: keep = 140 - (138 - 0) = 2.
            int keep = maxLength - (dest.length() - (dend - dstart));

            if (keep <= 0) {
                UiUtil.showToastResource(R.string.player_chat_content_exceed);
                return "";
            } else if (keep >= end - start) {
                return null; // keep original
            } else {
                UiUtil.showToastResource(R.string.player_chat_content_exceed);
                // Continuing the example with source "abcd" (start 0, end 4): keep becomes 2 and
                // "ab" is returned.
                keep += start;
                // If the last kept char starts a surrogate pair, it is dropped so the pair is not
                // split; when nothing remains, the insert is rejected.
                if (Character.isHighSurrogate(source.charAt(keep - 1))) {
                    --keep;
                    if (keep == start) {
                        return "";
                    }
                }
                return source.subSequence(start, keep);
            }
        }
    }

    public void setEditTextHint(int message) {
        editText.setHint(message);
    }

    /**
     * While set, the input is shown but can be neither edited nor sent; refresh applies it.
     */
    public boolean readOnly = false;

    /**
     * Applies readOnly and the current mode's toggle and hint.
     */
    public final void refresh() {
        // Disables editing and enables send only for non-empty text while not read-only, matching
        // the afterTextChanged rule.
        editText.setEnabled(!readOnly);
        if (sendButton != null) {
            sendButton.setEnabled(!readOnly && !TextUtils.isEmpty(editText.getText()));
        }
        refreshViewState();
    }

    /**
     * Empties the field, and with it the current mode's draft.
     */
    public final void resetInput() {
        // The text change passes through the watcher, which writes the empty string into the
        // current mode's draft.
        editText.setText("");
    }

    /** Background and text appearance of an input bar. */
    public enum InputStyle {
        /**
         * Each constant pairs a container background drawable with a text appearance style.
         */
        WHITE(R.drawable.live_input_container_bg_white, R.style.text_input_white);

        public final int backgroundRes;
        public final int textStyleRes;

        InputStyle(int backgroundRes, int textStyleRes) {
            this.backgroundRes = backgroundRes;
            this.textStyleRes = textStyleRes;
        }
    }
}
