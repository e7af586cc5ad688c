/*
 * Shows a two-option poll from pollWindowManager.pollInfo, either as answer buttons or as vote
 * shares. update() redraws everything from that shared poll data: it runs when the view is created
 * and again after an answer succeeds. submit() refuses taps in result mode or after an answer,
 * disables both buttons while the request is out, and posts ANSWER_SUBMITTED on the manager's
 * event bus. Options 0 and 1 serve both as list indexes and as the values sent.
 */
package com.linecorp.linecast.ui.poll.windows;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.linecorp.linecast.apiclient.p7model.PollInfoView;
import com.linecorp.linecast.apiclient.p7model.PollOptionView;
import com.linecorp.linecast.apiclient.p7model.PollSubmitAnswerRequest;
import com.linecorp.linecast.ui.common.UiUtil;
import com.linecorp.linecast.ui.poll.windows.view.CustomPercentView;
import com.linecorp.live.R;

import java.util.List;

/**
 * Yes/no poll window. The bottom yes and no layouts are the answer buttons: a tap sends option 0
 * for yes or 1 for no. Once this user has answered, or when the window is opened as a result, the
 * top layouts show each side's share of the votes, the percent bar is split by the yes share and
 * the chosen side is checked.
 */
public class ParticipateYesNoPollWindow extends ParticipatePollAbstractWindow {

    /**
     * These values index the poll's options list and are also sent as the answer index.
     */
    private static final int YES = 0;
    private static final int NO = 1;

    @Bind(R.id.poll_title)
    TextView questionEdit;
    @Bind(R.id.poll_yes_title_top)
    TextView pollYesTxtTop;
    @Bind(R.id.poll_yes_percent_top)
    TextView pollYesPercentTop;
    @Bind(R.id.poll_no_title_top)
    TextView pollNoTxtTop;
    @Bind(R.id.poll_no_percent_top)
    TextView pollNoPercentTop;
    @Bind(R.id.poll_yes_title_bottom)
    TextView pollYesTxtBottom;
    @Bind(R.id.poll_yes_percent_bottom)
    TextView pollYesPercentbottom;
    @Bind(R.id.poll_no_title_bottom)
    TextView pollNoTxtbottom;
    @Bind(R.id.poll_no_percent_bottom)
    TextView pollNoPercentbottom;
    @Bind(R.id.close)
    ImageView close;
    @Bind(R.id.poll_yes_layout_top)
    LinearLayout layoutPollYesTop;
    @Bind(R.id.poll_no_layout_top)
    LinearLayout layoutPollNoTop;
    @Bind(R.id.poll_yes_bottom)
    LinearLayout layoutPollYesBottom;
    @Bind(R.id.poll_no_bottom)
    LinearLayout layoutPollNoBottom;
    @Bind(R.id.yes_check)
    ImageView yesCheckIcon;
    @Bind(R.id.no_check)
    ImageView noCheckIcon;
    @Bind(R.id.customPercentView)
    CustomPercentView customPercentView;
    @Bind(R.id.poll_yes_no_bottom_layout)
    LinearLayout layoutPollYesNoTextBottom;
    @Bind(R.id.poll_yes_no_top_layout)
    LinearLayout layoutPollYesNoTextTop;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_participate_yes_no_poll;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // update() returns early when the views are not bound or no poll is loaded, so it is safe
        // to call here.
        update();
        return view;
    }

    @Override
    public void update() {
        // questionEdit stands in for all bound views; when it is null the window has no bound view
        // to draw into.
        if (questionEdit == null) {
            return;
        }
        PollInfoView pollInfo = pollWindowManager.pollInfo;
        if (pollInfo == null) {
            return;
        }
        questionEdit.setText(pollInfo.getQuestion());
        // A missing option gives a null name, which a TextView shows as empty text.
        String yesText = optionName(pollInfo, YES);
        String noText = optionName(pollInfo, NO);
        pollYesTxtTop.setText(yesText);
        pollYesTxtBottom.setText(yesText);
        pollNoTxtTop.setText(noText);
        pollNoTxtbottom.setText(noText);

        // Shares show once this user has answered, or when the window was opened as a result.
        boolean showResult = pollWindowManager.hasSelectedOption() || isSubTypeResult();
        layoutPollYesNoTextTop.setVisibility(showResult ? View.VISIBLE : View.GONE);
        layoutPollYesNoTextBottom.setVisibility(showResult ? View.GONE : View.VISIBLE);
        customPercentView.setVisibility(showResult ? View.VISIBLE : View.GONE);
        if (!showResult) {
            yesCheckIcon.setVisibility(View.GONE);
            noCheckIcon.setVisibility(View.GONE);
            return;
        }

        long yesCount = optionCount(pollInfo, YES);
        long noCount = optionCount(pollInfo, NO);
        long total = yesCount + noCount;
        // With no votes yet both sides read 0% and the bar stays empty.
        int yesPercent = total > 0 ? Math.round(yesCount * 100f / total) : 0;
        // No is taken as 100 minus yes, so the two always add up to 100. For example, 1 yes and 2
        // no give round(33.3) = 33 and 67.
        int noPercent = total > 0 ? 100 - yesPercent : 0;
        String yesValue = yesPercent + "%";
        String noValue = noPercent + "%";
        pollYesPercentTop.setText(yesValue);
        pollYesPercentbottom.setText(yesValue);
        pollNoPercentTop.setText(noValue);
        pollNoPercentbottom.setText(noValue);
        // The bar uses the exact yes fraction, 1/3 in that example, not the rounded percent.
        customPercentView.setProgress(total > 0 ? yesCount * 1f / total : 0f);

        // The index is a nullable Long; it is unboxed and compared with 0 or 1 only when present,
        // so no check shows when it is null.
        Long selected = pollInfo.getSelectedIndex();
        yesCheckIcon.setVisibility(selected != null && selected == YES ? View.VISIBLE : View.GONE);
        noCheckIcon.setVisibility(selected != null && selected == NO ? View.VISIBLE : View.GONE);
    }

    @OnClick(R.id.poll_yes_bottom)
    void onClickYes(View view) {
        submit(YES);
    }

    @OnClick(R.id.poll_no_bottom)
    void onClickNo(View view) {
        submit(NO);
    }

    /**
     * The checks run in order: result mode ignores the tap, an earlier answer shows a toast, and
     * only then are the buttons disabled and the request sent.
     */
    private void submit(long index) {
        // Result views only show the counts, so taps do nothing there.
        if (isSubTypeResult()) {
            return;
        }
        if (pollWindowManager.hasSelectedOption()) {
            UiUtil.showToastResource(R.string.liveglobal_poll_desc_alreadyparticipated);
            return;
        }
        setAnswerButtonsEnabled(false);
        PollSubmitAnswerRequest request = new PollSubmitAnswerRequest(pollId, index);
        // On success the shares are drawn and the buttons re-enabled. On failure only the buttons
        // come back, so the user can try again.
        pollWindowManager.pollQueue.submitAnswer2(request, () -> {
            // The request manager has stored the answered poll, so the shares can be shown.
            update();
            setAnswerButtonsEnabled(true);
        }, () -> setAnswerButtonsEnabled(true));
        // This is posted as soon as the request is handed over, before its result is known.
        if (pollWindowManager.eventBus != null) {
            pollWindowManager.eventBus.post(new PollWindowManager.PollMessage(PollWindowManager.PollMessage.MessageType.ANSWER_SUBMITTED));
        }
    }

    private void setAnswerButtonsEnabled(boolean enabled) {
        // Only the yes view is checked; it guards against calls made while the views are unbound.
        if (layoutPollYesBottom != null) {
            layoutPollYesBottom.setEnabled(enabled);
            layoutPollNoBottom.setEnabled(enabled);
        }
    }

    /**
     * Options missing or shorter than the index give a null name and a count of 0, so a poll with
     * fewer options still draws.
     */
    private static String optionName(PollInfoView pollInfo, int index) {
        List<PollOptionView> options = pollInfo.getOptions();
        return options != null && options.size() > index ? options.get(index).getName() : null;
    }

    private static long optionCount(PollInfoView pollInfo, int index) {
        List<PollOptionView> options = pollInfo.getOptions();
        return options != null && options.size() > index ? options.get(index).getCount() : 0L;
    }
}
