/*
 * Shows a square camera preview, runs a countdown once the camera reports it is ready, then takes
 * one picture and shows it with apply and retake buttons. The camera effect service is created in
 * onCreateView and released in onDestroyView, and this fragment acts as its listener. The flow
 * goes from onCameraReady to the countdown, then to takePicture, then to onCompleteToTakePicture,
 * which loads the picture from the temp file and deletes that file. Applying passes the bitmap to
 * the parent, which must be a RequestGuestCallFragment, as must the parent used by close and
 * closeAll.
 */
package com.linecorp.linecast.ui.p7player.guestcall;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.linecorp.linecast.config2.GlobalConfigManager;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.p7creator.filtersticker.FilterType;
import com.linecorp.linecast.p7creator.ui.animation.RecordingCountAnimation;
import com.linecorp.linecast.ui.P7BaseFragment;
import com.linecorp.linecast.ui.common.UiUtil;
import com.linecorp.linecast.ui.p7player.event.AnalyticsEvent;
import com.linecorp.linecast.util.BitmapUtils;
import com.linecorp.linecast.util.DelayedValue;
import com.linecorp.linecast.util.DisplayUtil;
import com.linecorp.linecast.widget.FrameAnimationView;
import com.linecorp.live.R;
import com.linecorp.yuki.base.android.DebugLog;
import com.linecorp.yuki.camera.effect.android.CameraEffectListener;
import com.linecorp.yuki.camera.effect.android.YukiCameraEffectService;
import com.linecorp.yuki.camera.effect.android.media.CaptureIntents;
import com.linecorp.yuki.camera.effect.android.model.EffectConfig;
import com.linecorp.yuki.camera.effect.android.model.EffectItem;
import com.linecorp.yuki.camera.effect.android.model.EffectOptions;
import com.linecorp.yuki.camera.effect.android.model.MakeupItem;
import com.linecorp.yuki.camera.effect.android.model.StickerItem;
import com.linecorp.yuki.content.android.ContentService;
import com.linecorp.yuki.content.android.common.Dimensions;
import com.linecorp.yuki.effect.android.YukiEffectService;
import com.linecorp.yuki.sensetime.model.SkipFramePolicy;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.nio.ByteBuffer;

public class NewRequestGuestCallSnapShotFragment extends P7BaseFragment implements CameraEffectListener {

    protected static final String FRAGMENT_TAG = "NewRequestGuestCallSnapShotFragment";
    private static final int MAX_IMAGE_PIXELS = 720;
    /**
     * The getTempImage and deleteTempImage methods both build the path from this name in the
     * external cache directory, so the file the camera writes is the file that gets deleted.
     */
    private static final String TEMP_IMAGE_FILE = "snapshot";

    @Bind(R.id.snapshot_surfaceview_container) FrameLayout snapShotSurfaceViewContainer;
    @Bind(R.id.countdown_view) View countdownView;
    @Bind(R.id.coountdown_image) FrameAnimationView countdownImageView;
    @Bind(R.id.image_taken) ImageView snapShotImageView;
    @Bind(R.id.btn_apply) View applyButton;
    @Bind(R.id.btn_retake) View retakeButton;

    /**
     * This is null before a capture, after a retake, or when loading returns null. Apply passes it
     * to the parent as it is.
     */
    private Bitmap snapShot = null;
    /**
     * This is created lazily on the first apply. While its value is true, further apply clicks
     * skip the parent call.
     */
    private DelayedValue<Boolean> duplicatedClickFlag;

    /**
     * The field is null after onDestroyView, and initYuki must run again before it can be used.
     */
    private YukiCameraEffectService yukiCameraEffectService;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_new_request_guest_call_snapshot, container, false);
        // Binding has to come first, because initView and initYuki both read
        // snapShotSurfaceViewContainer.
        ButterKnife.bind(this, v);
        initView();
        initYuki();

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // While a snapshot is showing, resuming keeps the picture on screen. Otherwise the
        // permission request starts the capture flow again.
        if (!isSnapShotTaken()){
            NewRequestGuestCallPermissions.requestOpenCameraPermission(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hiding the countdown and stopping the camera means a half-finished countdown does not
        // continue in the background.
        showRecordCountdownAnimation(false);
        yukiCameraEffectService.stopCamera();
    }

    @Override
    public void onDestroyView() {
        ButterKnife.unbind(this);
        releaseYuki();
        super.onDestroyView();
    }

    private void initView(){
        ViewGroup.LayoutParams params = snapShotSurfaceViewContainer.getLayoutParams();
        // Both sides use the screen width, so the preview is square to match the 1:1 ratio set in
        // initYuki. For example, a 1080 px wide screen gives a 1080x1080 container.
        params.width = DisplayUtil.getScreenWidth();
        params.height = DisplayUtil.getScreenWidth();
        snapShotSurfaceViewContainer.setLayoutParams(params);
    }

    private void initYuki(){
        yukiCameraEffectService = new YukiCameraEffectService(getActivity(), snapShotSurfaceViewContainer, createCameraParam(), createEffectParam());
        yukiCameraEffectService.listener = this;
        // The listener was assigned just above, so only the connection state decides this. A
        // service that is not yet connected is reported through onCameraOpenFailed, whose body in
        // this class is empty.
        if (yukiCameraEffectService.listener != null && !yukiCameraEffectService.cameraController.serviceConnected) {
            yukiCameraEffectService.listener.onCameraOpenFailed(new Throwable("NotReady"));
        }
        CaptureIntents.AspectRatio2 ratio = CaptureIntents.AspectRatio2.RATIO_1x1;
        // a rotated camera swaps the preview width and height
        if (yukiCameraEffectService.cameraController.renderConfig.isQuarterTurn()) {
            yukiCameraEffectService.cameraController.ratio = CaptureIntents.AspectRatio2.rotate(ratio);
            // Width and height are passed in swapped order. For example, a 640x480 preview becomes
            // setPreviewSize(480, 640, ratio).
            yukiCameraEffectService.cameraController.setPreviewSize(yukiCameraEffectService.cameraController.getPreviewHeight(),
                    yukiCameraEffectService.cameraController.getPreviewWidth(), yukiCameraEffectService.cameraController.ratio.ratio);
        } else {
            yukiCameraEffectService.cameraController.ratio = ratio;
            yukiCameraEffectService.cameraController.setPreviewSize(yukiCameraEffectService.cameraController.getPreviewWidth(),
                    yukiCameraEffectService.cameraController.getPreviewHeight(), yukiCameraEffectService.cameraController.ratio.ratio);
        }
        DebugLog.logDebug(YukiCameraEffectService.TAG, "setScreenRatio() called with: origin ratio = [" + ratio
                + "], result ratio = [" + yukiCameraEffectService.cameraController.ratio + "]");
        yukiCameraEffectService.screenRatioSet = true;
        // The picture is written to this path, and onCompleteToTakePicture reads it back from
        // outputImagePath.
        yukiCameraEffectService.outputImagePath = getTempImage();
    }

    private void releaseYuki(){
        yukiCameraEffectService.release();
        yukiCameraEffectService = null;
    }

    private EffectOptions createCameraParam() {
        EffectOptions cameraParam = new EffectOptions();
        cameraParam.enabled = false;
        cameraParam.label = "android.media.action.IMAGE_AND_VIDEO_CAPTURE";
        cameraParam.mode = 1;
        cameraParam.startTimeUs = -1L;
        cameraParam.endTimeUs = -1L;
        return cameraParam;
    }

    private EffectConfig createEffectParam() {
        EffectConfig param = new EffectConfig();

        param.serviceType = YukiEffectService.ServiceType.Live;
        param.name = "line_live_de";

        param.enabled = true;
        param.quality = 3;
        param.priority = 1;
        param.stickerConfig.stickers = FilterType.toEffectList();
        param.serviceConfig.zone = ContentService.LIVE_DE;
        param.serviceConfig.serverZone = ContentService.ServerZone.kServerZoneReal;
        param.serviceConfig.path = "";
        param.serviceConfig.baseUrl = GlobalConfigManager.getInstance().getCountry2();
        param.filterConfig.path = "makeup";
        param.skipPolicy = SkipFramePolicy.ONE_THIRD;

        param.engineConfig.vendor = "DLKit";

        return param;
    }

    public void openCamera(){
        // Once the camera is running, onCameraReady starts the countdown that leads to the
        // capture.
        yukiCameraEffectService.startCamera();
    }

    /**
     * A refused permission shows a toast and only hides this snapshot view through the parent; the
     * whole request is not closed.
     */
    protected void onPermissionDeniedCamera() {
        UiUtil.showToastResource(R.string.info_error_camera_off_android);
        close();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request code and grant results are passed to NewRequestGuestCallPermissions together
        // with this fragment.
        NewRequestGuestCallPermissions.handlePermissionResult(this, requestCode, grantResults);
    }

    private void close() {
        // The cast fails unless the parent fragment is a RequestGuestCallFragment.
        RequestGuestCallFragment Fragment = (RequestGuestCallFragment) this.getParentFragment();
        Fragment.hideSnapShotView();
    }

    private void closeAll() {
        RequestGuestCallFragment Fragment = (RequestGuestCallFragment) this.getParentFragment();
        Fragment.close();
    }

    private boolean isSnapShotTaken(){
        // The apply button is visible only between showSnapShot and a retake, so its visibility
        // serves as the "snapshot shown" state. The null check covers the time after unbind.
        return applyButton != null && applyButton.getVisibility() == View.VISIBLE;
    }

    private void showSnapShot(){
        applyButton.setVisibility(View.VISIBLE);
        retakeButton.setVisibility(View.VISIBLE);

        snapShotImageView.setVisibility(View.VISIBLE);
        yukiCameraEffectService.stopCamera();
        // INVISIBLE keeps the container's square layout space while the captured image is shown in
        // its place.
        snapShotSurfaceViewContainer.setVisibility(View.INVISIBLE);
    }

    @OnClick(R.id.btn_retake)
    void retakeSnapShot(){
        applyButton.setVisibility(View.GONE);
        retakeButton.setVisibility(View.GONE);
        snapShotImageView.setVisibility(View.GONE);
        // Restarting the camera leads to onCameraReady again, so a retake runs the whole countdown
        // and capture once more.
        yukiCameraEffectService.startCamera();
        snapShot = null;
        EventBus.getDefault().post(new AnalyticsEvent("GuestCallRequestWindow_Detail", "ScreenShot_Retake", null));
    }

    @OnClick(R.id.btn_apply)
    void applySnapShot(){
        if (duplicatedClickFlag == null) {
            duplicatedClickFlag = new DelayedValue<>();
            duplicatedClickFlag.setValue(false);
        }
        // Every click sets the flag to true and schedules it back to false after 2000 ms. For
        // example, a click at 0 ms applies, and a second click at 1500 ms finds the flag true and
        // is skipped. The analytics event is still posted for every click.
        if (!duplicatedClickFlag.value) {
            RequestGuestCallFragment Fragment = (RequestGuestCallFragment) this.getParentFragment();
            Fragment.apply(snapShot);
        }
        duplicatedClickFlag.setValueDelayed(true, false, 2000L);
        EventBus.getDefault().post(new AnalyticsEvent("GuestCallRequestWindow_Detail", "ScreenShot_Send", null));
    }

    private void showRecordCountdownAnimation(boolean show) {

        if (show) {
            countdownView.setVisibility(View.VISIBLE);
            countdownImageView.setVisibility(View.VISIBLE);
            countdownImageView.play(new RecordingCountAnimation());
            // When the countdown animation ends, the countdown is hidden and the picture is taken.
            countdownImageView.setAnimationListener(new FrameAnimationView.AnimationListener() {
                @Override
                public void onAnimationEnd() {
                    showRecordCountdownAnimation(false);
                    // The result comes back through onCompleteToTakePicture or
                    // onFailToTakePicture.
                    yukiCameraEffectService.takePicture();
                }
            });
        } else {
            countdownView.setVisibility(View.GONE);
            countdownImageView.stop();
        }
    }

    @Override
    public void onCompleteToTakePicture() {
        try {
            final File photoFile = new File(yukiCameraEffectService.outputImagePath);
            // The bitmap is loaded on the callback's thread, and only the view changes are posted
            // to the UI thread.
            this.snapShot = BitmapUtils.loadBitmapFromFile(photoFile);
            snapShotImageView.post(new Runnable() {
                @Override
                public void run() {
                    snapShotImageView.setImageBitmap(snapShot);
                    showSnapShot();
                    // A null result from loading still switches the screen to the snapshot state,
                    // with an empty image.
                    if(snapShot != null) {
                        Logger.debug("snapShot width=" + snapShot.getWidth() + ", height=" + snapShot.getHeight());
                    }
                }
            });
            // The pixels are already in the bitmap, so the temp file can be deleted right away.
            deleteTempImage();
        } catch (Exception e) {
            // If loading throws, showSnapShot is never called, so the apply and retake buttons
            // stay hidden.
            Logger.error(e);
        }
    }

    @Override
    public void onFailToTakePicture(Throwable throwable) {
        throwable.printStackTrace();
        // A failed capture still shows the apply and retake buttons, with an empty image, so a
        // retake is possible.
        snapShotImageView.post(new Runnable() {
            @Override
            public void run() {
                snapShotImageView.setImageBitmap(null);
                showSnapShot();
            }
        });
    }


    @Override
    public void onCameraReady() {
        // The preview becomes visible and the countdown starts from the UI thread through post.
        snapShotSurfaceViewContainer.post(new Runnable() {
            @Override
            public void run() {
                snapShotSurfaceViewContainer.setVisibility(View.VISIBLE);
                showRecordCountdownAnimation(true);
            }
        });
    }

    /**
     * This and the remaining listener callbacks have empty bodies. The screen reacts only to
     * camera ready and to picture success or failure.
     */
    @Override
    public void onChangedFaceDistortion(float v) {

    }

    @Override
    public void onFailToDecordingVideo(Throwable throwable) {

    }

    @Override
    public void onChangedFlashSetting(@NonNull CaptureIntents.FlashMode flashMode) {

    }

    @Override
    public void onChangedFaceSticker(@Nullable StickerItem stickerItem) {

    }

    public void onCameraFocus(int x, int y) {

    }

    @Override
    public void onCompleteToDecordingVideo(boolean completion) {

    }

    public void onCameraFaceDetection(Rect[] faces) {

    }

    @Override
    public void onChangedScreenRatio(@NonNull CaptureIntents.AspectRatio2 aspectRatio) {

    }

    public void onChangedFaceMakeup(@Nullable MakeupItem makeupItem) {

    }

    @Override
    public void onChangedScreenFilter(@NonNull EffectItem effectItem, int i, boolean b, boolean b1) {

    }

    @Override
    public void onCameraOpenFailed(@NonNull Throwable throwable) {

    }

    @Override
    public void onChangedCameraRecordState() {

    }

    @Override
    public void onChangedCameraFacing(@NonNull CaptureIntents.CameraFacing2 cameraFacing2) {

    }

    public void onChangedTimerSetting(@NonNull CaptureIntents.RecordLimit recordLimit, boolean b) {

    }

    @Override
    public void onCancelToDecordingVideo() {

    }

    @Override
    public void onCaptureStillFrame(ByteBuffer byteBuffer, Dimensions dimensions) {

    }

    @Override
    public void onCountdownRunning(int i) {

    }

    private String getTempImage() {
        // Because the file name is fixed, each capture overwrites the same file in the activity's
        // external cache directory.
        return new File(getActivity().getExternalCacheDir(), TEMP_IMAGE_FILE).getPath();
    }

    private void deleteTempImage() {
        File file = new File(getActivity().getExternalCacheDir(), TEMP_IMAGE_FILE);
        // The existence check skips the delete when no picture has been written.
        if (file.exists()) {
            file.delete();
        }
    }
}
