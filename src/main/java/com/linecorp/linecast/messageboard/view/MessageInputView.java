/*
 * Chat input bar that inflates its layout, binds its children with ButterKnife and switches
 * between typing, blocked and banned modes. Typed text passes through a length filter and a
 * watcher that enables the send button only while the trimmed text is non-blank. A send click
 * hands the EditText to the SendListener, and in blocked mode the unblock button calls the
 * UnblockListener. Banned mode displays whatever reason setBannedReason stored before setMode was
 * called.
 */
package com.linecorp.linecast.messageboard.view;

import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.ui.common.DialogHelper;
import com.linecorp.linecast.ui.p7player.CommentInputView;
import com.linecorp.linecast.util.KeyboardUtils;
import com.linecorp.live.R;

public class MessageInputView extends LinearLayout {
    public enum InputMode {
        INPUT,
        BLOCK,
        BANNED;
    }

    public interface UnblockListener {
        void onUnblock();
    }

    public interface SendListener {
        /**
         * Receives the live EditText rather than its text, so the listener reads the content
         * itself.
         */
        void onSend(EditText editText);
    }

    @Bind(R.id.input_view_group)
    View inputViewGroup;
    @Bind(R.id.edit_text)
    public EditText editText;
    @Bind(R.id.btn_send)
    TextView sendButton;

    public EditText getEditText() {
        return editText;
    }

    @Bind(R.id.btn_unblock)
    TextView unblockButton;

    @Bind(R.id.message_info)
    TextView messageInfoView;

    private boolean pendingFlag = false;
    /**
     * Limit used by the length filter; setCommentMaxLength compares against it to skip rebuilding
     * an identical filter.
     */
    private int maxCommentLength = 140;

    private SendListener sendListener;
    private UnblockListener unblockListener;
    /**
     * The send button is enabled only when this flag and non-blank text both hold.
     */
    private boolean sendEnabled = true;
    private InputMode mode = InputMode.INPUT;
    /**
     * Read only when setMode(BANNED) runs, so changing it later has no visible effect until that
     * mode is set again.
     */
    private String bannedReason;

    @Bind(R.id.profile_image)
    public ImageView profileImage;

    public ImageView getProfileImage() {
        return profileImage;
    }

    public MessageInputView(Context context) {
        super(context);
        init(context);
    }

    public MessageInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MessageInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void setSendListener(SendListener sendListener) {
        this.sendListener = sendListener;
    }

    public void setUnblockListener(UnblockListener unblockListener) {
        this.unblockListener = unblockListener;
    }

    private void init(Context context) {
        setOrientation(VERTICAL);

        // Inflate and bind first: setupTextWatcher and setMode both use the bound child views,
        // which are null until ButterKnife.bind runs.
        inflate(context, R.layout.message_board_input_view, this);
        ButterKnife.bind(this);

        setupTextWatcher();
        setMode(InputMode.INPUT);
    }

    public MessageInputView.InputMode getMode() {
        return mode;
    }

    /**
     * Each branch sets visibility for every child it governs, so switching between any two modes
     * leaves nothing stale showing. Only INPUT restores the style background; BLOCK applies a
     * drawable and BANNED a flat colour directly to the group.
     */
    public void setMode(MessageInputView.InputMode mode) {
        this.mode = mode;

        if (mode == MessageInputView.InputMode.INPUT) {
            editText.setVisibility(View.VISIBLE);
            sendButton.setVisibility(View.VISIBLE);

            messageInfoView.setVisibility(GONE);
            unblockButton.setVisibility(GONE);

            setInputViewStyle(CommentInputView.InputStyle.WHITE);
        } else if (mode == InputMode.BLOCK) {
            editText.setVisibility(GONE);
            sendButton.setVisibility(View.GONE);

            messageInfoView.setVisibility(VISIBLE);
            messageInfoView.setText(R.string.liveglobal_chat_desc_blockeduser);
            messageInfoView.setTextColor(LineCastApp.getInstance().getResources().getColor(R.color.grey_02_70));
            unblockButton.setVisibility(VISIBLE);

            inputViewGroup.setBackground(LineCastApp.getInstance().getResources().getDrawable(R.drawable.live_input_container_bg_block));
        } else if (mode == InputMode.BANNED) {
            editText.setVisibility(GONE);
            sendButton.setVisibility(View.GONE);

            messageInfoView.setVisibility(VISIBLE);
            messageInfoView.setText(bannedReason);
            messageInfoView.setTextColor(LineCastApp.getInstance().getResources().getColor(R.color.white));
            unblockButton.setVisibility(GONE);

            inputViewGroup.setBackgroundColor(LineCastApp.getInstance().getResources().getColor(R.color.grey23));
        }
    }

    /**
     * Replaces the whole filter array with one length filter, dropping any other filter; text
     * already in the field is not trimmed, because filters act only on new edits.
     */
    public void setCommentMaxLength(int length) {
        if (length == maxCommentLength) {
            return;
        }

        maxCommentLength = length;
        editText.setFilters(new InputFilter[]{new CommentLengthFilter(length)});
    }

    private void setupTextWatcher() {
        // Installed before the watcher so the very first keystrokes are already capped.
        editText.setFilters(new InputFilter[]{new CommentLengthFilter(maxCommentLength)});

        editText.addTextChangedListener(new TextWatcher() {
            public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public final void onTextChanged(CharSequence s, int start, int before, int count) {
                // Trimming keeps send disabled for input made only of spaces or newlines.
                String content = editText.getText().toString().trim();
                updateSendButton(content.length() > 0);
            }
            public final void afterTextChanged(Editable s) {}
        });
        // Starts disabled because the field is empty until the user types.
        updateSendButton(false);
    }

    public void setInputViewStyle(CommentInputView.InputStyle style) {
        inputViewGroup.setBackgroundResource(style.backgroundRes);

        // The Context-taking setTextAppearance overload is deprecated from API 23, hence the
        // version split.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            editText.setTextAppearance(style.textStyleRes);
        } else {
            //noinspection deprecation
            editText.setTextAppearance(getContext(), style.textStyleRes);
        }
    }

    private void updateSendButton(boolean active) {
        sendButton.setEnabled(sendEnabled && active);

        // Colour follows the button's actual enabled state: blue when sendable, grey otherwise.
        if (sendButton.isEnabled()) {
            sendButton.setTextColor(getContext().getResources().getColor(R.color.blue_05));
        } else {
            sendButton.setTextColor(getContext().getResources().getColor(R.color.grey_02));
        }
    }

    public final void focusInput() {
        editText.requestFocus();
        KeyboardUtils.showKeyboard(getContext(), editText);
    }

    @OnClick(R.id.btn_send)
    void onClickSendButton() {
        // Rechecks the enabled state and trimmed text at click time, so a click with no listener
        // or blank text does nothing.
        if (sendListener != null &&
                sendButton.isEnabled() &&
                !TextUtils.isEmpty(editText.getText().toString().trim())) {
            sendListener.onSend(editText);
        }
    }

    @OnClick(R.id.btn_unblock)
    void onClickUnblockButton() {
        if (unblockListener != null) {
            unblockListener.onUnblock();
        }
    }

    public void setEditTextHint(String hint) {
        editText.setHint(hint);
    }

    public void setEditTextHint(int hintRes) {
        editText.setHint(hintRes);
    }

    public void setBannedReason(String reason) {
        this.bannedReason = reason;
    }

    /**
     * Caps the field's total length at maxLength and shows the exceed message whenever it cuts or
     * rejects input.
     */
    static final class CommentLengthFilter implements InputFilter {
        private final int maxLength;

        public CommentLengthFilter(int maxLength) {
            this.maxLength = maxLength;
        }

        public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Room left once the replaced range is removed: with maxLength 140, dest length 138
            // and a plain insertion (dstart == dend), keep = 140 - 138 = 2.
            int keep = maxLength - (dest.length() - (dend - dstart));
            if (keep <= 0) {
                DialogHelper.showMessage(R.string.player_chat_content_exceed);
                return "";
            } else if (keep >= end - start) {
                return null; // keep original
            } else {
                DialogHelper.showMessage(R.string.player_chat_content_exceed);
                // Turns keep from a count into an end index in source; pasting five characters at
                // start 0 with keep 2 yields subSequence(0, 2).
                keep += start;
                // A cut that would split a surrogate pair also drops the lone high surrogate; if
                // nothing remains, the insertion is rejected.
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
}
