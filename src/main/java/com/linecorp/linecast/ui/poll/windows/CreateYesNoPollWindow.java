/*
 * Yes/no poll creation window. It limits the question and the two option fields, records which
 * fields block registration in the emptyFlags bits, and builds a "yesno" request from the text.
 * The text watchers update emptyFlags and enable done only when no bit is set. The base
 * registerPoll reads that state through onCheckData, which also rejects two identical options. An
 * empty option falls back to its hint, or to "Yes" or "No" when there is no hint, both in the
 * duplicate check and in the request.
 */
package com.linecorp.linecast.ui.poll.windows;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Bind;

import com.linecorp.linecast.apiclient.p7model.PollRegistrationRequest;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.ui.common.UiUtil;
import com.linecorp.linecast.util.KeyboardUtils;
import com.linecorp.live.R;

import java.util.Arrays;

public class CreateYesNoPollWindow extends CreatePollAbstractWindow {

    /**
     * Question length limit, applied together with a single-line filter in onCreateView.
     */
    private static final int MAX_QUESTION_TEXT_LENGTH = 28;
    /**
     * Length limit for each option field.
     */
    private static final int MAX_OPTION_TEXT_LENGTH = 8;

    @Bind(R.id.poll_functions)
    LinearLayout layoutPoll;
    @Bind(R.id.poll_title)
    EditText questionEdit;
    @Bind(R.id.poll_yes_layout)
    LinearLayout layoutPollYes;
    @Bind(R.id.poll_no_layout)
    LinearLayout layoutPollNo;
    @Bind(R.id.poll_yes_title)
    EditText pollYesTxt;
    @Bind(R.id.poll_no_title)
    EditText pollNoTxt;
    @Bind(R.id.close)
    ImageView close;
    
    // A set bit marks an input that currently blocks registration
    private final int questionFlag = 0x0001;
    private final int yesFlag = 0x0002;
    private final int noFlag = 0x0004;
    /**
     * Mask of all three bits; done is enabled only when emptyFlags & allEmptyFlags is 0.
     */
    private final int allEmptyFlags =
         questionFlag|yesFlag|noFlag;
    /**
     * Starts with only the question bit set, because the question starts empty, while empty
     * options are allowed since they fall back to their hints.
     */
    private int emptyFlags = questionFlag;


    @Override
    public boolean supportInput() {
        return true;
    }

    @Override
    public View getFirstInputView() {
        return questionEdit;
    }

    /**
     * Watches the question field; its flag is fixed at 0x0001, the same bit as questionFlag.
     */
    class CustomTextWatcher implements TextWatcher{
        private final int flag;
        private CustomTextWatcher(){
            this.flag = 0x0001;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s == null || s.toString() == null){
                return;
            }

            // Empty or whitespace-only text sets the bit: "  " gives emptyFlags 0x1, so done is
            // disabled, and "Lunch?" clears the bit.
            if (s.toString().trim().isEmpty()) {
                emptyFlags |= flag;
            } else {
                emptyFlags &= ~flag;
            }
         
            Logger.debug("poll_", String.format("CustomTextWatcher allEmptyFlags 0x%x ", allEmptyFlags));
            Logger.debug("poll_", String.format("CustomTextWatcher emptyFlags 0x%x ", emptyFlags));
            Logger.debug("poll_", String.format("CustomTextWatcher flag 0x%x ", flag));
            if ((emptyFlags & allEmptyFlags) == 0){
                doneButton.setEnabled(true);
            } else {
                doneButton.setEnabled(false);
            }
            updateQuestionEditLayout(questionEdit);
        }
    }

    /**
     * Watches one option field, given yesFlag or noFlag at construction.
     */
    class CustomYesNoTextWatcher implements TextWatcher {
        private final int flag;
        CustomYesNoTextWatcher(int flag) {
            this.flag = flag;
        }
        
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
        
        @Override
        public void afterTextChanged(Editable s) {
            if (s == null || s.toString() == null) {
                return;
            }

            String str = s.toString();
            // An empty option is allowed, so only non-empty, whitespace-only text sets the bit: ""
            // clears it, " " sets it, "Sure" clears it.
            if (!str.isEmpty() && str.trim().isEmpty()) {
                emptyFlags |= flag;
            } else {
                emptyFlags &= ~flag;
            }

            Logger.debug("poll_", String.format("CustomYesNoTextWatcher allEmptyFlags 0x%x ", allEmptyFlags));
            Logger.debug("poll_", String.format("CustomYesNoTextWatcher emptyFlags 0x%x ", emptyFlags));
            Logger.debug("poll_", String.format("CustomYesNoTextWatcher flag 0x%x ", flag));
            if ((emptyFlags & allEmptyFlags) == 0){
                doneButton.setEnabled(true);
            } else {
                doneButton.setEnabled(false);
            }
            // Refreshes the question layout even though this watcher is attached to an option
            // field.
            updateQuestionEditLayout(questionEdit);
        }
    }
    
    

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // The two filters keep the question to 28 characters on a single line.
        questionEdit.setFilters(new InputFilter[]{
                new MaxLengthInputFilter(MAX_QUESTION_TEXT_LENGTH),
                new SingleLineInputFilter()
        });
        // The IME done action hides the keyboard and tries to register, then returns true to
        // consume the action; any other action returns false and falls through.
        questionEdit.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                KeyboardUtils.hideKeyboardFromView(getActivity(), questionEdit);
                registerPoll();
                return true;
            }
            return false;
        });

        questionEdit.addTextChangedListener(new CustomTextWatcher());

        pollYesTxt.setFilters(new InputFilter[]{
                new MaxLengthInputFilter(MAX_OPTION_TEXT_LENGTH)
        });
        pollYesTxt.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                KeyboardUtils.hideKeyboardFromView(getActivity(), questionEdit);
                registerPoll();
                return true;
            }
            return false;
        });

        // The subclass updates this option's own layout before the shared flag logic runs.
        pollYesTxt.addTextChangedListener(new CustomYesNoTextWatcher(yesFlag) {
            @Override
            public void afterTextChanged(Editable s) {
                updateYesNoEditLayout(pollYesTxt);
                super.afterTextChanged(s);
            }
        });

        pollNoTxt.setFilters(new InputFilter[]{
                new MaxLengthInputFilter(MAX_OPTION_TEXT_LENGTH)
        });
        pollNoTxt.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                KeyboardUtils.hideKeyboard(getActivity());
                registerPoll();
                return true;
            }
            return false;
        });

        pollNoTxt.addTextChangedListener(new CustomYesNoTextWatcher(noFlag) {
            @Override
            public void afterTextChanged(Editable s) {
                updateYesNoEditLayout(pollNoTxt);
                super.afterTextChanged(s);
            }
        });

        return view;
    }

    @Override
    protected PollRegistrationRequest createPollRequest() {
        // The question text is sent as typed, without trimming.
        String questionText = questionEdit.getText().toString();

        String yesText = pollYesTxt.getText().toString();
        String noText = pollNoTxt.getText().toString();

        // Whitespace-only text does not count as empty here, so it is not replaced by the hint,
        // but its flag already keeps done disabled.
        if (TextUtils.isEmpty(yesText)) {
            yesText = pollYesTxt.getHint() != null ? pollYesTxt.getHint().toString() : "Yes";
        }

        if (TextUtils.isEmpty(noText)) {
            noText = pollNoTxt.getHint() != null ? pollNoTxt.getHint().toString() : "No";
        }

        // Options are sent in yes, no order.
        return new PollRegistrationRequest(
                "yesno", questionText, Arrays.asList(yesText, noText), pollWindowManager.streamId);
    }

    @Override
    protected boolean onCheckData() {
        // The duplicate check runs before the base check and shows a toast, so a repeated pair is
        // rejected even while done is enabled.
        if (hasRepeatedOptions()) {
            UiUtil.showToastResource(R.string.liveglobal_createpoll_desc_duplicateoptions);
            return false;
        }

        return super.onCheckData();
    }

    /**
     * Like updateQuestionEditLayout, but start-aligned and with 20 dp side padding when empty.
     * Padding is set only when the width switches: typing "A" into an empty field sets
     * match-parent, centre and padding 0, and clearing it restores wrap-content and 20 dp.
     */
    protected void updateYesNoEditLayout(EditText edit) {
        ViewGroup.LayoutParams params = edit.getLayoutParams();
        int gravity = Gravity.START;
        int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        int padding = 0;

        if (edit.getText().toString().length() > 0) {
            gravity = Gravity.CENTER;
            width = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            padding = UiUtil.dipToPixelsInt(20);
        }

        if (gravity != edit.getGravity()) {
            edit.setGravity(gravity);
        }
        if (width != params.width) {
            params.width = width;
            edit.setPadding(padding, 0, padding, 0);
            edit.requestLayout();
        }
    }

    /**
     * Resolves each option the same way as createPollRequest, then compares the trimmed text
     * case-sensitively: " Ok " and "Ok" count as repeated, while "ok" and "Ok" do not.
     */
    private boolean hasRepeatedOptions() {
        String yesText = pollYesTxt.getText().toString();
        String noText = pollNoTxt.getText().toString();

        if (TextUtils.isEmpty(yesText)) {
            yesText = pollYesTxt.getHint() != null ? pollYesTxt.getHint().toString() : "Yes";
        }

        if (TextUtils.isEmpty(noText)) {
            noText = pollNoTxt.getHint() != null ? pollNoTxt.getHint().toString() : "No";
        }

        return yesText.trim().equals(noText.trim());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_create_yes_no_poll;
    }
}
