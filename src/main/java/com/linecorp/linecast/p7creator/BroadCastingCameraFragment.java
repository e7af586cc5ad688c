/*
 * Hosts the broadcast camera preview and receives camera-effect and face-trigger callbacks. When
 * the activity is created it attaches the preview to the activity's controller. On a first run it
 * resets the settings; otherwise it restores them and resumes the stream. Camera callbacks update
 * the debug state, the tracked flash mode and face-guide overlays that are looked up lazily in the
 * activity. captureAsync stores a callback that the picture-complete or picture-failed callback
 * later clears and runs on the main thread.
 */
package com.linecorp.linecast.p7creator;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.ui.common.UiUtil;
import com.linecorp.linecast.util.BitmapUtils;
import com.linecorp.linecast.util.FragmentUtils;
import com.linecorp.linecast.util.image.ImageLoader;
import com.linecorp.linecast.yuki.FaceTriggerDispatcher;
import com.linecorp.linecast.yuki.debugging.debug.DebugState;
import com.linecorp.live.R;
import com.linecorp.yuki.camera.effect.android.CameraEffectListener;
import com.linecorp.yuki.camera.effect.android.EffectNotifier;
import com.linecorp.yuki.camera.effect.android.model.EffectItem;
import com.linecorp.yuki.camera.effect.android.model.MakeupItem;
import com.linecorp.yuki.camera.effect.android.model.StickerItem;
import com.linecorp.yuki.camera.effect.android.media.CaptureIntents;
import com.linecorp.yuki.content.android.common.Dimensions;
import com.linecorp.yuki.content.android.sticker.YukiFaceTriggerType;
import com.linecorp.yuki.content.android.sticker.YukiSticker;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.nio.ByteBuffer;

import rx.functions.Action1;

public class BroadCastingCameraFragment extends BaseFragment implements FaceTriggerDispatcher.OnFaceTriggerListener, CameraEffectListener {
  private static final String TAG = "BroadCastingCameraFragment";

  private ImageView watermarkView;

  private FrameLayout cameraView;

  private FrameLayout contentLayout;
  // 표정따라하기 관련 UI
  private View faceDetectView;
  private View mouthOpenView;
  /**
   * The callback of a pending capture, set by captureAsync and cleared by the picture-complete or
   * picture-failed callback; null means no capture is waiting.
   */
  private Action1<Bitmap> captureResult;

  /**
   * Changes only through onChangedFlashSetting, so it reflects what the camera service reported
   * rather than what was last requested.
   */
  CaptureIntents.FlashMode currentFlashMode = CaptureIntents.FlashMode.FLASH_OFF;
  /**
   * Bound to the main looper so that capture results reach their callback on the UI thread.
   */
  Handler handler = new Handler(Looper.getMainLooper());

  /**
   * A private bus rather than the default instance; only holders of getEventBus see the
   * face-sticker items posted here.
   */
  EventBus eventBus = new EventBus();

  public EventBus getEventBus() {
    return eventBus;
  }


  /**
   * Built with this fragment as its face-trigger listener.
   */
  FaceTriggerDispatcher triggerEventManager = new FaceTriggerDispatcher(this);

  public FaceTriggerDispatcher getTriggerEventManager() {
    return triggerEventManager;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.fragment_broad_casting_camera, container, false);

    contentLayout = (FrameLayout) v.findViewById(R.id.camera_contents_layout);
    cameraView = (FrameLayout) v.findViewById(R.id.camera_view);
    watermarkView = (ImageView) v.findViewById(R.id.image_watermark);

    v.addOnLayoutChangeListener((view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
      // Acts only when the bounds really moved, since the listener also fires on relayouts that
      // keep the same bounds.
      if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
        Logger.log(TAG, "layout change " + left + " " + top + " " + right + " " + bottom);
        // narrower than 9:16 fills the height, otherwise the width
        if (0.5625f > (right - left) * 1.0f / (bottom - top)) {
          ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) cameraView.getLayoutParams();
          // A size of 0 means match constraints. For example, a 1080x2400 view gives 0.45, which
          // is below 0.5625, so the height fills and the constraints size the width. A 1080x1920
          // view gives exactly 0.5625 and takes the else branch.
          layoutParams.width = 0;
          layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
          cameraView.setLayoutParams(layoutParams);
        } else {
          ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) cameraView.getLayoutParams();
          layoutParams.height = 0;
          layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
          cameraView.setLayoutParams(layoutParams);
        }
      }
    });

    return v;
  }


  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    Logger.log(TAG, "onActivityCreated");

    // Assumes the host is the broadcasting activity; any other host throws here.
    final BroadCastingMainActivity activity = (BroadCastingMainActivity) getActivity();
    final RecorderState setting = activity.broadcastSettings;

    BroadcastingView broadcastingView = getRecorderManager();
    // When the preview cannot attach, a toast is shown and the activity finishes, and the rest of
    // this method is skipped.
    if (!broadcastingView.attachPreview(cameraView)) {
      LineCastApp.getConfig().showRes(R.string.common_error_unknown, 0);
      activity.finish();
      return;
    }

    // Without the guide shown, the settings are reset and saved at once. Otherwise they are
    // restored 200 ms later on the main thread, after this method has returned.
    if (!activity.hasShownGuide) {
      setting.resetToDefaults();
      setting.save(getContext());
    } else {
      new Handler(activity.getMainLooper()).postDelayed(new RestoreBroadcastSettingsTask(activity), 200);
    }

    BroadCastingMainActivity broadCastingMainActivity = (BroadCastingMainActivity) getActivity();
    if (broadCastingMainActivity.hasShownGuide) {
      BroadcastStreamController broadcastStreamController = broadCastingMainActivity.broadcastController;
      Logger.log(BroadcastStreamController.TAG, "resumeStream");

      // If the controller refuses the PrepareResume transition, the stream is ended and nothing
      // else in this method runs.
      if (!broadcastStreamController.transitionState(BroadcastStreamController.StreamState.PrepareResume)) {
        broadcastStreamController.endStream2();
        return;
      }
      broadcastStreamController.activity.onStreamResuming();
      // The stream is marked as started before either the dialog or startStream below.
      broadcastStreamController.isRtmpStarted = true;

      // Dismisses any earlier resume dialog so that only one is on screen.
      if (broadcastStreamController.resumeDialog != null) {
        broadcastStreamController.resumeDialog.dismiss();
      }
      // Without a schedule the user chooses to restart or end in a dialog. With a schedule the
      // stream restarts straight away.
      if (broadcastStreamController.scheduleView == null) {
        broadcastStreamController.activity.onResumeWithoutSchedule();

        broadcastStreamController.resumeDialog = UiUtil.showButtonDialog(broadcastStreamController.activity,
                broadcastStreamController.activity.getString(R.string.recording_error_network_lessthan5min),
                new SuspendRestartAction(broadcastStreamController),
                new CameraSuspendEndAction(broadcastStreamController));
        broadcastStreamController.resumeDialog.setOnDismissListener(new CameraResumeDialogDismissListener(broadcastStreamController));
      } else {
        broadcastStreamController.startStream();
      }
    } else {
      // On first entry the screen is only prepared, and the analytics label depends on whether a
      // channel schedule view exists.
      broadCastingMainActivity.broadcastController.prepareScreen();

      if (broadCastingMainActivity.checkScheduleView != null) {
        broadCastingMainActivity.sendRecorderScreenGa("Preview Channel Recorder");
      } else {
        broadCastingMainActivity.sendRecorderScreenGa("Preview Recorder");
      }
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // The black background stays until onCameraReady or onCameraOpenFailed makes it transparent.
    contentLayout.setBackgroundColor(Color.BLACK);
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  /**
   * The overlays live in the activity's view tree, not this fragment's. A view once found is kept,
   * and a missing one is searched for again on every call.
   */
  private void initContent() {
    // 표정따라하기 관련 UI
    if (faceDetectView == null) {
      faceDetectView = getActivity().findViewById(R.id.face_detect_view);
    }
    if (mouthOpenView == null) {
      mouthOpenView = getActivity().findViewById(R.id.mouth_open_view);
    }
  }


  /**
   * Callers drop the update unless both overlays were found.
   */
  private boolean continueUpdate() {
    return faceDetectView != null && mouthOpenView != null;
  }


  public boolean isSupportZoom() {
    return getRecorderManager().getCameraEffectService().isZoomSupported();
  }

  public void onScaleTouchEvent(MotionEvent event) {
    getRecorderManager().getCameraEffectService().handleScaleGesture(event);
  }

  public void switchCamera() {
    // The direction is chosen from the facing the service reports, so repeated calls alternate
    // between back and front.
    if (getRecorderManager().getCameraEffectService().isFrontCamera()) {
      getRecorderManager().getCameraEffectService().setCameraFacing(CaptureIntents.CameraFacing2.BACK);
    } else {
      getRecorderManager().getCameraEffectService().setCameraFacing(CaptureIntents.CameraFacing2.FRONT);
    }
  }

  public void toggleFlash() {
    // Because isFlashOn reads the tracked mode, two quick toggles before the service reports back
    // both request the same mode.
    getRecorderManager().getCameraEffectService().setFlashMode(isFlashOn() ?
            CaptureIntents.FlashMode.FLASH_OFF : CaptureIntents.FlashMode.FLASH_ON);
  }

  public boolean isFlashOn() {
    return currentFlashMode == CaptureIntents.FlashMode.FLASH_ON;
  }

  public void changeFlash(boolean isOn) {
    getRecorderManager().getCameraEffectService().setFlashMode(isOn ?
            CaptureIntents.FlashMode.FLASH_ON : CaptureIntents.FlashMode.FLASH_OFF);
  }

  public void setRadioMode(boolean isRadioMode, Bitmap profileImage) {
    getRecorderManager().getLiveService().setRadioMode(isRadioMode, profileImage);
  }

  /**
   * Resetting only turns the flash off.
   */
  public void reset() {
    changeFlash(false);
  }

  public void stopBroadCast() {
    Logger.log("recorder_debug", "stopBroadCast");
    BroadcastingView broadcastingView = getRecorderManager();
    broadcastingView.getLiveService().stopBroadcasting();
  }

  @Override
  public void onChangedScreenFilter(@NonNull EffectItem itemInfo,
                                    int userSet, boolean isRandom, boolean randomEnabled) {
    DebugState debugState = DebugState.ensureInstance();
    // A missing item or a detached fragment clears the debug filter name.
    if (itemInfo == null || getActivity() == null) {
      debugState.screenFilterName = null;
    } else {
      // The name is the label, two spaces and the scale, or the label and two spaces when there is
      // no entry. For example, a label Warm with scale 0.8 gives "Warm  0.8".
      debugState.screenFilterName = getActivity().getString(itemInfo.labelRes);
      debugState.screenFilterName += "  ";
      debugState.screenFilterName += itemInfo.entry == null ? "" : itemInfo.entry.scale;
    }
  }

  @Override
  public void onChangedCameraRecordState() {
  }

  @Override
  public void onChangedCameraFacing(@NonNull CaptureIntents.CameraFacing2 cameraFacing) {
    DebugState.ensureInstance().cameraEffect = cameraFacing;
  }

  @Override
  public void onChangedFlashSetting(@NonNull CaptureIntents.FlashMode flash) {
    // Storing the reported mode keeps isFlashOn and toggleFlash in step with the camera.
    currentFlashMode = flash;
    DebugState.ensureInstance().cameraFlash = flash;
  }

  @Override
  public void onChangedScreenRatio(@NonNull CaptureIntents.AspectRatio2 aspectRatio) {
    DebugState.ensureInstance().cameraRatio = aspectRatio;
  }

  public void onChangedTimerSetting(@NonNull CaptureIntents.RecordLimit timerMode, boolean isOn) {
    DebugState.ensureInstance().cameraTimer = timerMode;
  }

  @Override
  public void onChangedFaceSticker(@Nullable StickerItem faceSticker) {
    // A sticker is posted to the bus as is. Clearing it hides both guides, shows the loading
    // subtext and posts a wrapper around the empty sticker, so subscribers always receive a
    // StickerItem.
    if (faceSticker != null) {
      eventBus.post(faceSticker);
    } else {
      initContent();
      // This early return also skips the debug-state update at the end of the method.
      if (!continueUpdate()) {
        return;
      }
      faceDetectView.setVisibility(View.INVISIBLE);
      mouthOpenView.setVisibility(View.INVISIBLE);
      BroadCastingMainActivity activity = (BroadCastingMainActivity) getActivity();
      if (activity != null) {
        activity.showLoadingSubtext(true);
      }
      eventBus.post(new StickerItem(YukiSticker.getEmptySticker(), false, false));
    }

    DebugState.ensureInstance().setFaceSticker(faceSticker);
  }

  public void onChangedFaceMakeup(@Nullable MakeupItem makeupItem) {

  }

  @Override
  public void onChangedFaceDistortion(float faceDistortionLevel) {
    DebugState.ensureInstance().faceDistortion = faceDistortionLevel;
  }

  @Override
  public void onFailToDecordingVideo(Throwable throwable) {

  }

  @Override
  public void onCancelToDecordingVideo() {

  }

  @Override
  public void onCompleteToDecordingVideo(boolean isCanceled) {

  }

  @Override
  public void onCaptureStillFrame(ByteBuffer data, Dimensions size) {
    Logger.log(TAG, "onCaptureStillFrame:" + size);
  }

  @Override
  public void onCompleteToTakePicture() {
    Logger.log(TAG, "onCompleteToTakePicture");

    // A local copy lets the posted runnable keep this callback after the field is cleared.
    Action1<Bitmap> callback = captureResult;
    if (callback == null) {
      return;
    }

    File file = new File(getRecorderManager().getCameraEffectService().capturePath);
    try {
      Bitmap bitmap = BitmapUtils.loadBitmapFromFile(file);
      // If loading yields null, getWidth throws and the catch below delivers null instead.
      Logger.log(TAG, "onCompleteToTakePicture bitmap: " + bitmap.getWidth() + "x" + bitmap.getHeight());
      // The field is cleared before the callback runs, so a captureAsync made inside the callback
      // keeps its new callback.
      this.captureResult = null;
      handler.post(new Runnable() {
        @Override
        public void run() {
          callback.call(bitmap);
        }
      });

      // The capture file is removed once it has been decoded into a bitmap.
      if (file.exists()) {
        file.delete();
      }
    } catch (Exception e) {
      // Any failure while loading is reported as a null bitmap, again on the main thread.
      this.captureResult = null;
      handler.post(new Runnable() {
        @Override
        public void run() {
          callback.call(null);
        }
      });
    }
  }

  @Override
  public void onCountdownRunning(int remainSec) {

  }

  @Override
  public void onFailToTakePicture(Throwable throwable) {
    Logger.log(TAG, "onFailToTakePicture:" + throwable);

    Action1<Bitmap> callback = captureResult;
    // The field is cleared even when no callback was waiting.
    this.captureResult = null;

    if (callback != null) {
      handler.post(new Runnable() {
        @Override
        public void run() {
          callback.call(null);
        }
      });
    }
  }

  @Override
  public void onCameraOpenFailed(@NonNull Throwable throwable) {
    Logger.log("yuki_log", "onCameraOpenFailed");
    // The background turns transparent on failure as well, so the black never stays.
    contentLayout.setBackgroundColor(Color.TRANSPARENT);
  }

  @Override
  public void onCameraReady() {
    contentLayout.setBackgroundColor(Color.TRANSPARENT);
  }

  public void onCameraFocus(int focusType, int focusState) {

  }

  @Override
  public void onAvailableFaceTrigger(int faceCount, YukiFaceTriggerType faceTriggerType) {
    // Trigger events are ignored while FragmentUtils.isActive reports the fragment as not active.
    if (!FragmentUtils.isActive(this)) {
      return;
    }
    initContent();
    if (!continueUpdate()) {
      return;
    }

    boolean bgEnabled = false;

    // A detected face hides both guides and enables the subtext. With no face, the trigger type
    // picks which guide to show, and the subtext is enabled only for Unknown. For example,
    // faceCount 0 with MouthOpen shows the mouth guide and passes false.
    if (faceCount > 0) {
      faceDetectView.setVisibility(View.INVISIBLE);
      mouthOpenView.setVisibility(View.INVISIBLE);
      bgEnabled = true;
    } else {
      switch (faceTriggerType) {
        case Unknown:
          faceDetectView.setVisibility(View.INVISIBLE);
          mouthOpenView.setVisibility(View.INVISIBLE);
          bgEnabled = true;
          break;
        case EyeBlink:
        case ExclusiveEyeBlink:
          faceDetectView.setVisibility(View.VISIBLE);
          mouthOpenView.setVisibility(View.INVISIBLE);
          break;
        case MouthOpen:
        case MouthOpenBegin:
          faceDetectView.setVisibility(View.INVISIBLE);
          mouthOpenView.setVisibility(View.VISIBLE);
          break;
        case FaceDetect:
          faceDetectView.setVisibility(View.VISIBLE);
          mouthOpenView.setVisibility(View.INVISIBLE);
          break;
        // Other trigger types leave the guides as they are but still pass false for the subtext.
        default:
          break;
      }
    }

    BroadCastingMainActivity activity = (BroadCastingMainActivity) getActivity();
    if (activity != null) {
      activity.showLoadingSubtext(bgEnabled);
    }
  }

  public void onCameraFaceDetection(Rect[] faceArray) {

  }

  public void captureAsync(Action1<Bitmap> callback) {
    // A new call replaces any callback still pending, and the earlier one is never run.
    this.captureResult = callback;
    // The flash is forced off before every capture.
    getRecorderManager().getCameraEffectService().setFlashMode(CaptureIntents.FlashMode.FLASH_OFF);

    Logger.log(TAG, "captureAsync() isFragmentPaused:" + isFragmentPaused());
    // While the fragment is paused no picture is taken, and the callback stays pending until a
    // later picture callback arrives.
    if (!isFragmentPaused()) {
      getRecorderManager().getCameraEffectService().takePicture(new EffectNotifier() {});
    }
  }

  public void setWatermark(String imageUrl) {
    // The view is made visible before the image has finished loading.
    watermarkView.setVisibility(View.VISIBLE);
    ImageLoader.load(imageUrl, watermarkView);
  }
}
