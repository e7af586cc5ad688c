/*
 * A login page shown inside MyPageFragment's container; the login flow comes from
 * BaseLoginFragment and the layout from getLayoutId(). It logs "Splash" once, at the first resume
 * while it is visible and the app is in the foreground. It starts activities through its parent,
 * and the parent sends the results back by looking up FRAGMENT_TAG.
 */
package com.linecorp.linecast.ui.userpage;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import butterknife.OnClick;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.ui.auth.BaseLoginFragment;
import com.linecorp.linecast.ui.PageNavigator;
import com.linecorp.live.R;

public class MyPageLoginFragment extends BaseLoginFragment {

    /**
     * The tag MyPageFragment uses both when adding this fragment and when routing onActivityResult
     * to it.
     */
    public final static String FRAGMENT_TAG = "MyPageLoginFragment";

    /**
     * Stays true until the first visible, foreground resume; later resumes skip the "Splash"
     * event.
     */
    private boolean createFromActivity = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        if(isVisible() && !LineCastApp.getProcessLifecycle().isInBackground()) {
            if(this.createFromActivity) {
                LineCastApp.getEventTracker().logEvent("Splash");
            }

            this.createFromActivity = false;
        }
    }

    // Started through the parent so that it receives the result and forwards it here
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Needs a parent fragment: added directly to an activity, getParentFragment() would be
        // null and this call would throw.
        getParentFragment().startActivityForResult(intent, requestCode);
    }

    @OnClick(R.id.setting_menu)
    public void onClickSettingMenu() {
        PageNavigator.openSettings(getActivity());
    }

    @Override
    public int getLayoutId() {
        return R.layout.mypage_login_fragment;
    }
}
