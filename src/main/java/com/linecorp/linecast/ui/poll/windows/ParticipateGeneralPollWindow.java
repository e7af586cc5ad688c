/*
 * Shows a general poll as a list of option rows that act both as vote buttons and as result bars.
 * Poll data is copied from the shared pollWindowManager into pollInfo and pollOptionDataList. It
 * is then turned into PollOptionResult entries with two-decimal percentages, and each entry
 * becomes an inflated row whose bar width and colors are set once the row has been laid out.
 * Tapping a row submits the chosen index through the manager's poll queue. On success the data is
 * read again and every row is rebuilt with animation; on failure the rows are only re-enabled.
 * pollOptionViews keeps the rows in the same order as the option data, and the tap handler relies
 * on that order to find the answer index.
 */
package com.linecorp.linecast.ui.poll.windows;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.linecorp.linecast.apiclient.p7model.PollInfoView;
import com.linecorp.linecast.apiclient.p7model.PollOptionView;
import com.linecorp.linecast.apiclient.p7model.PollSubmitAnswerRequest;
import com.linecorp.linecast.ui.common.UiUtil;
import com.linecorp.live.R;

import java.util.ArrayList;
import java.util.List;

public class ParticipateGeneralPollWindow extends ParticipatePollAbstractWindow {

    @Bind(R.id.poll_options_container) LinearLayout optionsContainer;
    @Bind(R.id.poll_text_question) TextView questionText;
    @Bind(R.id.close_delete_layout) View closeAndDeletePoll;

    /**
     * Rows in the same order as the options list. The list is cleared and refilled together with
     * optionsContainer, so position i is option i and also its answer index.
     */
    private List<View> pollOptionViews = new ArrayList<>();

    /**
     * Latest poll snapshot taken from pollWindowManager. It may stay null, and then no option is
     * marked as selected.
     */
    private PollInfoView pollInfo;
    private List<PollOptionView> pollOptionDataList;
    private String pollQuestionText;
    private Handler handler = new Handler();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_participate_general_poll;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Data is read before the question is shown so the text matches the current poll. A null
        // or empty question leaves the layout's text unchanged.
        updatePollData();

        if (!TextUtils.isEmpty(pollQuestionText)) {
            questionText.setText(pollQuestionText);
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first build is static; animation is used only after an answer has been accepted.
        showPollOptionLayout(false);
    }

    private void updatePollData() {
        // When the manager holds no poll, the previous question and options are kept as they were.
        pollInfo = pollWindowManager.pollInfo;
        if (pollInfo != null) {
            pollQuestionText = pollInfo.getQuestion();
            pollOptionDataList = pollInfo.getOptions();
        }

    }

    private void showPollOptionLayout(final boolean animation) {
        // Both the container and the list are emptied before rebuilding, so no stale row can shift
        // the indexes.
        optionsContainer.removeAllViews();
        pollOptionViews.clear();
        final List<PollOptionResult> pollResultDataList = getPollResultDataList();
        for (int i = 0; i < pollResultDataList.size(); i++) {
            View itemView = createPollOptionItemView(pollResultDataList.get(i), animation);
            optionsContainer.addView(itemView);
            pollOptionViews.add(itemView);
        }
    }

    private View createPollOptionItemView(final PollOptionResult option, final boolean animation) {
        // A throwaway LinearLayout parent with attachToRoot false gives the row LinearLayout
        // layout params without attaching it; the caller adds the row itself.
        final View itemView = LayoutInflater.from(getContext()).inflate(R.layout.item_general_poll_result, new LinearLayout(getContext()), false);
        TextView title = (TextView) itemView.findViewById(R.id.title);
        final TextView titleView = title;
        // A null option name is shown as empty text.
        title.setText(option.name != null ? option.name : "");
        final View titleMarginView = itemView.findViewById(R.id.title_margin_view);
        final TextView valueView = (TextView) itemView.findViewById(R.id.value);
        final View backgroundView = itemView.findViewById(R.id.background);
        final View percentageView = itemView.findViewById(R.id.percentage);
        final ImageView selectedIconView = (ImageView) itemView.findViewById(R.id.selected_icon);

        // Neutral colors are applied first, and the result paths below override them for
        // highlighted rows.
        backgroundView.setBackgroundColor(Color.parseColor("#b3f1f1f3"));
        percentageView.setBackgroundColor(Color.parseColor("#cce4e4e7"));
        titleView.setTextColor(Color.parseColor("#b3000000"));
        valueView.setTextColor(Color.parseColor("#4d000000"));

        // The bar width depends on the row's measured width, so drawing the result and attaching
        // the click listener both wait for a layout pass.
        ViewTreeObserver vto = itemView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Before the row is measured its width is 0; the listener stays registered and
                // tries again on the next layout.
                if (itemView.getWidth() == 0) {
                    return;
                }
                // For example, a 400 px row at 0.67 gets a 268 px bar.
                int pollResultWidth = (int) (itemView.getWidth() * option.percentage);
                if (animation) {
                    startPollResultAnimator(option, titleView, titleMarginView, valueView, backgroundView,  percentageView, selectedIconView, pollResultWidth);
                } else {
                    setPollResult(option, titleView, titleMarginView, valueView, backgroundView, percentageView, selectedIconView, pollResultWidth);
                }

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // In the result sub type, rows only display results and taps do nothing.
                        if (isSubTypeResult()) {
                            return;
                        }

                        // Only one answer is allowed per poll: a tap after a selection already
                        // exists shows a toast instead of submitting.
                        if (pollWindowManager.hasSelectedOption()) {
                            UiUtil.showToastResource(R.string.liveglobal_poll_desc_alreadyparticipated);
                            return;
                        }

                        // Every row stays disabled until the submit finishes, so a quick second
                        // tap cannot send another answer.
                        setPollOptionViewsEnabled(false);
                        int selectedIndex = -1;
                        // The tapped row is found by matching its title view against each row's
                        // title. selectedIndex is therefore the row's position, which equals the
                        // option's index in pollOptionDataList.
                        for (int i = 0; i < pollOptionViews.size(); i++) {
                            TextView pollOptionTitleView = (TextView) pollOptionViews.get(i).findViewById(R.id.title);
                            if (pollOptionTitleView == titleView) {
                                selectedIndex = i;
                            }
                        }

                        PollSubmitAnswerRequest pollSubmitAnswerRequest = new PollSubmitAnswerRequest(pollId, selectedIndex);
                        pollWindowManager.pollQueue.submitAnswer2(pollSubmitAnswerRequest, new Runnable() {
                            @Override
                            public void run() {
                                // On success the poll is read again and every row is rebuilt with
                                // the animated result.
                                updatePollData();
                                showPollOptionLayout(true);
                                setPollOptionViewsEnabled(true);
                            }
                        }, new Runnable() {
                            @Override
                            public void run() {
                                // On failure the rows stay as they were and only become tappable
                                // again.
                                setPollOptionViewsEnabled(true);
                            }
                        });
                        // This message is posted right after the submit call, not from the success
                        // callback.
                        if (pollWindowManager.eventBus != null) {
                            pollWindowManager.eventBus.post(new PollWindowManager.PollMessage(PollWindowManager.PollMessage.MessageType.ANSWER_SUBMITTED));
                        }
                    }
                });
                // The listener is removed after the first measured layout, so each row's result is
                // drawn and its click listener attached only once.
                itemView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        return itemView;
    }

    private void setPollOptionViewsEnabled(boolean enabled) {
        for (int i = 0; i < pollOptionViews.size(); i++) {
            pollOptionViews.get(i).setEnabled(enabled);
        }
    }

    private void startPollResultAnimator(final PollOptionResult option, final TextView titleView, final View titleMarginView,
                                         final TextView valueView, final View backgroundView,  final View percentageView,
                                         final ImageView selectedIconView, final int pollResultWidth) {
        // All animators start together; only their durations differ.
        List<Animator> animators = new ArrayList<>();

        // The user's own choice gets extra effects: the title fades from 0.7 to 1, its spacer
        // widens with deceleration, and the row background fades from 0.7 to 0.3 alpha. The colors
        // switch at once.
        if (option.selected) {
            ValueAnimator titleTextAlphaAnimator = ValueAnimator.ofFloat(0.7f, 1f);
            titleTextAlphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float alpha = (float) animation.getAnimatedValue();
                    titleView.setAlpha(alpha);
                }
            });
            titleTextAlphaAnimator.setDuration(500);
            animators.add(titleTextAlphaAnimator);


            titleView.setTextColor(Color.parseColor("#ffffff"));

            ValueAnimator titleLayoutMarginAnimator = ValueAnimator.ofInt(0, UiUtil.dipToPixelsInt(15));
            titleLayoutMarginAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int margin = (int) animation.getAnimatedValue();

                    LinearLayout.LayoutParams marginParams = (LinearLayout.LayoutParams) titleMarginView.getLayoutParams();
                    // The spacer is a 5 dp base plus the animated 0 to 15 dp, ending at 20 dp, the
                    // same width setPollResult sets directly.
                    marginParams.width = UiUtil.dipToPixelsInt(5) + margin;
                    titleMarginView.requestLayout();
                }
            });
            titleLayoutMarginAnimator.setDuration(500);
            titleLayoutMarginAnimator.setInterpolator(new DecelerateInterpolator());
            animators.add(titleLayoutMarginAnimator);

            percentageView.setBackgroundColor(Color.parseColor("#257ce9"));
            backgroundView.setBackgroundColor(Color.parseColor("#54257ce9"));

            ValueAnimator percentageLayoutAlphaAnimator = ValueAnimator.ofFloat(0.7f, 0.3f);
            percentageLayoutAlphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float alpha = (float) animation.getAnimatedValue();
                    backgroundView.setAlpha(alpha);

                }
            });
            percentageLayoutAlphaAnimator.setDuration(500);
            animators.add(percentageLayoutAlphaAnimator);

            valueView.setTextColor(Color.parseColor("#ffffff"));
        }

        // Counts the percentage label up from 0% to the option's final value. For example, at an
        // animated value of 0.5 with a share of 0.67, the label reads 33%.
        ValueAnimator percentTextAlphaAnimator = ValueAnimator.ofFloat(0f, 1f);
        percentTextAlphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatedValue = (float) animation.getAnimatedValue();
                valueView.setText(formatPercentageText(animatedValue * option.percentage));
            }
        });
        // Larger shares animate longer: 0.67 gives 400 ms and 0.2 gives 200 ms.
        percentTextAlphaAnimator.setDuration(getAnimationDuration(option.percentage));
        animators.add(percentTextAlphaAnimator);

        // The bar grows from 0 to the width computed from the measured row.
        ValueAnimator percentWidthAnimator = ValueAnimator.ofInt(0, pollResultWidth);
        percentWidthAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int width = (int) animation.getAnimatedValue();
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) percentageView.getLayoutParams();
                layoutParams.width = width;
                percentageView.requestLayout();
            }
        });
        percentWidthAnimator.setDuration(getAnimationDuration(option.percentage));
        animators.add(percentWidthAnimator);


        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animators);
        animatorSet.start();

        // The check icon's frame animation starts 200 ms after the other animators begin, and only
        // if the image view has a drawable.
        if (option.selected) {
            selectedIconView.setVisibility(View.VISIBLE);
            selectedIconView.setImageResource(R.drawable.poll_checker_icon);
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    AnimationDrawable frameAnimation = (AnimationDrawable) selectedIconView.getDrawable();
                    if (frameAnimation != null) {
                        frameAnimation.start();
                    }
                }
            }, 200);
        }
    }

    /**
     * Draws the final state with no animation, for the initial static build.
     */
    private void setPollResult(final PollOptionResult option, final TextView titleView, final View titleMarginView,
                               final TextView valueView, final View backgroundView, final View percentageView,
                               final ImageView selectedIconView, final int pollResultWidth) {
        // In the result sub type, every option tied for the top count is highlighted, and an
        // option with zero votes never is.
        if (isSubTypeResult()) {
            if (isMaxPollCount(option.count)) {
                percentageView.setBackgroundColor(Color.parseColor("#ffff4d6d"));
                backgroundView.setBackgroundColor(Color.parseColor("#54ff4d6d"));
                titleView.setTextColor(Color.parseColor("#ffffff"));
                valueView.setTextColor(Color.parseColor("#ffffff"));
            }
        } else {
            // Otherwise only the user's choice is highlighted. It uses a single fixed frame of the
            // check icon and the same 20 dp spacer the animated path ends on.
            if (option.selected) {
                percentageView.setBackgroundColor(Color.parseColor("#ff257ce9"));
                backgroundView.setBackgroundColor(Color.parseColor("#54257ce9"));
                titleView.setTextColor(Color.parseColor("#ffffff"));
                valueView.setTextColor(Color.parseColor("#ffffff"));

                selectedIconView.setImageResource(R.drawable.poll_checker_00004);
                selectedIconView.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams marginParams = (LinearLayout.LayoutParams) titleMarginView.getLayoutParams();
                marginParams.width = UiUtil.dipToPixelsInt(5) + UiUtil.dipToPixelsInt(15);
                titleMarginView.requestLayout();
            }
        }

        // With no votes at all, outside the result sub type, the label and bar keep their layout
        // defaults.
        if (getTotalPollCount() > 0 || isSubTypeResult()) {
            valueView.setText(formatPercentageText(option.percentage));
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) percentageView.getLayoutParams();
            layoutParams.width = pollResultWidth;
            percentageView.requestLayout();
        }
    }

    /**
     * Builds one entry per option in data order, or an empty list when there are no options.
     */
    private List<PollOptionResult> getPollResultDataList() {
        List<PollOptionResult> pollResults = new ArrayList<>();

        if (pollOptionDataList == null || pollOptionDataList.size() == 0) {
            return pollResults;
        }

        long totalPollCount = getTotalPollCount();
        for (int i = 0; i < pollOptionDataList.size(); i++) {
            PollOptionView _poll = pollOptionDataList.get(i);
            PollOptionResult _pollResultView = new PollOptionResult();
            _pollResultView.name = _poll.getName();
            _pollResultView.count = _poll.getCount();

            // An option is marked selected only when the poll carries a non-negative selected
            // index; otherwise selected stays false.
            if (pollInfo != null && pollInfo.getSelectedIndex() >= 0) {
                _pollResultView.selected = pollInfo.getSelectedIndex() == i;
            }

            // When the total is 0 this is 0/0, which is NaN, and the int cast below turns it into
            // 0.
            float percentage = (_poll.getCount() * 1.0f) / totalPollCount;
            // Any non-zero share under 1% is raised to 1%. For example, 1 of 200 votes (0.005) is
            // shown as 0.01.
            if (percentage > 0 && percentage < 0.01f) {
                percentage = 0.01f;
            }
            // Truncates to two decimals, so 0.666 becomes 0.66.
            _pollResultView.percentage = ((int) (percentage * 100)) / 100f;
            pollResults.add(_pollResultView);
        }

        // adjust percentage so the option with the most votes makes the total 100%
        if (needAdjustPercentage()) {
            // The first option holding the top count takes the rounding remainder.
            int maxPollIndex = -1;
            for (int i = 0; i < pollOptionDataList.size(); i++) {
                if (pollOptionDataList.get(i).getCount() == getMaxPollCount()) {
                    maxPollIndex = i;
                    break;
                }
            }

            if (maxPollIndex >= 0) {
                float total = 0;
                for (int i = 0; i < pollResults.size(); i++) {
                    if (maxPollIndex != i) {
                        total += pollResults.get(i).percentage;
                    }
                }

                if (totalPollCount > 0) {
                    // For example, with counts 2 and 1 the shares truncate to 0.66 and 0.33. The
                    // others total 0.33, so the top option becomes round(100 - 33) / 100 = 0.67,
                    // and the shares sum to 1.
                    pollResults.get(maxPollIndex).percentage =  Math.round((100 - 100f * total)) / 100f;
                }
            }
        }

        return pollResults;
    }

    /**
     * Needs pollOptionDataList to be non-null, and each call rescans the whole list.
     */
    private long getTotalPollCount() {
        long totalCount = 0;
        for (int i = 0; i < pollOptionDataList.size(); i++) {
            totalCount += pollOptionDataList.get(i).getCount();
        }
        return totalCount;
    }

    /**
     * Returns 0 for an empty list or when every count is zero.
     */
    private long getMaxPollCount() {
        long maxCount = 0;
        for (int i = 0; i < pollOptionDataList.size(); i++) {
            PollOptionView _poll = pollOptionDataList.get(i);
            if (maxCount < _poll.getCount()) {
                maxCount = _poll.getCount();
            }
        }
        return maxCount;
    }

    /**
     * Zero is never treated as the top count, so a poll with no votes highlights nothing; options
     * tied at the top all return true.
     */
    private boolean isMaxPollCount(long count) {
        if (count == 0) {
            return false;
        }

        return count >= getMaxPollCount();
    }

    /**
     * Returns true only when at least two non-zero counts differ. For example, 3,0,2 is adjusted
     * while 3,0,3 is not, and an even split such as 1,1,1 keeps 0.33 each.
     */
    private boolean needAdjustPercentage() {
        long totalPollCount = getTotalPollCount();
        if (totalPollCount == 0) {
            return false;
        }

        // Holds the last non-zero count seen; zeros are skipped, so they never trigger the
        // adjustment.
        long _prePollCount = 0;
        for (int i = 0; i < pollOptionDataList.size(); i++) {
            PollOptionView _poll = pollOptionDataList.get(i);
            long _pollCount = _poll.getCount();
            if (_pollCount != 0) {
                if (_prePollCount > 0 && _prePollCount != _pollCount) {
                    return true;
                }
                _prePollCount = _pollCount;
            }
        }

        return false;
    }

    private String formatPercentageText(float percentage) {
        // Fractions outside 0 to 1 give an empty label. In-range fractions are truncated, so 0.999
        // reads as 99%.
        if (percentage < 0f || percentage > 1f) {
            return "";
        }

        return ((int) (percentage * 100)) + "%";
    }

    /**
     * The duration grows in steps as the share passes 0.25, 0.5 and 0.75; exactly 0.5 still gets
     * 300 ms.
     */
    private long getAnimationDuration(float percentage) {
        if (percentage > 0.75f) {
            return 500;
        } else if (percentage > 0.5f) {
            return 400;
        } else if (percentage > 0.25f) {
            return 300;
        } else {
            return 200;
        }
    }

    /**
     * Per-row display data; percentage is a fraction from 0 to 1 kept to two decimals.
     */
    static final class PollOptionResult {
        public String name;
        public long count;
        public boolean selected;
        public float percentage;
    }

}
