/*
 * Builds a general poll from a question and two to four typed options. onCreateView adds two empty
 * option rows and wires the question field. Typing non-blank text into the last row schedules one
 * more row 200 ms later, and each added row schedules a smooth scroll toward the bottom. Every
 * edit recomputes the done button: it needs a non-blank question and at least two non-blank
 * options. On submit, onCheckData rejects duplicate options with a toast, and createPollRequest
 * sends the trimmed question and non-blank options as a "general" request. onDestroyView removes
 * both pending handler callbacks.
 */
package com.linecorp.linecast.ui.poll.windows;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Bind;

import com.linecorp.linecast.apiclient.p7model.PollRegistrationRequest;
import com.linecorp.linecast.ui.common.UiUtil;
import com.linecorp.linecast.util.KeyboardUtils;
import com.linecorp.live.R;

import java.util.ArrayList;
import java.util.List;

public class CreateGeneralPollWindow extends CreatePollAbstractWindow {
    private static final int MAX_QUESTION_TEXT_LENGTH = 28;
    private static final int MAX_OPTION_TEXT_LENGTH = 13;
    private static final int DEFAULT_OPTIONS_COUNT = 2;
    private static final int MAX_OPTIONS_COUNT = 4;
    /**
     * Counted by getValidOptionTextList, so rows that are blank after trimming do not count.
     */
    private static final int MIN_ALLOWED_VALID_OPTIONS_COUNT = 2;
    @Bind(R.id.poll_edit_question) EditText questionEdit;
    @Bind(R.id.poll_options_container) LinearLayout optionListContainer;
    @Bind(R.id.scroll_layout)
    ScrollView scrollLayout;
    /**
     * Option rows in display order. The last entry is the only row whose typing adds a new row,
     * and the size at creation time numbers each row's hint.
     */
    private List<View> optionViews = new ArrayList<>();
    /**
     * Created with the constructing thread's looper, so both runnables run on that thread.
     */
    private Handler handler = new Handler();
    private Runnable addOptionRunnable = new Runnable() {
        @Override
        public void run() {
            addOptionIfNeeded();
        }
    };
    private Runnable scrollToBottomRunnable = new Runnable() {
        @Override
        public void run() {
            // Scrolls down by 1000 dp converted to pixels.
            scrollLayout.smoothScrollBy(0, UiUtil.dipToPixelsInt(1000));
        }
    };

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
        return R.layout.fragment_create_general_poll;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        // Needs the views that super.onCreateView has bound, because option rows go into
        // optionListContainer.
        initView();

        questionEdit.setFilters(new InputFilter[]{new MaxLengthInputFilter(MAX_QUESTION_TEXT_LENGTH), new SingleLineInputFilter()});
        questionEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    KeyboardUtils.hideKeyboardFromView(getActivity(), questionEdit);
                    // The keyboard is always hidden and the action consumed; the poll is
                    // registered only when the current input would enable the done button.
                    if (doneButton.isEnabled()) {
                        registerPoll();
                    }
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
                updateDoneButtonStatus();
                updateQuestionEditLayout(questionEdit);
            }
        });
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pending runnables would otherwise run after the view is gone and touch the old container
        // or scroll view.
        handler.removeCallbacks(addOptionRunnable);
        handler.removeCallbacks(scrollToBottomRunnable);
    }

    private void initView() {
        for (int i = 0; i < DEFAULT_OPTIONS_COUNT; i++) {
            addOptionIfNeeded();
        }
    }

    private void addOptionIfNeeded() {
        // Caps the list at MAX_OPTIONS_COUNT; further calls, including the delayed runnable, do
        // nothing.
        if (optionViews.size() >= MAX_OPTIONS_COUNT) {
            return;
        }

        View optionView = createOptionView();
        optionListContainer.addView(optionView);
        optionViews.add(optionView);

        // Removing before posting merges quick successive additions into one scroll, 200 ms after
        // the last one.
        handler.removeCallbacks(scrollToBottomRunnable);
        handler.postDelayed(scrollToBottomRunnable, 200);
    }

    private String getQuestionText() {
        return questionEdit.getText().toString().trim();
    }

    /**
     * Collects trimmed non-empty option texts in row order. For example, rows "A", "  " and "B "
     * give ["A", "B"].
     */
    private List<String> getValidOptionTextList() {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < optionViews.size(); i++) {
            EditText optionEdit = (EditText) optionViews.get(i).findViewById(R.id.poll_option_edit);
            String temp = optionEdit.getText().toString().trim();
            if (!TextUtils.isEmpty(temp)) {
                list.add(temp);
            }
        }
        return list;
    }

    @Override
    protected PollRegistrationRequest createPollRequest() {
        String question = getQuestionText();
        List<String> options = getValidOptionTextList();
        // The stream id from the window manager is passed in the request's image-url position.
        String imageUrl = pollWindowManager.streamId;
        return new PollRegistrationRequest("general", question, options, imageUrl);
    }

    private View createOptionView() {
        // A throwaway LinearLayout parent gives the row LinearLayout params without attaching it;
        // addOptionIfNeeded attaches it afterwards.
        final View optionView = LayoutInflater.from(getContext()).inflate(R.layout.layout_create_poll_item, new LinearLayout(getContext()), false);

        final EditText optionEdit = (EditText) optionView.findViewById(R.id.poll_option_edit);
        final ImageView cleanButton = (ImageView) optionView.findViewById(R.id.btn_clean);
        // set options hint
        optionEdit.setHint(getResources().getString(R.string.liveglobal_createpoll_placeholder_enteroption, String.valueOf(optionViews.size() + 1)));

        optionEdit.setFilters(new InputFilter[]{new MaxLengthInputFilter(MAX_OPTION_TEXT_LENGTH)});
        optionEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                // Any text, including whitespace only, shows the clear button.
                cleanButton.setVisibility(TextUtils.isEmpty(s.toString()) ? View.INVISIBLE : View.VISIBLE);

                // add option item
                if (optionViews.size() > 0 && optionViews.size() < MAX_OPTIONS_COUNT) {
                    // Only typing in the current last row adds a row. With two rows, typing in row
                    // 2 adds row 3, while typing in row 1 does nothing.
                    View lastOptionView = optionViews.get(optionViews.size() - 1);
                    if (lastOptionView == optionView) {
                        if (!TextUtils.isEmpty(s.toString().trim())) {
                            // Each keystroke restarts the 200 ms delay, so continued typing adds
                            // only one row.
                            handler.removeCallbacks(addOptionRunnable);
                            handler.postDelayed(addOptionRunnable, 200);
                        }
                    }
                }

                updateDoneButtonStatus();
            }
        });
        optionEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // The keyboard is hidden through questionEdit even though the action came from
                    // an option field.
                    KeyboardUtils.hideKeyboardFromView(getActivity(), questionEdit);
                    if (doneButton.isEnabled()) {
                        registerPoll();
                    }
                    return true;
                }
                return false;
            }
        });
        cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing fires the watcher above, which hides this button and recomputes the
                // done button; the row itself stays.
                optionEdit.setText("");
            }
        });

        return optionView;
    }

    /**
     * Compares every pair of trimmed non-blank options with exact, case-sensitive equality, so
     * "Yes" and "yes" are not duplicates, but "Yes" and " Yes" are.
     */
    private boolean hasRepeatedOptions() {
        List<String> options = getValidOptionTextList();
        for (int i = 0; i < options.size(); ++i) {
            String option = options.get(i);
            for (int j = i + 1; j < options.size(); ++j) {
                if (option.equals(options.get(j))) {
                    return true;
                }
            }
        }
        return false;
    }

    private void updateDoneButtonStatus() {
        if (TextUtils.isEmpty(getQuestionText())) {
            doneButton.setEnabled(false);
            return;
        }

        List<String> optionList = getValidOptionTextList();
        // For example, options "A", blank and "B" give two valid entries, which enables the button
        // when the question is non-blank.
        if (optionList == null || optionList.size() < MIN_ALLOWED_VALID_OPTIONS_COUNT) {
            doneButton.setEnabled(false);
            return;
        }

        doneButton.setEnabled(true);
    }

    @Override
    protected boolean onCheckData() {
        // Duplicates are rejected before the base checks run; returning false stops the
        // submission.
        if (hasRepeatedOptions()) {
            UiUtil.showToastResource(R.string.liveglobal_createpoll_desc_duplicateoptions);
            return false;
        }
        return super.onCheckData();
    }
}
