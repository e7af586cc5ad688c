/*
 * Shows one floating live-stream popup at a time over an activity and plays the stream in it. A
 * single static instance holds the popup, the URL and a playback controller; show builds the
 * popup, binds views, registers for activity lifecycle events and starts playback, and tearDown
 * undoes the same steps. Pausing and resuming any activity in the app pauses and restarts
 * playback. Tapping the video opens the full stream; the back button tears the popup down.
 */
package com.linecorp.linecast.prototype.pip;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import androidx.fragment.app.FragmentActivity;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.ui.PageNavigator;
import com.linecorp.linecast.util.ActivityLifecycleAdapter;
import com.linecorp.linecast.util.DisplayUtil;
import com.linecorp.linecast.widget.PlayerVideoTextureView;
import com.linecorp.live.R;

public class PipPlayer extends ActivityLifecycleAdapter {

    /**
     * Set by show and cleared only by dismiss, so after onClickClose the torn-down instance is
     * kept and reused.
     */
    private static PipPlayer instance;

    @Bind(R.id.player) PlayerVideoTextureView playerView;

    /**
     * Guards tearDown, so a second call does nothing.
     */
    private boolean showing = false;
    private Activity activity;

    private String screenName;
    String playerUrl;

    private View popupView;
    private PopupWindow popupWindow;

    final PipPlaybackController controller;

    /**
     * A popup that is still showing is dismissed first, which clears the instance. Otherwise the
     * existing instance is reused, so the activity from the first call is kept until dismiss()
     * clears it.
     */
    public static void show(final Activity activity, final String broadcastKey, String playerUrl) {
        if (instance != null && instance.showing) {
            dismiss();
        }
        if (instance == null) {
            instance = new PipPlayer(activity);
        }
        final PipPlayer pip = instance;

        PopupWindow.OnDismissListener onDismissListener = new PopupWindow.OnDismissListener() {
            @Override public void onDismiss() {
                PipPlayer.dismiss();
            }
        };

        pip.screenName = broadcastKey;
        pip.playerUrl = playerUrl;
        pip.popupView = ((LayoutInflater) pip.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_pip, null, false);
        pip.popupWindow = new PopupWindow(pip.activity);
        pip.popupWindow.setContentView(pip.popupView);
        // The popup is 90 by 155 dp, placed 5 dp from the right and 50 dp from the bottom of the
        // content view.
        pip.popupWindow.setWidth(DisplayUtil.dpToPx(90.0F));
        pip.popupWindow.setHeight(DisplayUtil.dpToPx(155.0F));
        pip.popupWindow.showAtLocation((View) pip.activity.findViewById(android.R.id.content), Gravity.BOTTOM | Gravity.RIGHT, DisplayUtil.dpToPx(5.0F), DisplayUtil.dpToPx(50.0F));
        pip.popupWindow.setOnDismissListener(onDismissListener);

        // Binding must come before setPlayerView, which needs playerView, and init must come
        // before it too, since init creates the player.
        ButterKnife.bind(pip, pip.popupView);
        LineCastApp.getInstance().registerActivityLifecycleCallbacks(pip);
        pip.controller.init();
        pip.controller.setPlayerView(pip.playerView);
        // If the surface or service is not ready yet this returns at once, and playback starts
        // later from onPlayerReady.
        pip.controller.preparePlayer();
        pip.showing = true;
    }

    public static void dismiss() {
        if (instance != null) {
            instance.tearDown();
            instance = null;
        }
    }

    private PipPlayer(Activity activity) {
        this.activity = activity;
        this.controller = new PipPlaybackController(activity, this);
    }

    private void tearDown() {
        if (!showing) {
            return;
        }
        // Cleared first, so if dismissing the popup calls the dismiss listener and re-enters
        // tearDown, that call returns at once.
        showing = false;

        controller.clearPlayerView(playerView);
        controller.release();
        ButterKnife.unbind(this);
        popupView = null;
        if (popupWindow != null) {
            popupWindow.setContentView(null);
            popupWindow.dismiss();
            popupWindow = null;
        }
        LineCastApp.getInstance().unregisterActivityLifecycleCallbacks(this);
    }

    @OnClick(R.id.player)
    void onClickPlayer() {
        // The stored activity must be a FragmentActivity; screenName holds the broadcast key given
        // to show.
        PageNavigator.playStreamById((FragmentActivity) activity, screenName, "Home");
    }

    @OnClick(R.id.button_prev)
    void onClickClose() {
        tearDown();
    }

    /**
     * These callbacks fire for every activity in the app, and the activity argument is not
     * checked.
     */
    @Override public void onActivityPaused(Activity activity) {
        controller.pause();
    }

    @Override public void onActivityResumed(Activity activity) {
        controller.restart();
    }
}
