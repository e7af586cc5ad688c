/*
 * Builds a "like" poll made of a question only, sent with the single option "Like". The question
 * field is single-line with at most 28 characters, and the done button follows whether the trimmed
 * question is non-blank. updateQuestionEditLayout switches between two states: empty (start
 * gravity, hint width, hint visible) and filled (centered, full width, hint hidden). It runs on
 * each text change and once after the first layout, when the hint's size is known.
 */
package com.linecorp.linecast.ui.poll.windows;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.linecorp.linecast.apiclient.p7model.PollRegistrationRequest;
import com.linecorp.linecast.util.KeyboardUtils;
import com.linecorp.live.R;

import java.util.Arrays;
import java.util.List;

public class CreateLikePollWindow extends CreatePollAbstractWindow {
    private static final int MAX_QUESTION_TEXT_LENGTH = 28;
    @Bind(R.id.poll_edit_question) EditText questionEdit;
    @Bind(R.id.hint_text) TextView hintTextView;
    @Bind(R.id.close) ImageView close;

    @Override
    public boolean supportInput() {
        return true;
    }

    @Override
    public View getFirstInputView() {
        return questionEdit;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_create_like_poll;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        questionEdit.setFilters(new InputFilter[]{new MaxLengthInputFilter(MAX_QUESTION_TEXT_LENGTH), new SingleLineInputFilter()});
        questionEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    KeyboardUtils.hideKeyboardFromView(getActivity(), questionEdit);
                    // Registers whatever has been typed, without consulting the done button's
                    // state.
                    registerPoll();
                    return true;
                }
                return false;
            }
        });
        questionEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String questionText = questionEdit.getText().toString().trim();
                doneButton.setEnabled(!TextUtils.isEmpty(questionText));
                updateQuestionEditLayout();
            }
        });
        // Before the first layout the hint's width and height are 0. This listener runs once after
        // layout and then removes itself.
        hintTextView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                updateQuestionEditLayout();
                hintTextView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        return rootView;
    }

    @Override
    protected PollRegistrationRequest createPollRequest() {
        // Sent untrimmed, although the done-button check trims the text.
        String question = questionEdit.getText().toString();
        List<String> options = Arrays.asList("Like");
        String imageUrl = pollWindowManager.streamId;
        return new PollRegistrationRequest("like", question, options, imageUrl);
    }

    /**
     * Any text, even a single space, picks the centered full-width state; empty text picks start
     * gravity at the hint's measured width.
     */
    private void updateQuestionEditLayout() {
        RelativeLayout.LayoutParams editParams = (RelativeLayout.LayoutParams) questionEdit.getLayoutParams();
        int newGravity;
        int newWidth;

        if (questionEdit.getText().toString().length() > 0) {
            newGravity = Gravity.CENTER;
            newWidth = ViewGroup.LayoutParams.MATCH_PARENT;
            hintTextView.setVisibility(View.INVISIBLE);
        } else {
            newGravity = Gravity.START;
            newWidth = hintTextView.getWidth();
            hintTextView.setVisibility(View.VISIBLE);
        }

        // Gravity and params are changed only when they differ, which avoids a relayout on every
        // keystroke.
        if (newGravity != questionEdit.getGravity()) {
            questionEdit.setGravity(newGravity);
        }
        if (newWidth != editParams.width) {
            editParams.width = newWidth;
            // The field keeps at least the hint's height, and requestLayout is needed because the
            // params were changed in place.
            questionEdit.setMinHeight(hintTextView.getHeight());
            questionEdit.requestLayout();
        }
    }

}
