/*
 * Shows the launch-screen login. The preview image plays its frame animation with one-second
 * fade-in and fade-out, the flow is marked as sign-up, and a "Login" screen view is reported once
 * the activity exists.
 */
package com.linecorp.linecast.ui.auth;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import butterknife.Bind;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.live.R;

public class LaunchLoginFragment extends BaseLoginFragment {

    @Bind(R.id.image_preview) ImageView imageView;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // imageView must already be set by the super call above, or this line fails. The image's
        // drawable must be an AnimationDrawable, or the cast throws ClassCastException.
        AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getDrawable();
        animationDrawable.setEnterFadeDuration(1000);
        animationDrawable.setExitFadeDuration(1000);
        animationDrawable.start();
        // preventRestartAppAfterLogin is set here, after the view exists, so the base class sees true for every later
        // callback.
        preventRestartAppAfterLogin = true;
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LineCastApp.getEventTracker().logPage("Login");
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.launch_login_fragment;
    }

    /**
     * Only builds a plain instance with no arguments bundle.
     */
    public static LaunchLoginFragment startNotificationCheck() {
        return new LaunchLoginFragment();
    }
}
