/*
 * Base fragment for the broadcasting screens. On attach it keeps the host as an interaction
 * listener when the host implements the interface, and it drops that listener on detach. In
 * immersive mode it pads the root view below the status bar. It gives subclasses the broadcasting
 * activity's settings and controller and throws for any other host.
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

import com.linecorp.linecast.ui.P7BaseFragment;
import com.linecorp.linecast.util.SystemUiUtils;

public class BaseFragment extends P7BaseFragment {

  private InteractionListener interactionListener;

  public interface InteractionListener {
    void onInteraction(Uri uri);
  }

  @Override
  @TargetApi(Build.VERSION_CODES.M)
  public void onAttach(Context context) {
    super.onAttach(context);
    onAttachToContext(context);
  }

  /**
   * From API 23 the Context overload already runs onAttachToContext, so the SDK check keeps this
   * overload from running it a second time there.
   */
  @SuppressWarnings("deprecation")
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
      onAttachToContext(activity);
    }
  }

  protected void onAttachToContext(Context context) {
    // A host that does not implement the interface leaves the listener null, and onButtonPressed
    // then does nothing.
    if (context instanceof InteractionListener) {
      interactionListener = (InteractionListener) context;
    }
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    if (SystemUiUtils.isImmersiveMode(getActivity()) && ViewCompat.getFitsSystemWindows(view)) {
      final Context context = view.getContext();
      // The height is looked up through the framework's own dimen by name. An id of 0 means it was
      // not found and the padding falls back to 0.
      final int statusBarHeightId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
      final int statusBarHeight = statusBarHeightId > 0 ? context.getResources().getDimensionPixelSize(statusBarHeightId) : 0;
      // This replaces all four paddings, so any left, right or bottom padding from the layout is
      // set to 0.
      view.setPadding(0, statusBarHeight, 0, 0);
    }
  }

  @Override
  public void onDetach() {
    interactionListener = null;
    super.onDetach();
  }

  public void onButtonPressed(Uri uri) {
    if (interactionListener != null) {
      interactionListener.onInteraction(uri);
    }
  }

  protected RecorderState getLocalSetting() {
    if (getActivity() instanceof BroadCastingMainActivity) {
      return ((BroadCastingMainActivity) getActivity()).broadcastSettings;
    }

    // A wrong host fails at once here rather than handing subclasses a null.
    throw new UnsupportedOperationException("Activity must be " + BroadCastingMainActivity.class.getSimpleName());
  }

  protected BroadcastingView getRecorderManager() {
    if (getActivity() instanceof BroadCastingMainActivity) {
      return ((BroadCastingMainActivity) getActivity()).broadcastController;
    }

    throw new UnsupportedOperationException("Activity must be " + BroadCastingMainActivity.class.getSimpleName());
  }

  /**
   * Returns false here, which subclasses can override to report that they handled Back.
   */
  public boolean processOnBack() {
    return false;
  }
}
