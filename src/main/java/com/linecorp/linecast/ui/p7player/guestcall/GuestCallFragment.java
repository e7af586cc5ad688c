/*
 * Runs a guest call inside a player fragment: the viewer's own camera, with filters, stickers and
 * voice effects, is encoded and sent to the recorder URL from the server, while the streams of up
 * to two other participants are received into two on-screen slots. onCreateView builds the live
 * service from the serialized play info. The camera-ready callback onRelease then fills the slots,
 * plays a countdown and starts the outgoing stream in a paused state. Later refreshes all go
 * through updateCollabo, which defers itself until the camera is ready and otherwise calls
 * resumeProcess to refetch the guest-stream info and reconcile the slots. Service callbacks post
 * their view work to mainHandler, and closing always goes back through the parent PlayerFragment.
 */
package com.linecorp.linecast.ui.p7player.guestcall;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.callback.ApiCallback3;
import com.linecorp.linecast.apiclient.error.ApiError;
import com.linecorp.linecast.apiclient.p7model.GuestStreamInvitingUserView;
import com.linecorp.linecast.apiclient.p7model.GuestStreamPlayInfoView;
import com.linecorp.linecast.apiclient.p7model.PlayInfoView;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.StreamingQuality;
import com.linecorp.linecast.apiclient.p7model.StreamingUrlInfo;
import com.linecorp.linecast.apiclient.p7model.SubStreamPlayerView;
import com.linecorp.linecast.apiclient.p7model.SubStreamRecorderView;
import com.linecorp.linecast.apiclient.p7model.UserView;
import com.linecorp.linecast.apiclient.p7model.enums.StreamStatus;
import com.linecorp.linecast.apiservice.GuestStreamService;
import com.linecorp.linecast.config2.GlobalConfigManager;
import com.linecorp.linecast.log.AppLogger;
import com.linecorp.linecast.network.obs.DefaultImageSize;
import com.linecorp.linecast.p7creator.BroadCastingFilterStickerFragment;
import com.linecorp.linecast.p7creator.common.StreamQuality;
import com.linecorp.linecast.p7creator.filtersticker.FilterType;
import com.linecorp.linecast.p7creator.ui.TouchableWrapperView;
import com.linecorp.linecast.p7creator.ui.animation.RecordingCountAnimation;
import com.linecorp.linecast.util.FragmentUtils;
import com.linecorp.linecast.prototype.VoiceEffectListFragment;
import com.linecorp.linecast.ui.BaseFragment;
import com.linecorp.linecast.ui.common.DialogHelper;
import com.linecorp.linecast.ui.p7player.PlayerFragment;
import com.linecorp.linecast.ui.p7player.event.UserPopupEvent;
import com.linecorp.linecast.util.MediaPathUtils;
import com.linecorp.linecast.util.image.ImageLoader;
import com.linecorp.linecast.widget.FrameAnimationView;
import com.linecorp.linecast.yuki.EffectCallbacks;
import com.linecorp.linecast.yuki.FaceTriggerDispatcher;
import com.linecorp.linecast.yuki.debugging.debug.DebugStatusInfoView2;
import com.linecorp.live.R;
import com.linecorp.andromeda.render.view.RenderTextureView;
import com.linecorp.yuki.andromeda.video.filter.FilterScene;
import com.linecorp.yuki.camera.android.CameraState;
import com.linecorp.yuki.camera.android.CameraType;
import com.linecorp.yuki.camera.effect.android.CommonCameraEffectService;
import com.linecorp.yuki.camera.effect.android.media.CaptureIntents;
import com.linecorp.yuki.camera.effect.android.model.EffectItem;
import com.linecorp.yuki.camera.effect.android.model.EffectConfig;
import com.linecorp.yuki.camera.effect.android.model.EffectOptions;
import com.linecorp.yuki.camera.effect.android.model.StickerItem;
import com.linecorp.yuki.camera.effect.android.preview.ContentVideoFilter;
import com.linecorp.yuki.content.android.ContentService;
import com.linecorp.yuki.effect.android.YukiEffectService;
import com.linecorp.yuki.effect.android.common.FrameSize;
import com.linecorp.yuki.content.android.sticker.YukiFaceTriggerType;
import com.linecorp.yuki.content.android.sticker.YukiSticker;
import com.linecorp.yuki.content.android.util.DeviceInfo;
import com.linecorp.yuki.live.android.YukiLiveConstants;
import com.linecorp.yuki.live.android.YukiLiveCore;
import com.linecorp.yuki.live.android.YukiLiveService;
import com.linecorp.yuki.live.android.YukiLiveServiceFactory;
import com.linecorp.yuki.live.android.model.BroadcastInfo;
import com.linecorp.yuki.live.android.model.BroadcastResolution;
import com.linecorp.yuki.live.android.model.ChannelParam;
import com.linecorp.yuki.live.android.model.DebugParam;
import com.linecorp.yuki.live.android.model.EncoderPreset;
import com.linecorp.yuki.live.android.model.LiveParam;
import com.linecorp.yuki.sensetime.model.SkipFramePolicy;

import java.nio.ByteBuffer;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements the listeners for effect switching, effect UI, debug text, camera effect events, live
 * events and collaboration events. It registers itself with the live and camera effect services in
 * onCreateView and unregisters in onDestroyView.
 */
public class GuestCallFragment extends BaseFragment
        implements BroadCastingFilterStickerFragment.FilterStickerListener,
        EffectCallbacks.EffectUiListener,
        DebugStatusInfoView2.DebugInfoProvider,
        YukiLiveCore.YukiLiveEventListener, YukiLiveService.YukiLiveCollaboEventListener {
    private static final String TAG = "GuestCallFragment";
    /**
     * Compared against the buffer duration reported by the service in scheduleBufferCheck. For
     * example, 3200 shows the parent's status notification and 2999 hides it.
     */
    private static final int BUFFER_THRESHOLD = 3 * 1000;

    @Bind(R.id.guestcall_root)
    FrameLayout guestCallRoot;

    @Bind(R.id.guestcall_slot_1)
    FrameLayout guestCallSlot1;

    @Bind(R.id.guestcall_slot_2)
    FrameLayout guestCallSlot2;

    @Bind(R.id.guestcall_cover_image_view)
    ImageView guestCallCoverImageView;

    @Bind(R.id.guestcall_profile_image_view)
    ImageView guestCallProfileImageView;

    @Bind(R.id.face_detect_view)
    public View faceDetectView;

    @Bind(R.id.mouth_open_view)
    public View mouthOpenView;

    @Bind(R.id.countdown_view)
    View countdownView;

    @Bind(R.id.coountdown_image)
    FrameAnimationView countdownImageView;

    @Bind(R.id.guestcall_surfaceview_container)
    FrameLayout guestCallSurfaceViewContainer;

    @Bind(R.id.guestcall_imageview_container)
    public FrameLayout guestCallImageViewContainer;

    @Bind(R.id.guestcall_debuginfoview)
    DebugStatusInfoView2 guestCallDebugInfoView;

    @Bind(R.id.scale_panel)
    TouchableWrapperView scalePanel;

    /**
     * Main-looper handler. Service callbacks use it for every view change, and
     * onCollaboStatusChanged removes a queued bufferReadyRunnable from it, so both buffer
     * runnables must be posted only here.
     */
    final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Bundle keys for the two Serializable arguments written by showGuestCall and read back in
     * onCreateView.
     */
    private static final String ARG_PLAY_INFO = "arg.playInfo";
    private static final String ARG_RECIEVE_URLS = "arg.recieveUrls";

    /**
     * Created in onCreateView and set back to null in onDestroyView right after release.
     */
    public YukiLiveService yukiLiveService;
    public CommonCameraEffectService cameraEffectService;

    public PlayInfoView playInfoView;
    private GuestStreamPlayInfoView guestStreamPlayInfo;

    /**
     * Pool over the two slot containers. Index 0 holds the host streamer and index 1 any other
     * participant; a controller with channelId below 0 has no receiving channel attached.
     */
    private CollaboViewController.ControllerPool slotControllers;

    public BroadCastingFilterStickerFragment filterStickerFragment;

    private String filterName;
    private String stickerName;
    public boolean stickerChanged;

    public Bitmap coverBitmap;
    private Bitmap frameBitmap;
    /**
     * cameraReady is set by onRelease and cleared by onPause. initialized makes the first-time
     * setup in onRelease run once per fragment. paused makes updateCollabo return without doing
     * anything.
     */
    private boolean cameraReady = false;
    private boolean initialized = false;
    boolean busy = false;

    private boolean paused = false;

    /**
     * Holds at most one deferred updateCollabo call, created while the camera is not ready and run
     * or posted by onRelease, which then clears it.
     */
    private Runnable pendingUpdate;

    /**
     * Keeps a single scaled frame bitmap for the slot views. It is decoded and rescaled only when
     * none exists, it was recycled, or the requested size differs. For example, a 720x1280 request
     * after a 1080x1920 one recycles the old bitmap and builds a new one, while a repeated
     * 720x1280 request returns the cached one.
     */
    private CollaboViewController.BitmapProvider frameProvider = new CollaboViewController.BitmapProvider() {
        @Override
        public final Bitmap createBitmap(int width, int height) {
            if (frameBitmap == null || frameBitmap.isRecycled() || width != frameBitmap.getWidth() || height != frameBitmap.getHeight()) {
                if (frameBitmap != null) {
                    frameBitmap.recycle();
                }
                // Only the scaled copy is kept in frameBitmap, so the decoded source is recycled
                // straight after scaling.
                Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.img_guest_call_frame);
                frameBitmap = Bitmap.createScaledBitmap(b, width, height, false);
                b.recycle();
            }
            return frameBitmap;
        }
    };

    /**
     * Wraps this fragment as the effect UI listener. It is assigned to
     * the camera effect listener of cameraEffectService in onCreateView and cleared in onDestroyView.
     */
    EffectCallbacks yukiEventHandler = new EffectCallbacks(this);

    /**
     * Keeps at most one guest call under the parent by closing any existing one through
     * closeGuestCall before adding a new instance under the same tag that findGuestCall looks up.
     * commitAllowingStateLoss lets the add go through even after the parent's state was saved.
     */
    public static void showGuestCall(Fragment parent, PlayInfoView playInfo, GuestStreamPlayInfoView recieveUrls) {
        GuestCallFragment prevGuestCall = findGuestCall(parent);
        if (prevGuestCall != null) {
            AppLogger.debug(TAG, "close previous fragment");
            prevGuestCall.closeGuestCall();
        }

        Bundle args = new Bundle();
        GuestCallFragment fragment = new GuestCallFragment();
        args.putSerializable(ARG_PLAY_INFO, playInfo);
        args.putSerializable(ARG_RECIEVE_URLS, recieveUrls);
        fragment.setArguments(args);
        parent.getChildFragmentManager().beginTransaction()
                .add(R.id.guestcall_container, fragment, "GuestCallFragment")
                .commitAllowingStateLoss();

        // Tracks the screen, then a play event with the play URL, the current user id and the
        // stream id.
        LineCastApp.getEventTracker().logPage("Guest Recorder");
        LineCastApp.getEventTracker().logScreenView("Guest Recorder",playInfo.getPlayUrl(), LineCastApp.getSession().getUserId(), playInfo.getStream().getStreamId(), null, null, null, null);
    }

    /**
     * Returns null when the parent is no longer alive by CastingFragmentUtil's check, or when no
     * fragment with the tag exists.
     */
    public static GuestCallFragment findGuestCall(Fragment parent) {
        if (!FragmentUtils.isAlive(parent)) {
            return null;
        }

        return (GuestCallFragment) parent.getChildFragmentManager()
                .findFragmentByTag("GuestCallFragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_guest_call, container, false);
        // Views must be bound before anything below reads the @Bind fields, such as the surface
        // container handed to initialize.
        ButterKnife.bind(this, root);

        // Both arguments must have been put in the bundle by showGuestCall; guestStreamPlayInfo is
        // dereferenced a few lines below without a null check.
        playInfoView = (PlayInfoView) getArguments().getSerializable(ARG_PLAY_INFO);
        guestStreamPlayInfo = (GuestStreamPlayInfoView) getArguments().getSerializable(ARG_RECIEVE_URLS);

        AppLogger.trace("initYuki");
        // The factory is prepared with the activity before the service is created, and the service
        // is initialized later with the same activity.
        YukiLiveServiceFactory.prepare(getActivity());
        yukiLiveService = YukiLiveServiceFactory.createLiveSerivce();
        // The main stream uses the MIDDLE preset. The outgoing guest stream has its own COLLABO
        // preset, which the server's quality may replace further down.
        final EncoderPreset encodePreset = StreamQuality.MIDDLE.createPreset();
        LiveParam liveParam = new LiveParam();
        liveParam.setEncoderPreset(encodePreset);
        // Camera parameters for the live service. The thumbnail URI points at a newly created
        // media file path, and the other values are passed through as they are.
        EffectOptions itemInfo = new EffectOptions();
        itemInfo.setUri(Uri.parse(MediaPathUtils.createMediaFilePath()));
        itemInfo.enabled = true;
        itemInfo.label = "android.media.action.IMAGE_AND_VIDEO_CAPTURE";
        itemInfo.mode = 1;
        itemInfo.startTimeUs = -1;
        itemInfo.endTimeUs = -1;
        liveParam.setCameraParam(itemInfo);

        // Effect settings for the camera pipeline: live service type, the preview filter list,
        // host app and real server zone, the country from GlobalConfigManager, and every third
        // frame skipped by the policy.
        EffectConfig effectSettings = new EffectConfig();
        effectSettings.serviceType = YukiEffectService.ServiceType.Live;
        effectSettings.name = "line_live_de";
        effectSettings.released = true;
        effectSettings.quality = 3;
        effectSettings.priority = 1;
        effectSettings.stickerConfig.stickers = FilterType.toEffectList();
        effectSettings.serviceConfig.zone = ContentService.LIVE_DE;
        effectSettings.serviceConfig.serverZone = ContentService.ServerZone.kServerZoneReal;
        effectSettings.serviceConfig.baseUrl = GlobalConfigManager.getInstance().getCountry2();
        effectSettings.serviceConfig.path = "";
        effectSettings.filterConfig.path = "makeup";
        effectSettings.skipPolicy = SkipFramePolicy.ONE_THIRD;
        liveParam.setEffectParam(effectSettings);

        // Default preset for the outgoing guest stream. It is also read by getDebugInfo, so it
        // must stay in step with whatever preset is finally applied.
        collaboEncoderPreset = StreamQuality.COLLABO.createPreset();
        liveParam.setCollaboEncoderPreset(collaboEncoderPreset);

        // Receiving is capped at two channels, matching the two slots. The timeout is 4 seconds,
        // with one connect attempt and one recovery attempt.
        ChannelParam channelParam = new ChannelParam();
        channelParam.setReceivingChannelMax(2);
        channelParam.setDefaultTimeoutSec(4);
        channelParam.setRecoveryTryCnt(1);
        channelParam.setConnectTryCnt(1);
        liveParam.setChannelParam(channelParam);

        liveParam.setAdaptiveBitrateEnabled(true);

        // Camera output is rendered into the surface container. Both event listeners are set right
        // after initialize, and the main preset is applied again afterwards.
        ContentVideoFilter filterScene = new ContentVideoFilter(ContentService.LIVE_DE);
        filterScene.released = true;
        ArrayList<FilterScene> filterScenes = new ArrayList<>();
        filterScenes.add(filterScene);
        RenderTextureView renderTextureView = new RenderTextureView(getActivity());
        renderTextureView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        guestCallSurfaceViewContainer.removeAllViews();
        guestCallSurfaceViewContainer.addView(renderTextureView);
        yukiLiveService.initialize(getActivity(), liveParam, filterScenes, renderTextureView);
        yukiLiveService.setLiveEventListener(this);
        yukiLiveService.setCollaboEventListener(this);
        yukiLiveService.updateEncoderPreset(encodePreset);

        yukiLiveService.setVoiceEffectType(VoiceEffectListFragment.NONE_SELECT_EFFECT);

        cameraEffectService = (CommonCameraEffectService) yukiLiveService.getCameraEffectService();
        cameraEffectService.setFaceTriggerListener(new FaceTriggerDispatcher(yukiEventHandler));
        cameraEffectService.setCameraEffectListener(yukiEventHandler);
        cameraEffectService.screenRatio = CaptureIntents.AspectRatio2.RATIO_16x9;

        // A quality from the server's recorder info overrides the collabo preset and the camera
        // fps. Adaptive bitrate control follows that quality's abp value when it carries one,
        // and a missing minimum bitrate becomes 0.
        SubStreamRecorderView recorderView = guestStreamPlayInfo.getRecorder();
        StreamingUrlInfo recorderInfo;
        StreamingQuality remoteQuality = null;

        if (recorderView != null && (recorderInfo = recorderView.getRecorderInfo()) != null) {
            remoteQuality = recorderInfo.getQuality();
        }
        if (remoteQuality != null) {
            AppLogger.debug(TAG, "using server encode preset:" + remoteQuality);
            collaboEncoderPreset = remoteQuality.convert();
            yukiLiveService.updateCollaboEncoderPreset(collaboEncoderPreset);
            cameraEffectService.setFps(collaboEncoderPreset.getVideoFps());
            if (remoteQuality.getAbp() != null) {
                Integer minBitrate = remoteQuality.getAbpMinVideoBitrate();
                if (minBitrate == null) {
                    minBitrate = 0;
                }

                yukiLiveService.enableAdaptiveBitrateControl(remoteQuality.getAbp(), minBitrate);
            }
        }

        // Built after binding, because it needs the root and both slot containers.
        slotControllers = new CollaboViewController.ControllerPool(root, new ViewGroup[]{guestCallSlot1, guestCallSlot2});

        // Looked up by tag, not created here. It serves sticker changes, voice effect
        // reapplication and back handling.
        filterStickerFragment =
                (BroadCastingFilterStickerFragment) getChildFragmentManager().findFragmentByTag("filter_sticker_fragment");

        // The recorder streamer's profile image always goes into the small view. The cover shows a
        // placeholder resource when the URL is empty and a transformed copy of the image
        // otherwise.
        if (recorderView != null) {
            String profileImage = recorderView.getStreamer().getProfileImageUrl();
            DefaultImageSize.ProfileM.load(guestCallProfileImageView, profileImage, true);
            if (TextUtils.isEmpty(profileImage)) {
                ImageLoader.loadResourceId(DefaultImageSize.ProfileL.placeholderResId, new jp.mibenex.GlideImageTarget(getContext()), guestCallCoverImageView);
            } else {
                DefaultImageSize.ProfileM.loadTransformed(guestCallCoverImageView, profileImage, DiskCacheStrategy.SOURCE);
            }
        }

        // A pinch zooms the visible container. A pinch whose span changes mostly horizontally
        // switches between the camera surface container and the image container instead.
        // currentView is 0 for the surface container and 1 for the image container.
        ScaleGestureDetector scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.OnScaleGestureListener() {
            private int currentView = 0;

            @Override
            public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
                float scale = scaleGestureDetector.getScaleFactor();
                // The axis with the larger absolute span change decides. For example, an x change
                // of 30 and a y change of 10 count as horizontal, so no zoom is applied on that
                // event.
                float x = Math.abs(scaleGestureDetector.getCurrentSpanX() - scaleGestureDetector.getPreviousSpanX());
                float y = Math.abs(scaleGestureDetector.getCurrentSpanY() - scaleGestureDetector.getPreviousSpanY());
                boolean swipeHorizontal = false;
                if (x > y) {
                    swipeHorizontal = true;
                }

                Pair<Float, Float> focus = new Pair<>(
                        scaleGestureDetector.getFocusX(),
                        scaleGestureDetector.getFocusY()
                );

                View view = guestCallSurfaceViewContainer;
                if (currentView != 0) {
                    view = guestCallImageViewContainer;
                }
                if (swipeHorizontal) {
                    // A shrinking horizontal span selects the image container and a growing one
                    // selects the surface container. Returning false when that container is
                    // already shown makes ScaleGestureDetector keep accumulating movement instead
                    // of treating the event as handled.
                    if (scaleGestureDetector.getCurrentSpanX() - scaleGestureDetector.getPreviousSpanX() <= 0) {//left
                        if (currentView != 1) {
                            currentView = 1;
                            view = guestCallImageViewContainer;
                            updateCameraView(view, focus);
                            return true;
                        } else {
                            return false;
                        }
                    } else {//right
                        if (currentView != 0) {
                            currentView = 0;
                            view = guestCallSurfaceViewContainer;
                            updateCameraView(view, focus);
                            return true;
                        } else {
                            return false;
                        }
                    }
                }

                // Scale is clamped to the range 1 to 4, and dropping below 1 also moves the view
                // back to the origin. For example, scale 3.5 times a factor of 1.2 gives 4.2,
                // which is stored as 4.
                view.setScaleX(view.getScaleX() * scale);
                view.setScaleY(view.getScaleY() * scale);
                if (view.getScaleX() < 1.0f || view.getScaleY() < 1.0f) {
                    view.setScaleX(1.0f);
                    view.setScaleY(1.0f);
                    view.setX(0);
                    view.setY(0);
                } else if (view.getScaleX() > 4.0f || view.getScaleY() > 4.0f) {
                    view.setScaleX(4.0f);
                    view.setScaleY(4.0f);
                }

                // The offset is clamped to a quarter of the scaled size on each side. For example,
                // width 1000 at scale 2 bounds x to plus or minus 500, so an x of 600 becomes 500.
                float refX = view.getX();
                float refY = view.getY();

                if (refX < -view.getWidth() * view.getScaleX() * 0.25f) {
                    refX = -view.getWidth() * view.getScaleX() * 0.25f;
                }
                if (refY < -view.getHeight() * view.getScaleY() * 0.25f) {
                    refY = -view.getHeight() * view.getScaleY() * 0.25f;
                }
                if (refX > view.getWidth() * view.getScaleX() * 0.25f) {
                    refX = view.getWidth() * view.getScaleX() * 0.25f;
                }
                if (refY > view.getHeight() * view.getScaleY() * 0.25f) {
                    refY = view.getHeight() * view.getScaleY() * 0.25f;
                }
                view.setX(refX);
                view.setY(refY);

                return true;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {

            }

            // Fades in and shows the chosen container, and fades out the other one and sets it to
            // GONE. The two containers are therefore never visible at the same time after a
            // switch.
            public void updateCameraView(View view, Pair focus) {
                View restore = guestCallSurfaceViewContainer;
                View hide = guestCallImageViewContainer;
                if (view == guestCallImageViewContainer) {
                    restore = guestCallImageViewContainer;
                    hide = guestCallSurfaceViewContainer;
                }

                restore.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.guestcall_fade_in_camera));
                restore.setVisibility(View.VISIBLE);
                hide.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.guestcall_fade_out_camera));
                hide.setVisibility(View.GONE);
            }
        });
        // Every touch dispatched to the panel is fed to the scale detector before the panel's
        // normal dispatch.
        scalePanel.setDispatchTouchListener(new TouchableWrapperView.TouchListener() {
            @Override
            public void onTouch(MotionEvent event) {
                scaleDetector.onTouchEvent(event);
            }
        });

        ((PlayerFragment) getParentFragment()).setClickGuardVisible(false);

        return root;
    }

    /**
     * Taps are ignored while busy is set; otherwise the parent decides what the close button does.
     */
    @OnClick(R.id.guestcall_close_button)
    void onClickGuestCall() {
        if (busy) {
            return;
        }

        ((PlayerFragment) getParentFragment()).showStopGuestDialog();
    }

    @Override
    public void onDestroyView() {
        // The slot controllers are destroyed first. Both listeners and the effect handler are then
        // cleared before release, and the service references are nulled afterwards.
        slotControllers.destroy();

        AppLogger.trace("releaseYuki");
        yukiLiveService.setLiveEventListener(null);
        cameraEffectService.setFaceTriggerListener(null);
        cameraEffectService.setCameraEffectListener(null);
        yukiLiveService.setCollaboEventListener(null);
        yukiLiveService.release();

        yukiLiveService = null;
        cameraEffectService = null;

        ((PlayerFragment) getParentFragment()).setClickGuardVisible(true);

        // Unbinding nulls the bound views, which is why the countdown runnable in onRelease checks
        // countdownView for null.
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        AppLogger.debug(TAG, "onPause()");

        // Clearing cameraReady means the next updateCollabo after resume is deferred until
        // onRelease reports the camera again. Only slots with an attached channel are detached and
        // reset, and the outgoing stream is stopped before the service is paused.
        paused = true;
        cameraReady = false;
        CollaboViewController.ControllerPool ctls = slotControllers;
        for (int i = 0; i < ctls.controllers.length; ++i) {
            if (ctls.controllers[i].channelId >= 0) {
                ctls.controllers[i].detachChannel();
                ctls.controllers[i].reset();
            }
        }
        yukiLiveService.stopCollaboBroadcasting();
        yukiLiveService.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        AppLogger.debug(TAG, "onResume()");

        // If the camera is not ready yet, updateCollabo only queues pendingUpdate, and onRelease
        // runs it later.
        paused = false;
        yukiLiveService.resume();
        updateCollabo();
    }

    /**
     * Stops a second resumeProcess request from starting while one is in flight. It is cleared on
     * a successful reconcile and on a network error.
     */
    private boolean resuming = false;
    /**
     * At most one network error dialog is shown at a time, shared by resumeProcess and
     * onCollaboClosed; its dismiss listener sets this back to null.
     */
    Dialog errorDialog = null;

    /**
     * Both runnables are posted and may run after the fragment is gone, so each checks isAlive
     * first. This one shows the parent's status notification, and the next one hides it.
     */
    final Runnable bufferReadyRunnable = new Runnable() {
        @Override
        public void run() {
            if (!FragmentUtils.isAlive(GuestCallFragment.this)) {
                return;
            }

            ((PlayerFragment) getParentFragment()).broadcastStatusFragment.showMessage();
        }
    };

    final Runnable fallbackBufferRunnable = new Runnable() {
        @Override
        public void run() {
            if (!FragmentUtils.isAlive(GuestCallFragment.this)) {
                return;
            }

            ((PlayerFragment) getParentFragment()).broadcastStatusFragment.hideMessage();
        }
    };

    /**
     * Does nothing unless the fragment is alive, the camera is ready and no other refresh is
     * running. It refetches the guest-stream info, restarts sending if needed, then either
     * reconciles the slots or ends the call.
     */
    final void resumeProcess() {
        if (!FragmentUtils.isAlive(this)) {
            return;
        }

        if (!cameraReady) {
            return;
        }

        if (resuming) {
            return;
        }

        resuming = true;
        AppLogger.debug(TAG, "resumeProcess");
        if (playInfoView != null) {
            GuestStreamService.fetchPlayInfo(playInfoView.getStream().getStreamId(), new ApiCallback3<ResultContainer<GuestStreamPlayInfoView>>(this) {
                @Override
                public final void onSuccess(ResultContainer<GuestStreamPlayInfoView> input) {
                    GuestStreamPlayInfoView info = input.getResult();
                    guestStreamPlayInfo = info;
                    // Sending restarts only when the outgoing stream is not on air and the
                    // recorder has a non-empty RTMP URL.
                    if (yukiLiveService == null || !yukiLiveService.isCollaboOnAir()) {
                        SubStreamRecorderView recorderView = guestStreamPlayInfo.getRecorder();
                        if (recorderView != null) {
                            StreamingUrlInfo recorderInfo = recorderView.getRecorderInfo();
                            if (recorderInfo != null) {
                                String rtmpUrl = recorderInfo.getRtmpUrl();
                                if (!TextUtils.isEmpty(rtmpUrl)) {
                                    BroadcastInfo broadcastInfo = new BroadcastInfo();
                                    broadcastInfo.setUrl(rtmpUrl);
                                    yukiLiveService.startCollaboBroadcasting(broadcastInfo);
                                    AppLogger.debug(TAG, "startSending:" + rtmpUrl);
                                }
                            }
                        }
                    }

                    // The call stays when the server still lists this user as recorder, or when
                    // the user is not in the inviting list. Thanks to short-circuiting,
                    // showInvitation and its side effect on the parent run only when there is no
                    // recorder; if it returns true, the call is closed.
                    if (info.getRecorder() != null || !showInvitation()) {
                        updateSlots();
                        resuming = false;
                    } else {
                        closeGuestCall();
                    }

                }

                @Override
                public final boolean onApiError(ApiError error) {
                    closeGuestCall();
                    return true;
                }

                @Override
                public final void onNetworkError(Throwable e) {
                    resuming = false;
                    if (errorDialog == null) {
                        AppLogger.debug(TAG, "resumeProcessWithAsking");
                        yukiLiveService.stopCollaboBroadcasting();
                        errorDialog = DialogHelper.showConfirmDialog(getContext(), getString(R.string.recording_error_network_lessthan5min),
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        yukiLiveService.resume();
                                        updateCollabo();
                                    }
                                },
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        closeGuestCall();
                                    }
                                });

                        errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                errorDialog = null;
                            }
                        });
                    }
                }

                @Override
                public final boolean onFailure() {
                    closeGuestCall();
                    return true;
                }
            });
        }
    }

    /**
     * The error dialog is dismissed first so it does not outlive the call. Ending the call itself
     * is left to the parent's closeGuestCall.
     */
    private void closeGuestCall() {
        if (errorDialog != null) {
            errorDialog.dismiss();
        }

        ((PlayerFragment) getParentFragment()).closeGuestCall(true);
    }

    /**
     * Looks for the current user's id among the viewers in the inviting list. On a match it asks
     * the parent to show the invitation with that entry's time info and returns true. A null list
     * or no match returns false.
     */
    private boolean showInvitation() {
        GuestStreamInvitingUserView currentInvitingView = null;
        ArrayList<GuestStreamInvitingUserView> inviting = guestStreamPlayInfo.getInvitingList();

        if (inviting != null) {
            final String uid = LineCastApp.getSession().getUserId();

            for (GuestStreamInvitingUserView userInvitingView : inviting) {
                if (uid.equals(userInvitingView.getViewer().getId())) {
                    currentInvitingView = userInvitingView;
                    break;
                }
            }

            if (currentInvitingView != null) {
                ((PlayerFragment) getParentFragment()).showAcceptGuestCall(false, currentInvitingView.getTimeInfo());
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Reconciles the slots with the server's player list. Users shown now but missing from the
     * list are stopped at the end. For example, if host H and guest G are listed and slot 1 showed
     * user X, X's channel is stopped and G takes slot 1.
     */
    private void updateSlots() {
        ArrayList<SubStreamPlayerView> playerList = guestStreamPlayInfo.getPlayerList();

        CollaboViewController.ControllerPool ctls = slotControllers;

        final ArrayList<String> currentUids = new ArrayList<>();
        for (int i = 0; i < ctls.controllers.length; ++i) {
            if (ctls.controllers[i].user != null) {
                currentUids.add(ctls.controllers[i].user.getId());
            }
        }

        if (playerList != null) {
            for (final SubStreamPlayerView playerView : playerList) {

                // Removes one occurrence of the player's id; ids not currently shown are ignored.
                // Whatever is left after the loop belongs to players the server no longer lists.
                currentUids.remove(playerView.getStreamer().getId());

                String playUrl = "";
                if (!TextUtils.isEmpty(playerView.getRealTimePlayUrl())) {
                    playUrl = playerView.getRealTimePlayUrl();
                }

                // A player whose id matches the host streamer of playInfoView goes to slot 0, and
                // any other player goes to slot 1.
                final int slotId = playInfoView.getStream().getStreamer().getId().equals(playerView.getStreamer().getId()) ? 0 : 1;

                final CollaboViewController ctl = slotControllers.acquire(slotId);
                final String url = playUrl;

                // The controller is locked while its channel state changes. An empty play URL only
                // shows the streamer without starting any channel.
                synchronized (ctl) {
                    if (TextUtils.isEmpty(url)) {
                        AppLogger.debug(TAG, "showLoading(" + slotId + "):" + url);
                        ctl.show(playerView.getStreamer(), slotId == 0, false);
                    } else {
                        AppLogger.debug(TAG, "updateRecieving(" + slotId + ", " + ctl.channelId + ", " + playerView.getStatus() + "):" + url);
                        // An on-air player gets a new receiving channel only if its slot has none
                        // yet, so a repeated refresh does not open a second channel. The channel
                        // id returned by the service is handed to attach together with the frame
                        // provider.
                        if (playerView.getStatus() == StreamStatus.ON_AIR) {
                            if (ctl.channelId < 0) {
                                final BroadcastInfo info = new BroadcastInfo();
                                info.setUrl(url);
                                final int channel = yukiLiveService.startChannelReceiving(info);
                                ctl.show(playerView.getStreamer(), slotId == 0, false);
                                ctl.attach(yukiLiveService, channel, frameProvider, playerView.getStreamer());
                                AppLogger.debug(TAG, "startChannelReceiving(" + slotId + ", " + ctl.channelId + ", " + playerView.getStatus() + "):" + url);
                            }
                        } else {
                            // For a player that is not on air, any existing channel is stopped and
                            // released, and the streamer is shown without a stream. The selected
                            // voice effect is reapplied unless it is noEffect.
                            if (ctl.channelId >= 0) {
                                yukiLiveService.stopChannelReceiving(ctl.channelId);
                                slotControllers.release(ctl);
                            }
                            ctl.show(playerView.getStreamer(), slotId == 0, false);
                            if (!filterStickerFragment.lastVoiceType.equals(VoiceEffectListFragment.NONE_SELECT_EFFECT)) {
                                filterStickerFragment.reapplyVoiceEffect();
                            }
                        }
                    }
                }
            }
        }

        if (currentUids.size() > 0) {
            for (String uid : currentUids) {
                stopSlotByUserId(uid);
            }
        }
        updateProfileImages();
    }

    /**
     * Fills the parent's three guest profile images: 0 is the host, 1 is this user's own profile
     * and 2 is the other participant. With fewer than two players the third is hidden. Otherwise
     * it takes the first player whose slot id is not 0, and an empty URL is loaded if none
     * matches. A null list leaves the third image unchanged.
     */
    private void updateProfileImages() {
        ImageView host = ((PlayerFragment) getParentFragment()).getGuestProfileImage(0);
        ImageView recorder = ((PlayerFragment) getParentFragment()).getGuestProfileImage(1);
        ImageView normal = ((PlayerFragment) getParentFragment()).getGuestProfileImage(2);

        DefaultImageSize.ProfileS.load(host, playInfoView.getStream().getStreamer().getProfileImageUrl(), true);
        DefaultImageSize.ProfileS.load(recorder, LineCastApp.getSession().getProfileImageUrl(), true);

        String normalUrl = "";
        ArrayList<SubStreamPlayerView> playerList = guestStreamPlayInfo.getPlayerList();
        if (playerList != null) {
            if (playerList.size() < 2) {
                normal.setVisibility(View.GONE);
            } else {
                for (SubStreamPlayerView playerView : playerList) {
                    if (playerView.getSlotId() != 0) {
                        normalUrl = playerView.getStreamer().getProfileImageUrl();
                        break;
                    }
                }
                DefaultImageSize.ProfileS.load(normal, normalUrl, true);
                normal.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Posts rather than runs the buffer runnables, so callers on any thread only touch the
     * parent's views on the main looper.
     */
    private void scheduleBufferCheck(int duration) {
        if (duration >= BUFFER_THRESHOLD) {
            mainHandler.post(bufferReadyRunnable);
        } else {
            mainHandler.post(fallbackBufferRunnable);
        }
    }

    /**
     * Broadcast and collabo buffer callbacks share the same threshold check.
     */
    @Override
    public void onBroadcastBufferDurationChanged(int duration) {
        AppLogger.debug("yuki_log", "onBroadcastBufferDurationChanged " + duration);
        scheduleBufferCheck(duration);
    }

    /**
     * A null sticker hides both face-trigger hints and applies the empty sticker, reporting the
     * label "No Sticker" and item 0. Otherwise the sticker's index and name are reported.
     * stickerName keeps the sticker id, or "No Sticker".
     */
    @Override
    public final void onStickerSelected(@Nullable StickerItem stickerInfo) {
        String id = "Sticker_Select";
        String label = "No Sticker";
        Long item = 0L;
        if (stickerInfo == null) {
            faceDetectView.setVisibility(View.INVISIBLE);
            mouthOpenView.setVisibility(View.INVISIBLE);
            filterStickerFragment.onChangedFaceSticker(new StickerItem(YukiSticker.getEmptySticker(), false, false));
        } else {
            filterStickerFragment.onChangedFaceSticker(stickerInfo);
            item = (long) filterStickerFragment.getSelectedStickerIdx(stickerInfo);
            label = stickerInfo.sticker.getName();
        }
        stickerName = String.valueOf(stickerInfo == null ? "No Sticker" : stickerInfo.stickerId);
        EventBus.getDefault().post(new UserPopupEvent(id, label, item == null ? null : item.toString()));
    }

    /**
     * Serves as the camera-ready signal, as its log text says. Only the first call after creation
     * or after each pause gets past the cameraReady check.
     */
    @Override
    public final void onRelease() {
        AppLogger.debug(TAG, "onCameraReady");
        if (cameraReady) {
            return;
        } else {
            cameraReady = true;
        }

        // First-time setup: the slots are filled at once. Then, on the main looper, the countdown
        // plays, the outgoing stream is started and immediately paused, the parent enters
        // guest-call mode and any queued update runs.
        if (!initialized) {
            initialized = true;
            updateSlots();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The view may have been unbound before this posted runnable runs, so the
                    // countdown is skipped when countdownView is null.
                    if (countdownView != null) {
                        countdownView.setVisibility(View.VISIBLE);
                        countdownImageView.setVisibility(View.VISIBLE);
                        countdownImageView.play(new RecordingCountAnimation());
                        countdownImageView.setAnimationListener(new FrameAnimationView.AnimationListener() {

                            public void onAnimationEnd() {
                                // The parent's click guard, shown in onCreateView, is hidden
                                // when the countdown finishes.
                                if (countdownView != null) {
                                    ((PlayerFragment) getParentFragment()).setClickGuardVisible(true);
                                    countdownView.setVisibility(View.GONE);
                                    countdownImageView.stop();
                                }
                            }
                        });
                    }

                    if (yukiLiveService == null) {
                        return;
                    }

                    // Uses the same start condition as resumeProcess: not already on air and a
                    // non-empty recorder RTMP URL.
                    if (!yukiLiveService.isCollaboOnAir()) {
                        SubStreamRecorderView recorderView = guestStreamPlayInfo.getRecorder();
                        if (recorderView != null) {
                            StreamingUrlInfo recorderInfo = recorderView.getRecorderInfo();
                            if (recorderInfo != null) {
                                String rtmpUrl = recorderInfo.getRtmpUrl();
                                if (!TextUtils.isEmpty(rtmpUrl)) {
                                    BroadcastInfo broadcastInfo = new BroadcastInfo();
                                    broadcastInfo.setUrl(rtmpUrl);
                                    yukiLiveService.startCollaboBroadcasting(broadcastInfo);
                                    AppLogger.debug(TAG, "startSending:" + rtmpUrl);
                                }
                            }
                        }
                    }
                    yukiLiveService.pauseCollaboBroadcasting();
                    ((PlayerFragment) getParentFragment()).setGuestCallMode(true);

                    // This code already runs on the main looper, so the queued update runs
                    // directly here. After later camera-ready signals it is posted instead.
                    if (pendingUpdate != null) {
                        pendingUpdate.run();
                        pendingUpdate = null;
                    }
                }
            });
        } else {
            // No countdown plays again, so its end cannot hide the guard that a recreated view's
            // onCreateView showed; it is hidden here.
            ((PlayerFragment) getParentFragment()).setClickGuardVisible(true);
            if (pendingUpdate != null) {
                mainHandler.post(pendingUpdate);
                pendingUpdate = null;
            }
        }
    }

    @Override
    public final void onEffectListItemUpdated(@NonNull EffectItem item) {
        // noop
    }

    @Override
    public final void onCameraTypeChanged(@NonNull CameraType cameraType) {
        // noop
    }

    @Override
    public final void onCameraStateChanged(@NonNull CameraState cameraState) {
        // noop
    }

    @Override
    public final void onAspectRatioChanged(@NonNull CaptureIntents.AspectRatio2 aspectRatio) {
        // noop
    }

    @Override
    public final void onCameraError(Throwable e) {
        // noop
    }

    @Override
    public final void onFrameAvailable(ByteBuffer buffer, FrameSize frameSize) {
        // noop
    }

    @Override
    public final void onCameraStarted() {
        // noop
    }

    @Override
    public final void onCameraStopped() {
        // noop
    }

    /**
     * Any detected face hides both hints. With no face, the trigger type picks the hint: for
     * example, faceCount 0 with MouthOpen shows only the mouth-open view, and EyeBlink or
     * FaceDetect shows only the face view.
     */
    @Override
    public final void onFaceTriggerChanged(final int faceCount, YukiFaceTriggerType triggerType) {
        if (!FragmentUtils.isAlive(this)) {
            return;
        }

        if (faceCount > 0) {
            faceDetectView.setVisibility(View.INVISIBLE);
            mouthOpenView.setVisibility(View.INVISIBLE);
            return;
        }
        switch (triggerType) {
            case Unknown:
                faceDetectView.setVisibility(View.INVISIBLE);
                mouthOpenView.setVisibility(View.INVISIBLE);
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
            default:
                break;
        }
    }

    @Override
    public void onChangeLowEncoderPreset() {
        // noop
    }

    @Override
    public void onBroadcastError(int status) {
        // noop
    }

    @Override
    public void onBroadcastSessionStatusChanged(int status) {
        // noop
    }

    @Override
    public void onBroadcastClosed(int reason) {
        // noop
    }

    @Override
    public void onBroadcastEncoderError() {
        // noop
    }

    @Override
    public void onChannelStarted(int channelId) {
        AppLogger.debug(TAG, "onChannelStarted:" + channelId);
    }

    @Override
    public void onChannelStopFinished(int channelId, boolean status) {
        // noop
    }

    /**
     * Receiving is stopped for the closed channel. On the main looper the owning controller's slot
     * index is found, the controller is released, and its last user is shown again as a
     * placeholder. updateCollabo then refetches the server state to reconnect if possible.
     */
    @Override
    public void onChannelClosed(final int channelId, int reason) {
        AppLogger.debug(TAG, "onChannelClosed:" + channelId + " reason:" + YukiLiveConstants.CloseReason.convert(reason));
        yukiLiveService.stopChannelReceiving(channelId);
        final CollaboViewController ctl = slotControllers.findByChannelId(channelId);
        if (ctl != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    final UserView user = ctl.user;
                    CollaboViewController.ControllerPool ctls = slotControllers;
                    // Stays -1 if the controller is not in the array, in which case the user is
                    // shown as a non-host.
                    int slotId = -1;
                    for (int i = 0; i < ctls.controllers.length; ++i) {
                        if (ctls.controllers[i] == ctl) {
                            slotId = i;
                            break;
                        }
                    }
                    slotControllers.release(ctl);
                    if (user != null) {
                        ctl.show(user, slotId == 0, false);
                    }
                    updateCollabo();
                }
            });
        }
    }

    @Override
    public void onChannelCauseError(int channelId, int errorCode) {
        AppLogger.debug(TAG, "onChannelCauseError:" + channelId + " errorCode:" + YukiLiveConstants.ErrorCode.convert(errorCode));
    }

    /**
     * The converted status is stored on the controller only so that getDebugInfo can print it per
     * slot.
     */
    @Override
    public void onChannelStatusChanged(int channelId, int status) {
        final String sessionStatus = YukiLiveConstants.SessionStatus.convert(status);
        AppLogger.debug(TAG, "onChannelStatusChanged:" + channelId + " status:" + sessionStatus);
        final CollaboViewController ctl = slotControllers.findByChannelId(channelId);
        if (ctl != null) {
            ctl.sessionStatus = sessionStatus;
        }
    }

    @Override
    public void onChannelPlayEvent(final int channelId, int event) {
        AppLogger.debug(TAG, "onChannelPlayEvent:" + channelId + " status:" + YukiLiveConstants.ChannelPlayEvent.convert(event));
        final CollaboViewController ctl = slotControllers.findByChannelId(channelId);

        // Event 0 clears the channel image and the loading and VIP overlays on the main looper.
        // Event 2 triggers a full refresh, and event 100 stops receiving on that channel. Other
        // codes are only logged.
        switch (event) {
            case 0:
                if (ctl != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            yukiLiveService.clearChannelImage(channelId);
                            ctl.hideLoading();
                            ctl.updateVipImage(null);
                        }
                    });
                }
                break;
            case 2:
                updateCollabo();
                break;
            case 100:
                yukiLiveService.stopChannelReceiving(channelId);
                break;

        }
    }

    @Override
    public void onCollaboBufferDurationChanged(int duration) {
        AppLogger.debug("yuki_log", "onCollaboBufferDurationChanged " + duration);
        scheduleBufferCheck(duration);
    }

    /**
     * The status text feeds getDebugInfo. Statuses 3 and 6 cancel a queued show of the buffer
     * notice and hide its bubble instead.
     */
    @Override
    public void onCollaboStatusChanged(int status) {
        sessionStatus = YukiLiveConstants.SessionStatus.convert(status);
        AppLogger.debug(TAG, "onCollaboStatusChanged:" + sessionStatus);

        if (status == 3 || status == 6) {
            mainHandler.removeCallbacks(bufferReadyRunnable);
            mainHandler.post(fallbackBufferRunnable);
        }
    }

    /**
     * Reason 0 is only logged. Any other reason hides the buffer bubble and, unless a dialog is
     * already open, stops sending and offers the same retry-or-close choice as a network error in
     * resumeProcess.
     */
    @Override
    public void onCollaboClosed(int reason) {
        AppLogger.debug(TAG, "onCollaboStatusChanged:" + YukiLiveConstants.CloseReason.convert(reason));
        if (reason != 0) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    fallbackBufferRunnable.run();
                    if (errorDialog == null) {
                        AppLogger.debug(TAG, "resumeProcessWithAsking");
                        yukiLiveService.stopCollaboBroadcasting();
                        errorDialog = DialogHelper.showConfirmDialog(getContext(), getString(R.string.recording_error_network_lessthan5min),
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        yukiLiveService.resume();
                                        updateCollabo();
                                    }
                                },
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        closeGuestCall();
                                    }
                                });

                        errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                errorDialog = null;
                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    public void onCollaboCauseError(int errorCode) {
        AppLogger.debug(TAG, "onCollaboCauseError:" + YukiLiveConstants.ErrorCode.convert(errorCode));
    }

    /**
     * The target height is width times 16 divided by 9. A taller image is cropped around its
     * vertical center and the original is recycled, so callers must use only the returned bitmap.
     * For example, 900x2000 gives a target of 1600, a top offset of 200 and a 900x1600 result,
     * while 900x1500 is returned unchanged.
     */
    public static Bitmap cropToAspect16x9(Bitmap originalImage) {
        int heightAspectSize = (int) (originalImage.getWidth() * 16 / 9.0);
        if (heightAspectSize < originalImage.getHeight()) {
            AppLogger.info(TAG, "coverBitmap crop: o:" + originalImage.getHeight() + " c:" + heightAspectSize);
            Bitmap crop = Bitmap.createBitmap(originalImage, 0, (originalImage.getHeight() - heightAspectSize) / 2,
                    originalImage.getWidth(), heightAspectSize);
            originalImage.recycle();
            return crop;
        }
        return originalImage;
    }

    //////////////////////////////////////////////////////////
    // BroadCastingFilterStickerFragment.FilterStickerListener

    @Override
    public final void onFilterTabSelected() {
        // Records the click with the launch tracker, then sends a UserPopupEvent with no label or
        // item.
        sendRecorderEvent("filter_button");
        String id = "Filter_Click";
        String label = null;
        Long item = null;
        EventBus.getDefault().post(new UserPopupEvent(id, label, item == null ? null : item.toString()));
    }

    @Override
    public final void onStickerTabSelected() {
        // Same pattern as showFilterTab, with the sticker button action and the Sticker_Click id.
        sendRecorderEvent("sticker_button");
        String id = "Sticker_Click";
        String label = null;
        Long item = null;
        EventBus.getDefault().post(new UserPopupEvent(id, label, item == null ? null : item.toString()));
    }

    @Override
    public final void onFilterSelected(FilterType filter) {
        // The filter's ordinal is reported as the item and its label is kept in filterName.
        // stickerChanged is cleared on every filter selection.
        filterName = filter.label;
        String id = "Filter_Select";
        Long item = (long) filter.ordinal();
        EventBus.getDefault().post(new UserPopupEvent(id, filterName, item.toString()));
        stickerChanged = false;
    }

    @Override
    public final void onVoiceEffectSelected(String effect) {
        String id = "Voice_Select";
        // The noEffect value is reported with the readable label "No effect"; any other effect
        // name is reported as it is.
        String labelTxt = effect.equals(VoiceEffectListFragment.NONE_SELECT_EFFECT) ? "No effect" : effect;
        Long none = null;
        EventBus.getDefault().post(new UserPopupEvent(id, labelTxt, none == null ? null : none.toString()));
    }

    @Override
    public final void onVoiceTabSelected() {
        // Unlike the filter and sticker tabs, no tracker click is recorded here, only the
        // UserPopupEvent.
        String id = "Voice_Click";
        String label = null;
        Long nul = null;
        EventBus.getDefault().post(new UserPopupEvent(id, label, nul == null ? null : nul.toString()));
    }

    /**
     * When the filter/sticker panel handles the back press, the player's function buttons are
     * shown again and true is returned. Otherwise false lets the caller carry on with its own back
     * handling.
     */
    public final boolean handleBackPress() {
        if (filterStickerFragment.processOnBack()) {
            setPlayerVisibility(true);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Delegates to the parent, which owns the function buttons.
     */
    public final void setPlayerVisibility(boolean visible) {
        ((PlayerFragment) getParentFragment()).setFunctionButtonsVisible(visible);
    }

    @Override
    public final String getDebugInfo() {
        // Builds a multi-line status text: device status, sending URL, collabo preset, adaptive
        // bitrate state, session status and transfer rate, then a block for each slot that has a
        // channel. Any exception stops the building, and the text gathered up to that point is
        // returned.
        StringBuilder sb = new StringBuilder();
        try {
            sb.append("deviceStatus:" + DeviceInfo.getDeviceStatus() + "\n");
            sb.append("sendingUrl:" + guestStreamPlayInfo.getRecorder().getRecorderInfo().getRtmpUrl() + "\n");
            EncoderPreset preset = collaboEncoderPreset;
            // The output resolution code of the preset is shown as the broadcast resolution it
            // stands for.
            String presetText = "R:" + BroadcastResolution.find(preset.getOutputResolution()) + ", fps="
                    + preset.getVideoFps() + ", vb=" + preset.getVideoBitrate() + ", ab=" + preset.getAudioBitrate() + ", keyf="
                    + preset.getKeyFrameInterval();
            sb.append("encoderPreset:" + presetText + "\n");
            sb.append("abp:" + yukiLiveService.isAdaptiveBitrateControlEnabled() + "\n");
            sb.append("sessionStatus:" + sessionStatus + "\n");
            sb.append("transferRate:" + debugParam.getCollaboTransferRate() + "\n");
            for (int i = 0; i < slotControllers.controllers.length; ++i) {
                CollaboViewController ctl = slotControllers.controllers[i];
                YukiLiveService service = yukiLiveService;
                String info;
                if (ctl.channelId < 0) {
                    info = null;
                } else {
                    StringBuilder slotInfo = new StringBuilder();
                    slotInfo.append("================================================\n");
                    slotInfo.append("channel:" + ctl.channelId + "\n");
                    slotInfo.append("slot:" + i + "\n");
                    if (ctl.user != null) {
                        slotInfo.append("user:" + ctl.user.getName() + "\n");
                    }
                    info = slotInfo.append("sessionStatus:" + ctl.sessionStatus + "\n")
                            .append("transferRate:" + service.getChannelTransferRate(ctl.channelId) + "Kbps").toString();
                }
                if (info != null) {
                    sb.append(info);
                }
            }
        } catch (Exception e) {

        }
        return sb.toString();
    }

    /**
     * Single entry point for a refresh. While paused the call is dropped. While the camera is not
     * ready, repeated calls collapse into one pendingUpdate, which onRelease runs later. Otherwise
     * resumeProcess does the work.
     */
    public final void updateCollabo() {
        AppLogger.debug(TAG, "updateCollabo paused:" + paused + " cameraReady:" + cameraReady);
        if (paused) {
            return;
        }

        if (!cameraReady) {
            if (pendingUpdate == null) {
                pendingUpdate = new Runnable() {
                    @Override
                    public void run() {
                        updateCollabo();
                    }
                };
            }
            return;
        }

        resumeProcess();
    }

    /**
     * Nothing happens when no controller shows that user. Otherwise its channel is stopped and the
     * controller goes back to the pool.
     */
    public final void stopSlotByUserId(String userId) {
        final CollaboViewController ctl = slotControllers.findByUserId(userId);
        if (ctl != null) {
            yukiLiveService.stopChannelReceiving(ctl.channelId);
            slotControllers.release(ctl);
        }
    }

    DebugParam debugParam;
    /**
     * Starts as the COLLABO preset from onCreateView and is replaced by the server quality when
     * one is given.
     */
    private EncoderPreset collaboEncoderPreset;
    /**
     * Starts as the converted form of status 0, is updated by onCollaboStatusChanged and is read
     * only by getDebugInfo.
     */
    private String sessionStatus = YukiLiveConstants.SessionStatus.convert(0);

    /**
     * Records a click on the "Guest Recorder" screen with the current user id, the stream id of
     * playInfoView and the given action name.
     */
    private void sendRecorderEvent(String action) {
        String streamId = playInfoView.getStream().getStreamId();
        String uid = LineCastApp.getSession().getUserId();

        LineCastApp.getEventTracker().logStreamerEvent("Guest Recorder", uid, streamId, action, null, null);
    }

    /**
     * Radio mode shows the image container (cover and profile image) that stands in for the
     * camera; leaving it hides the container again.
     */
    public final void setRadioModeViews(boolean radioMode) {
        guestCallImageViewContainer.setVisibility(radioMode ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * The player's chat is (re)connected: the guest call fetches its play info again and brings
     * its slots up to date, as when it resumes.
     */
    public final void onChatReady() {
        resumeProcess();
    }
}
