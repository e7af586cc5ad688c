/*
 * Shows a full-screen, transparent, untitled pledge-completion dialog. show adds it once under
 * TAG, and onCreateView inflates and binds the views, fills them from the PledgeInfoView held in a
 * field and plays a 24-frame particle animation. onCreateDialog and onActivityCreated shape the
 * window so it covers the screen without dimming. Taps on the close button or the background
 * dismiss it, taps on the content do nothing, and onDestroyView releases the bound views.
 */
package com.linecorp.linecast.ui.p7player.pledge;

import android.animation.ObjectAnimator;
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
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.linecorp.linecast.apiclient.p7model.PledgeInfoView;
import com.linecorp.linecast.config2.GlobalConfigManager;
import com.linecorp.linecast.util.CountFormatter;
import com.linecorp.linecast.util.TimeFormatUtils;
import com.linecorp.linecast.util.SystemUiUtils;
import com.linecorp.linecast.widget.FrameProgressView;
import com.linecorp.live.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PledgeCompletedFragment extends DialogFragment {

    private PledgeInfoView pledgeInfoView;

    public static final String TAG = "PledgeCompletedFragment";
    public static void show(FragmentManager fragmentManager, PledgeInfoView pledgeInfoView) {
        // Skips adding when a fragment with TAG is already present, so repeated calls do not stack
        // a second dialog.
        if (fragmentManager.findFragmentByTag(PledgeCompletedFragment.TAG) == null) {
            PledgeCompletedFragment fragment = new PledgeCompletedFragment();
            // Held only in a field, not in arguments, so a fragment recreated by the system has a
            // null pledgeInfoView and onCreateView dismisses it.
            fragment.pledgeInfoView = pledgeInfoView;
            // commitAllowingStateLoss lets this run even after the activity saved its state, at
            // the cost that the add may be lost if that saved state is restored.
            fragmentManager.beginTransaction().
                    setCustomAnimations(R.anim.popup_enter, R.anim.popup_exit).
                    add(fragment, PledgeCompletedFragment.TAG).
                    commitAllowingStateLoss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pledge_completed, container, false);
        ButterKnife.bind(this, view);

        if (pledgeInfoView == null) {
            // Recreated by the system without the pledge passed to show(), so nothing can be shown.
            dismissAllowingStateLoss();
            return view;
        }
        initView();
        showParticle();
        return view;
    }

    public PledgeCompletedFragment() {
    }

    @Bind(R.id.status_completed)
    TextView statusCompleted;
    @Bind(androidx.media.R.id.title)
    TextView title;

    @Bind(R.id.ruby_current)
    TextView rubyCurrent;
    @Bind(R.id.ruby_total)
    TextView rubyTotal;


    @Bind(R.id.pledge_particle)
    FrameProgressView pledgeParticle;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);

        Window window = dialog.getWindow();
        // requestFeature must run before the dialog receives its content view, so it is done here
        // while the dialog is still empty.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);

        // Dismissal goes through onClickBackground on root_layout instead of the dialog's own
        // outside-touch handling.
        dialog.setCanceledOnTouchOutside(false);

        SystemUiUtils.applyImmersiveToDialog(dialog);
        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // A zero dim amount leaves what is behind the window undimmed, and MATCH_PARENT in both
        // directions makes the transparent window fill the screen.
        params.dimAmount = 0.0f;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
    }

    @Override
    public void onDestroyView() {
        // Releases the bound views through the generated binder so they are not held past the
        // view's lifetime.
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    private void initView() {
        PledgeInfoView pledge = pledgeInfoView;

        title.setText(pledge.getTitle());


        // Elapsed time is measured against the server clock from GlobalConfigManager rather than
        // the device clock.
        long serverTime = GlobalConfigManager.getInstance().getServerTime2();
        String passedTime = TimeFormatUtils.formatDurationOptions(pledge.getPassedTime(serverTime), true);
        // The status line is the localized completion text, one space, then the formatted elapsed
        // time.
        statusCompleted.setText(getString(R.string.liveglobal_missions_desc_complete) + " " + passedTime);


        rubyCurrent.setText(CountFormatter.formatCount(pledge.getCurrentAmount()));
        rubyTotal.setText(CountFormatter.formatCount(pledge.getTargetAmount()));
    }

    @OnClick(R.id.close)
    void onClickClose() {
        dismissAllowingStateLoss();
    }

    @OnClick(R.id.root_layout)
    void onClickBackground() {
        dismissAllowingStateLoss();
    }

    @OnClick(R.id.content)
    void onClickContent() {
    }


    private void showParticle() {
        List<String> framePaths = new ArrayList<String>();
        final String formatPledgeCompletedParticlePath = "pledge_completed_particle/particle_popup_%s.png";
        // Builds 24 frame paths, indices 0 through 23 zero-padded to five digits, so i = 7 gives
        // pledge_completed_particle/particle_popup_00007.png; Locale.ENGLISH keeps the digits
        // ASCII whatever the device locale.
        for (int i = 0; i <= 23; i++) {
            String path = String.format(formatPledgeCompletedParticlePath, String.format(Locale.ENGLISH, "%05d", i));
            framePaths.add(path);
        }
        pledgeParticle.setPaths(framePaths);

        // Steps the view's progress property from 0 to 23, matching the 24 paths indexed 0 to 23,
        // linearly over 1000 ms, roughly 43 ms per step.
        ObjectAnimator anim = ObjectAnimator.ofInt(pledgeParticle, "progress", 0, 23);
        anim.setDuration(1000);
        anim.setInterpolator(new LinearInterpolator());
        anim.start();
    }
}
