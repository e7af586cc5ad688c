/*
 * Base for recorder fragments. It captures the host activity as an InteractionListener when
 * attached and releases it on detach. It also pads the view under the status bar in immersive mode
 * and gives subclasses the host BroadCastingMainActivity's recorder state and manager.
 */
package com.linecorp.linecast.p7creator;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

import com.linecorp.linecast.ui.BaseFragment;
import com.linecorp.linecast.util.SystemUiHelper;

public class BaseRecorderFragment extends BaseFragment {
    private InteractionListener interactionListener;

    /**
     * Runs the attach hook for API 23 and above. onAttach(Activity) skips the hook there, so it
     * runs once per attach.
     */
    @Override
    @TargetApi(23)
    public void onAttach(Context context) {
        super.onAttach(context);
        onAttachToContext(context);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (Build.VERSION.SDK_INT < 23) {
            onAttachToContext(activity);
        }
    }

    /**
     * Subclasses may override this hook. When the host does not implement InteractionListener, the
     * listener stays null and onButtonPressed does nothing.
     */
    protected void onAttachToContext(Context context) {
        if (context instanceof InteractionListener) {
            this.interactionListener = (InteractionListener) context;
        }
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        // Applies only when immersive mode is on and the view fits system windows. For example, a
        // 72 px status bar gives top padding 72, and left, right and bottom are set to 0,
        // replacing any existing padding.
        if (SystemUiHelper.isImmersiveMode(getActivity()) && ViewCompat.getFitsSystemWindows(view)) {
            // Pad the top of the view by the status bar height
            final Context context = view.getContext();
            int statusBarHeightResourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            int statusBarHeight; // in px
            // getIdentifier returns 0 when no resource is found, so the padding becomes 0.
            if (statusBarHeightResourceId > 0) {
                statusBarHeight = context.getResources().getDimensionPixelSize(statusBarHeightResourceId);
            } else {
                statusBarHeight = 0; // no status bar resource
            }

            view.setPadding(0, statusBarHeight, 0, 0);
        }
    }

    @Override
    public void onDetach() {
        // Cleared before super.onDetach, so no later press reaches a detached host.
        this.interactionListener = null;
        super.onDetach();
    }

    public void onButtonPressed(Uri uri) {
        if (interactionListener != null) {
            this.interactionListener.onButtonPressed4(uri);
        }
    }



    /**
     * Returning false means back was not handled; subclasses return true to consume it.
     */
    public boolean processOnBack() {
        return false;
    }

    /**
     * Throws unless the host is a BroadCastingMainActivity; getRecorderManager follows the same
     * rule.
     */
    protected RecorderState getLocalSetting() {
        if (getActivity() instanceof BroadCastingMainActivity) {
            return ((BroadCastingMainActivity) getActivity()).broadcastSettings;
        }
        throw new UnsupportedOperationException("Activity must be " + BroadCastingMainActivity.class.getSimpleName());

    }

    protected BroadcastingView getRecorderManager() {
        if (getActivity() instanceof BroadCastingMainActivity) {
            return ((BroadCastingMainActivity) getActivity()).broadcastController;
        }
        throw new UnsupportedOperationException("Activity must be " + BroadCastingMainActivity.class.getSimpleName());
    }

    public interface InteractionListener {
        void onButtonPressed4(Uri uri);
    }
}
