/*
 * Shows the streamer's current rank in an event as a top-anchored, full-screen, transparent
 * dialog. The dialog holds the event icon, title, profile image, a rank badge or rank number, the
 * name, the level and the score. show() adds at most one instance under TAG and passes the three
 * models straight into its fields. onCreateView inflates the layout, binds the views and fills
 * them, and the dialog dismisses itself if any model is missing. close() dismisses whichever
 * instance is registered under TAG, and taps on the close button or background also dismiss it.
 */
package com.linecorp.linecast.ui.p7player.pnr;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.linecorp.linecast.apiclient.p7model.RankingEventStatView;
import com.linecorp.linecast.apiclient.p7model.RankingEventTinyInfoView;
import com.linecorp.linecast.apiclient.p7model.StreamerGradeView;
import com.linecorp.linecast.apiclient.p7model.UserView;
import com.linecorp.linecast.apiclient.p7model.enums.ScoreMetric;
import com.linecorp.linecast.network.obs.ImageSize;
import com.linecorp.linecast.ui.common.component.LevelTextView;
import com.linecorp.linecast.util.CountFormatter;
import com.linecorp.linecast.util.SystemUiUtils;
import com.linecorp.linecast.util.ViewLayoutUtils;
import com.linecorp.live.R;

/**
 * Displays current streaming ranking
 */
public class RankingEventOngoingResultDialogFragment extends DialogFragment {
    /**
     * The same tag blocks a second instance in show and locates the instance in close.
     */
    public static final String TAG = "RankingEventOngoingResultDialogFragment";
    @Bind(R.id.icon_event)
    ImageView iconEvent;
    @Bind(R.id.title)
    TextView title;
    @Bind(R.id.profile_image)
    ImageView profileImage;
    @Bind(R.id.rank_badge)
    ImageView rankBadge;
    @Bind(R.id.rank_text)
    TextView rankText;
    @Bind(R.id.user_name)
    TextView streamerName;
    @Bind(R.id.level)
    LevelTextView streamerLevel;
    @Bind(R.id.ranking_score)
    TextView rankingScore;

    /**
     * These are set directly by show() and are not saved in arguments, so a dialog recreated by
     * the system has them null and bindView() dismisses it.
     */
    private RankingEventStatView rankingEventStatView;
    private RankingEventTinyInfoView rankingEventTinyInfoView;
    private UserView streamerTinyView;


    /**
     * Adds the dialog only if none is registered under TAG, and writes the models into fields
     * before the add. commitAllowingStateLoss lets this run even after the host has saved its
     * state, but the add is then not part of that saved state.
     */
    public static void show(FragmentManager fm, UserView streamerTinyView, RankingEventTinyInfoView rankingEventTinyInfoView, RankingEventStatView rankingEventStatView) {
        if (fm.findFragmentByTag(TAG) == null) {
            RankingEventOngoingResultDialogFragment f = new RankingEventOngoingResultDialogFragment();
            f.streamerTinyView = streamerTinyView;
            f.rankingEventTinyInfoView = rankingEventTinyInfoView;
            f.rankingEventStatView = rankingEventStatView;
            fm.beginTransaction()
                    .setCustomAnimations(R.anim.popup_enter, R.anim.popup_exit)
                    .add(f, TAG)
                    .commitAllowingStateLoss();
        }
    }

    public static void close(FragmentManager fm) {
        // The cast relies on TAG being used only for this class; if no fragment is found, nothing
        // happens.
        RankingEventOngoingResultDialogFragment fragment = (RankingEventOngoingResultDialogFragment) fm.findFragmentByTag(TAG);
        if (fragment != null) {
            fragment.dismissAllowingStateLoss();
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ranking_event_result_ongoing, container, false);
        // Views must be bound before bindView writes to them.
        ButterKnife.bind(this, view);
        bindView();
        return view;
    }

    private void bindView() {
        if (rankingEventStatView == null || rankingEventTinyInfoView == null || streamerTinyView == null) {
            dismissAllowingStateLoss();
            return;
        }
        // Any metric other than RUBY, including HEART, shows the heart icon.
        if (rankingEventTinyInfoView.getScoreMetric() == ScoreMetric.RUBY) {
            iconEvent.setImageResource(R.drawable.live_ic_dialog_ranking_event_ruby);
        } else {
            iconEvent.setImageResource(R.drawable.live_ic_dialog_ranking_event_heart);
        }

        title.setText(rankingEventTinyInfoView.getTitle());

        ImageSize.ProfileM.load(profileImage, streamerTinyView.getProfileImageUrl(), true);

        bindRankView(rankingEventStatView.getRankPosition());

        streamerName.setText(streamerTinyView.getName());

        if (streamerTinyView instanceof StreamerGradeView) {
            StreamerGradeView streamerGrade = (StreamerGradeView) streamerTinyView;
            // Uses the STREAMER type without a celebrity check, through the two-argument setLevel;
            // users without grade data leave the level view untouched.
            streamerLevel.setLevel(LevelTextView.LevelType.STREAMER, streamerGrade.getStreamerLevel());
        }
        bindRankingScoreView(rankingEventTinyInfoView.getScoreMetric(), rankingEventStatView.getRankScore());
    }

    private void bindRankView(int rank) {
        // Ranks 1 to 3 show an image badge and hide the text. Any other value, for example 7,
        // hides the badge and shows "7" as text, and 0 or negative values take the same text path.
        switch (rank) {
            case 1:
                rankBadge.setBackgroundResource(R.drawable.img_live_player_ranking_1st);
                rankBadge.setVisibility(View.VISIBLE);
                rankText.setVisibility(View.GONE);
                break;
            case 2:
                rankBadge.setBackgroundResource(R.drawable.img_live_player_ranking_2nd);
                rankBadge.setVisibility(View.VISIBLE);
                rankText.setVisibility(View.GONE);
                break;
            case 3:
                rankBadge.setBackgroundResource(R.drawable.img_live_player_ranking_3rd);
                rankBadge.setVisibility(View.VISIBLE);
                rankText.setVisibility(View.GONE);
                break;
            default:
                rankBadge.setVisibility(View.GONE);
                rankText.setText(String.valueOf(rank));
                rankText.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void bindRankingScoreView(ScoreMetric scoreMetric, int rankScore) {
        // -1 marks no badge, so metrics other than RUBY and HEART leave the drawables unchanged;
        // in RTL layouts the badge goes on the right, otherwise on the left.
        int rankingBadgeResId = -1;
        if (scoreMetric.equals(ScoreMetric.RUBY)) {
            rankingBadgeResId = R.drawable.ic_ranking_ruby_badge_03;
        } else if (scoreMetric.equals(ScoreMetric.HEART)) {
            rankingBadgeResId = R.drawable.ic_ranking_heart_badge_01;
        }

        if (rankingBadgeResId != -1) {
            boolean isRtl = ViewLayoutUtils.isViewRtl(rankingScore);
            if (isRtl) {
                rankingScore.setCompoundDrawablesWithIntrinsicBounds(0, 0, rankingBadgeResId, 0);
            } else {
                rankingScore.setCompoundDrawablesWithIntrinsicBounds(rankingBadgeResId, 0, 0, 0);
            }
        }

        rankingScore.setText(CountFormatter.formatCount(rankScore));
    }

    @Override
    public @NonNull
    Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog d = super.onCreateDialog(savedInstanceState);
        Window window = d.getWindow();
        // requestFeature has to come before the dialog receives its content view, so it runs right
        // after the base dialog is created.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // A transparent window background lets only the fragment layout draw, and the window is
        // anchored to the top and centred horizontally.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        // Outside touches do not cancel the dialog; background taps reach onClickBackground
        // through root_layout instead.
        d.setCanceledOnTouchOutside(false);
        SystemUiUtils.applyImmersiveToDialog(d);
        return d;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // dimAmount 0 keeps the screen behind the dialog undimmed, and MATCH_PARENT in both
        // directions makes the window fill the screen, so background taps land on root_layout.
        Window window = getDialog().getWindow();
        android.view.WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = 0.0f;
        params.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
        params.height = android.view.WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
    }

    @Override
    public void onDestroyView() {
        // Nulls the bound view fields before the base class tears the view down, so the fragment
        // keeps no references to old views.
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    @OnClick(R.id.close)
    void onClickClose() {
        dismissAllowingStateLoss();
    }

    @OnClick(R.id.root_layout)
    void onClickBackground() {
        dismissAllowingStateLoss();
    }

    // Consumes clicks on the content so they don't reach the background
    @OnClick(R.id.content)
    void onClickContent() {

    }
}
