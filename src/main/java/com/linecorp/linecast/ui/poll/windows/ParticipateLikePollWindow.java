/*
 * Shows a single-option "like" poll: a question, a heart button and a like count, all taken from
 * pollWindowManager.pollInfo, with the count read from its first option. onCreateView copies that
 * data into pollResultData, draws the first heart frame and the count, and jumps straight to the
 * final frame when the viewer has already answered or this is a result window. A tap submits the
 * like through pollWindowManager.pollQueue. On success it re-reads the count and plays a heart
 * animation, and the count text then fades; the variant is chosen by lastLikeNum, the count seen
 * when the view was built.
 */
package com.linecorp.linecast.ui.poll.windows;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.linecorp.linecast.apiclient.p7model.PollOptionView;
import com.linecorp.linecast.apiclient.p7model.PollSubmitAnswerRequest;
import com.linecorp.linecast.ui.common.UiUtil;
import com.linecorp.live.R;

public class ParticipateLikePollWindow extends ParticipatePollAbstractWindow {
    /**
     * Holds the first option's count and the question. It stays null until pollInfo has both
     * options and a question.
     */
    private PollResult pollResultData;
    private AnimationDrawable animationDrawable;
    /**
     * Count seen in initView, which is the only method that writes it; upDateLikeLayout uses it to
     * choose the centred or off-centre heart animation.
     */
    private long lastLikeNum;

    @Bind(R.id.poll_text_question)
    TextView questionText;
    @Bind(R.id.btn_like)
    ImageView likeImage;
    @Bind(R.id.like_count)
    TextView likeCountView;
    @Bind(R.id.close)
    ImageView close;
    @Bind(R.id.delete_poll)
    TextView deletePollButton;
    @Bind(R.id.close_poll)
    TextView closePollButton;
    @Bind(R.id.close_delete_layout)
    View closeAndDeletePoll;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Must run before initView, which reads pollResultData to fill the texts and set
        // lastLikeNum.
        getPollResultData();
        initView();
        // If the viewer has already answered, or this is a result window, the final heart frame
        // and the white count are shown without animation.
        if (pollWindowManager.hasSelectedOption() || isSubTypeResult()) {
            upDateLikeLayout(false);
        }
        return view;
    }

    @OnClick(R.id.btn_like)
    protected void onClickLike(View view) {
        if (isSubTypeResult()) {
            return;
        }
        if (pollWindowManager.hasSelectedOption()) {
            UiUtil.showToastResource(R.string.liveglobal_poll_desc_alreadyparticipated);
            return;
        }
        // Stays disabled until one of the two callbacks runs, so a second like cannot be sent
        // while this one is pending.
        likeImage.setEnabled(false);
        PollSubmitAnswerRequest pollSubmitAnswerRequest = new PollSubmitAnswerRequest(pollId, 0L);
        // pollId is copied in the base class's onResume, and the second argument is always 0L
        // here. On success the count is re-read from pollInfo before animating; on failure only
        // the button comes back.
        pollWindowManager.pollQueue.submitAnswer2(pollSubmitAnswerRequest, () -> {
            getPollResultData();
            upDateLikeLayout(true);
            likeImage.setEnabled(true);
        }, () -> likeImage.setEnabled(true));

        // Posted as soon as the request is scheduled, not when it succeeds.
        if (pollWindowManager.eventBus != null) {
            pollWindowManager.eventBus.post(new PollWindowManager.PollMessage(PollWindowManager.PollMessage.MessageType.ANSWER_SUBMITTED));
        }
    }

    private void initView() {
        // This guard covers only the text; the count checks below treat a pollResultData that was
        // never loaded as zero likes.
        if (pollResultData != null) {
            questionText.setText(pollResultData.question);
            likeCountView.setText(String.valueOf(pollResultData.count));
        }

        // Example: a count of 0 hides the number and shows the centred heart frame, while a count
        // of 5 shows "5" beside the off-centre heart.
        long count = pollResultData != null ? pollResultData.count : 0;
        if (count == 0) {
            likeCountView.setVisibility(View.INVISIBLE);
            likeImage.setImageResource(R.drawable.poll_heart_00000);
        } else {
            likeCountView.setVisibility(View.VISIBLE);
            likeImage.setImageResource(R.drawable.poll_heart_noncenter_00000);
        }
        lastLikeNum = count;
    }

    private void getPollResultData() {
        if (pollWindowManager.pollInfo != null
                && pollWindowManager.pollInfo.getOptions() != null
                && pollWindowManager.pollInfo.getQuestion() != null) {
            // Keeps the previous pollResultData when pollInfo, its options or its question is
            // null. The like count is the count of the option at index 0.
            pollResultData = new PollResult(((PollOptionView) pollWindowManager.pollInfo.getOptions().get(0)).getCount(),
                    pollWindowManager.pollInfo.getQuestion());
        }
    }

    private void upDateLikeLayout(boolean doUpdate) {
        // Example: with lastLikeNum 0 the centred heart plays and the count fades in. With
        // lastLikeNum 3 the off-centre heart plays, the old number fades out, and the new one
        // fades in.
        if (doUpdate) {
            // animation
            if (lastLikeNum == 0) {
                likeImage.setImageResource(R.drawable.poll_like_heart);
                setAnimationWithoutLikeNum();
            } else {
                likeImage.setImageResource(R.drawable.poll_like_heart_noncenter);
                setAnimationWithLikeNum();
            }
            // The cast needs the resource just set to be an AnimationDrawable; start plays its
            // frames.
            animationDrawable = (AnimationDrawable) likeImage.getDrawable();
            animationDrawable.start();
        } else {
            likeCountView.setVisibility(View.VISIBLE);
            likeCountView.setTextColor(Color.WHITE);
            likeCountView.setText(String.valueOf(pollResultData.count));
            likeImage.setImageResource(R.drawable.poll_heart_noncenter_00029);
        }
    }

    final class PollResult {
        public long count;
        public String question;

        public PollResult(long count, String question) {
            this.count = count;
            this.question = question;
        }
    }

    /**
     * Timeline: starts 400 ms later and takes alpha from 0 to 1 over 200 ms, so the number is
     * fully shown at 600 ms. The text is rewritten from pollResultData on every frame.
     */
    private void setAnimationWithoutLikeNum() {
        ValueAnimator fadeIn = ValueAnimator.ofFloat(0, 1);
        fadeIn.addUpdateListener(animation -> {
            float alpha = (float) animation.getAnimatedValue();
            likeCountView.setText(String.valueOf(pollResultData.count));
            likeCountView.setTextColor(Color.WHITE);
            likeCountView.setAlpha(alpha);
            likeCountView.setVisibility(View.VISIBLE);
        });
        fadeIn.setDuration(200);
        new Handler().postDelayed(() -> fadeIn.start(), 400);
    }

    private void setAnimationWithLikeNum() {
        // The old number fades out in black, since only the fadeIn listener replaces the text. The
        // duration is ValueAnimator's default of 300 ms because none is set.
        ValueAnimator fadeOut = ValueAnimator.ofFloat(1, 0);
        fadeOut.addUpdateListener(animation -> {
            float alpha = (float) animation.getAnimatedValue();
            likeCountView.setTextColor(Color.BLACK);
            likeCountView.setAlpha(alpha);
            likeCountView.setVisibility(View.VISIBLE);
        });

        ValueAnimator fadeIn = ValueAnimator.ofFloat(0, 1);
        fadeIn.addUpdateListener(animation -> {
            float alpha = (float) animation.getAnimatedValue();
            likeCountView.setText(String.valueOf(pollResultData.count));
            likeCountView.setTextColor(Color.WHITE);
            likeCountView.setAlpha(alpha);
            likeCountView.setVisibility(View.VISIBLE);
        });
        fadeIn.setDuration(200);
        // Inside the sequential set, fadeIn starts after fadeOut ends. Its 400 ms delay keeps
        // alpha at 0, so the sequence runs 0–300 ms fading out, waits until 700 ms, and fades in
        // to full by 900 ms.
        fadeIn.setStartDelay(400);


        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playSequentially(fadeOut, fadeIn);
        // A delay of 0 still posts the start to this thread's message queue, so the set begins
        // after the current callback returns.
        new Handler().postDelayed(() -> animatorSet.start(), 0);


    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_participate_like_poll;
    }
}
