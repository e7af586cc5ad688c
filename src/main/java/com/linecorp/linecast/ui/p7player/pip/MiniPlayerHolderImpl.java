/*
 * Drives the floating mini player window. attachRootView inflates the window into a container and
 * binds its views. bindPlayer and bindSubPlayer hook the stored main and second players to their
 * TextureViews, while pause, resume, hide and showMainPlayer change playback and layout afterward.
 * The StorePlayerData passed to bindPlayer is the shared state that later calls read, including
 * the saved position, the retained SurfaceTextures and the navigation arguments. Each video view
 * is sized by updateTextureView, which fits the video to its aspect ratio or, in the split layout,
 * crops it into a fixed cell through a transform matrix. attachRootView must run before binding,
 * because binding needs the inflated views.
 */
package com.linecorp.linecast.ui.p7player.pip;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Outline;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.player.StatusTrackingListener;
import com.linecorp.linecast.ui.PageNavigator;
import com.linecorp.linecast.ui.p7player.PlayerContainerFragment;
import com.linecorp.linecast.util.DisplayUtil;
import com.linecorp.linecast.widget.MiniWindowLayout;
import com.linecorp.live.R;

/**
 * Acting as the window layout's Callback2 lets a dismissal of the window reach onDismissed, which
 * releases the pip player.
 */
public class MiniPlayerHolderImpl implements MiniPlayerHolder, MiniWindowLayout.Callback2 {

    //작은 플레이어 프레임
    @Bind(R.id.miniPlayerFrame)
    protected RelativeLayout miniPlayerFrameLayout;

    //동영상 출력 뷰
    @Bind(R.id.player_texture_view)
    protected TextureView playerVideoTextureView;

    //다른 뷰 출력 레이어
    @Bind(R.id.layerViewGroup)
    protected FrameLayout layerViewGroup;

    //배경 뷰
    @Bind(R.id.backgroundView)
    protected ImageView backgroundView;

    //작은 플레이어를 끄는 버튼
    @Bind(R.id.closeButton)
    protected ImageView closeButton;


    /**
     * The second player's video view appears only in the split layout, and setSubViewsVisible
     * toggles it together with its background, layer, close button and divider.
     */
    @Bind(R.id.sub_player_texture_view)
    protected TextureView subPlayerVideoTextureView;

    @Bind(R.id.subBackgroundView)
    protected ImageView subBackgroundView;


    @Bind(R.id.subLayerViewGroup)
    protected FrameLayout subLayerViewGroup;


    @Bind(R.id.subCloseButton)
    protected ImageView subCloseButton;

    @Bind(R.id.dividerView)
    protected View dividerView;


    /**
     * 작은 플레이어 홀더의 최 상위 레이아웃
     */
    private ViewGroup rootView;

    /**
     * The inflated window is kept so that a later attach can remove it from the container and
     * detachRootView can unregister the layout listener.
     */
    private MiniWindowLayout miniWindowLayout;

    /**
     * The main and sub TextureViews each have their own binder, and each binder's binding flag is
     * set when that view's surface is destroyed.
     */
    private VideoSurfaceBinder mainSurfaceHolder = new VideoSurfaceBinder("MiniPlayerHolderImpl_main");
    private VideoSurfaceBinder subSurfaceHolder = new VideoSurfaceBinder("MiniPlayerHolderImpl_sub");

    // 미니 플레이어의 저장된 데이터
    private StorePlayerData storePlayerData;


    private View.OnLayoutChangeListener layoutChangeListener;

    /**
     * 매트릭스 변형
     */
    private Matrix transformMatrix = new Matrix();


    /**
     * pause() sets this when subSettings already reports the player paused, so the next resume()
     * leaves the player paused; resume() always clears it afterward.
     */
    private boolean pausedByPlayer = false;

    private boolean reservedFlag = false;


    public MiniPlayerHolderImpl() {
        // The listener is created once so that detachRootView removes the same object that
        // attachRootView added.
        layoutChangeListener = this::clampToTopSpace;
    }


    /**
     * Gives the frame rounded corners of a fixed pixel radius once clipToOutline is enabled.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    final class RoundOutlineProvider extends ViewOutlineProvider {
        private Rect visibleRect = new Rect();
        private Rect outlineRect = new Rect();
        private float cornerRadius;

        public RoundOutlineProvider(float cornerRadius) {
            this.cornerRadius = cornerRadius;
        }

        @Override
        public final void getOutline(View view, Outline outline) {
            // The global visible rect covers only the on-screen part of the view, so a frame
            // dragged partly off screen gets an outline the size of what remains visible, anchored
            // at the view's top-left corner.
            view.getGlobalVisibleRect(visibleRect);
            outlineRect.set(
                    0, 0,
                    visibleRect.right - visibleRect.left - 0,
                    visibleRect.bottom - visibleRect.top - 0);
            outline.setRoundRect(outlineRect, cornerRadius);
        }
    }

    /**
     * A null container clears rootView and stops. Otherwise any earlier window is removed from
     * this container before a fresh one is inflated, so repeated calls leave a single window in
     * it.
     */
    @Override
    public final void attachRootView(ViewGroup holder) {
        new StringBuilder("create rootView ").append(holder);
        this.rootView = holder;
        if (this.rootView == null) {
            return;
        }
        final Context context = holder.getContext();
        if (context == null) {
            return;
        }

        if (this.miniWindowLayout != null) {
            holder.removeView(this.miniWindowLayout);
            holder.setTag(null);
        }
        this.miniWindowLayout = (MiniWindowLayout) LayoutInflater
                .from(context)
                .inflate(R.layout.mini_player, this.rootView, false);
        this.miniWindowLayout.setCallback(this);
        this.miniWindowLayout.addOnLayoutChangeListener(this.layoutChangeListener);
        // Binding must follow inflation and come before the outline setup, because
        // miniPlayerFrameLayout stays null until ButterKnife assigns it.
        ButterKnife.bind(this, this.miniWindowLayout);

        // 외곽을 라운드 처리 합니다.
        if (Build.VERSION.SDK_INT >= 21) {
            this.miniPlayerFrameLayout.setOutlineProvider(new RoundOutlineProvider(DisplayUtil.dpToPx(2.0F)));
            this.miniPlayerFrameLayout.setClipToOutline(true);
        }
        this.rootView.addView(this.miniWindowLayout);


    }

    @Override
    public final void bindPlayer(ViewGroup holder, StorePlayerData storePlayerData) {
        // Null data returns before the window is made visible, so the current state is left
        // untouched.
        if (storePlayerData == null) {
            return;
        }

        if (this.miniWindowLayout != null) {
            this.miniWindowLayout.setVisibility(View.VISIBLE);
        }

        // The data is stored before the readiness check, so a not-ready bind still replaces what
        // resume, pause and the click handlers read.
        this.storePlayerData = storePlayerData;

        new StringBuilder("bind rootView ").append(holder);
        new StringBuilder("bind storePlayerData ").append(this.storePlayerData);
        if (!this.storePlayerData.isReady()) {
            return;
        }

        // The texture view is null when attachRootView has not run or after detachRootView has
        // unbound the views.
        if (this.playerVideoTextureView == null) {
            return;
        }

        // Runs once a surface is bound to the main player. It skips playback if the data is gone
        // or subSettings says the player is paused, otherwise it starts play and may seek.
        final Runnable replaceSuccessRunnable = new Runnable() {
            @Override
            public final void run() {
                if (MiniPlayerHolderImpl.this.storePlayerData == null) {
                    return;
                }

                if (MiniPlayerHolderImpl.this.storePlayerData != null &&
                        MiniPlayerHolderImpl.this.storePlayerData.subSettings != null &&
                        MiniPlayerHolderImpl.this.storePlayerData.subSettings.status == StatusTrackingListener.PlayerStatus.PLAYER_STATUS_PAUSED) {
                    return;
                }

                final boolean succeed = VideoSurfaceBinder.play(MiniPlayerHolderImpl.this.storePlayerData.player, MiniPlayerHolderImpl.this.storePlayerData.channelId);
                // This seek restores what pause() saved. pause() sets isLive to true and startTime
                // to the current position, so a stream that is not on air and was saved at 42000
                // resumes from 42000. On-air streams and a startTime of 0 skip the seek.
                if (succeed && !isOnAir2() &&
                        MiniPlayerHolderImpl.this.storePlayerData != null &&
                        MiniPlayerHolderImpl.this.storePlayerData.isLive &&
                        MiniPlayerHolderImpl.this.storePlayerData.startTime > 0) {
                    Logger.log("MiniPlayerHolderImpl", "bind replaceSuccessRunnable seek " + MiniPlayerHolderImpl.this.storePlayerData.startTime);
                    MiniPlayerHolderImpl.this.storePlayerData.player.seekTo(MiniPlayerHolderImpl.this.storePlayerData.startTime);
                }
            }
        };


        this.playerVideoTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public final void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                new StringBuilder("onSurfaceTextureAvailable surface ").append(surface).append(" width ").append(width).append(" height ").append(height);
                // Fires when the view gets a fresh surface and binds it right away with the
                // current main player, or with null once the data has been cleared.
                MiniPlayerHolderImpl.this.mainSurfaceHolder.bindSurfaceNow(MiniPlayerHolderImpl.this.storePlayerData != null ? MiniPlayerHolderImpl.this.storePlayerData.player : null, MiniPlayerHolderImpl.this.playerVideoTextureView, replaceSuccessRunnable);
            }

            @Override
            public final void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                new StringBuilder("onSurfaceTextureSizeChanged surface ").append(surface).append(" width ").append(width).append(" height ").append(height);
            }

            @Override
            public final boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                "onSurfaceTextureDestroyed  surface ".concat(String.valueOf(surface));
                MiniPlayerHolderImpl.this.mainSurfaceHolder.binding = true;
                final StorePlayerData data = MiniPlayerHolderImpl.this.storePlayerData;
                Logger.log("StorePlayerData", "saveNewMiniPlayerBindTexture ".concat(String.valueOf(surface)));
                // 이후 재사용을 위해 SurfaceTexture 를 보관
                if (surface != null) {
                    // The previously retained texture is released first, so the data holds at most
                    // one main texture; the sub listener keeps its texture in oldTexture instead.
                    data.releaseNewTexture();
                    data.newTexture = surface;
                }

                // Returning false tells the TextureView not to release the SurfaceTexture itself,
                // because ownership has passed to the stored data.
                return false;
            }

            @Override
            public final void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });

        // The main view is sized from subSettings here, while bindSubPlayer sizes the sub view
        // from mainSettings.
        int videoWidth = storePlayerData.subSettings.videoWidth;
        int videoHeight = storePlayerData.subSettings.videoHeight;
        float pixelWidthHeightRatio = storePlayerData.subSettings.pixelAspectRatio;

        new StringBuilder("bind player status ").append(storePlayerData.subSettings.status);
        new StringBuilder("bind player isPlaying ").append(this.storePlayerData.player.isPlaying());
        // The layout switches to split mode only when a second player is present.
        updateTextureView(this.playerVideoTextureView, videoWidth, videoHeight, pixelWidthHeightRatio, this.hasSubPlayer());


        // The listener is installed before this call, so a surface that becomes available later
        // still reaches bindSurfaceNow with the same runnable.
        this.mainSurfaceHolder.bindSurface(this.storePlayerData.player, this.playerVideoTextureView, replaceSuccessRunnable);


    }

    @Override
    public final void bindSubPlayer() {
        // A second player is required; without miniPlayer the window stays in its single-player
        // layout.
        if (this.storePlayerData == null ||
                this.storePlayerData.miniPlayer == null) {
            return;
        }

        new StringBuilder("bindSub rootView ").append(this.rootView);
        new StringBuilder("bindSub storePlayerData ").append(this.storePlayerData);
        if (!this.storePlayerData.isReady()) {
            return;
        }

        if (this.subPlayerVideoTextureView == null) {
            return;
        }

        // The sub views are shown and the main close button hidden before both views are resized
        // for the split layout.
        setSubViewsVisible(true);

        // After the sub surface binds, syncSubPlayer decides whether the second player starts.
        final Runnable replaceSuccessRunnable = this::syncSubPlayer;

        this.subPlayerVideoTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public final void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                new StringBuilder("onSurfaceTextureAvailable surface ").append(surface).append(" width ").append(width).append(" height ").append(height);
                MiniPlayerHolderImpl.this.subSurfaceHolder.bindSurfaceNow(MiniPlayerHolderImpl.this.storePlayerData != null ? MiniPlayerHolderImpl.this.storePlayerData.miniPlayer : null, MiniPlayerHolderImpl.this.subPlayerVideoTextureView, replaceSuccessRunnable);
            }

            @Override
            public final void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                new StringBuilder("onSurfaceTextureSizeChanged surface ").append(surface).append(" width ").append(width).append(" height ").append(height);
            }

            @Override
            public final boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                "onSurfaceTextureDestroyed  surface ".concat(String.valueOf(surface));
                // The sub listener mirrors the main one, but the sub binder is flagged and the
                // surface is kept in oldTexture rather than newTexture.
                MiniPlayerHolderImpl.this.subSurfaceHolder.binding = true;
                final StorePlayerData data = MiniPlayerHolderImpl.this.storePlayerData;
                Logger.log("StorePlayerData", "saveNewMiniPlayerBindTexture ".concat(String.valueOf(surface)));
                // 이후 재사용을 위해 SurfaceTexture 를 보관
                if (surface != null) {
                    data.releaseOldTexture();
                    data.oldTexture = surface;
                }

                return false;
            }

            @Override
            public final void onSurfaceTextureUpdated(SurfaceTexture surface) {

            }
        });

        // Missing mainSettings yields 0 by 0, which makes updateTextureView fall back to its fixed
        // default size.
        int videoWidth = this.storePlayerData.mainSettings != null ? this.storePlayerData.mainSettings.videoWidth : 0;
        int videoHeight = this.storePlayerData.mainSettings != null ? this.storePlayerData.mainSettings.videoHeight : 0;
        float pixelWidthHeightRatio = this.storePlayerData.mainSettings != null ? this.storePlayerData.mainSettings.pixelAspectRatio : 1f;

        new StringBuilder("bindSub player status ").append(this.storePlayerData.mainSettings != null ? this.storePlayerData.mainSettings.status : 0);
        new StringBuilder("bindSub player isPlaying ").append(this.storePlayerData.miniPlayer.isPlaying());
        this.updateTextureView(this.subPlayerVideoTextureView, videoWidth, videoHeight, pixelWidthHeightRatio, true);


        this.subSurfaceHolder.bindSurface(this.storePlayerData.miniPlayer, this.subPlayerVideoTextureView, replaceSuccessRunnable);

        // 메인 플레이어 뷰도 분할 표시 크기로 조정
        videoWidth = this.storePlayerData.subSettings != null ? this.storePlayerData.subSettings.videoWidth : 0;
        videoHeight = this.storePlayerData.subSettings != null ? this.storePlayerData.subSettings.videoHeight : 0;
        pixelWidthHeightRatio = this.storePlayerData.subSettings != null ? this.storePlayerData.subSettings.pixelAspectRatio : 1f;

        // The main view is forced into split mode here regardless of hasSubPlayer, so the two
        // views share the window.
        updateTextureView(this.playerVideoTextureView, videoWidth, videoHeight, pixelWidthHeightRatio, true);

    }

    /**
     * The sub counterpart of the main success runnable: it checks mainSettings for a paused state,
     * starts the second player with channelName rather than channelId, and never seeks.
     */
    private void syncSubPlayer() {
        if (this.storePlayerData == null) {
            return;
        }

        if (this.storePlayerData != null &&
                this.storePlayerData.mainSettings != null &&
                this.storePlayerData.mainSettings.status == StatusTrackingListener.PlayerStatus.PLAYER_STATUS_PAUSED) {
            return;
        }

        VideoSurfaceBinder.play(this.storePlayerData.miniPlayer, this.storePlayerData.channelName);
    }

    @Override
    public final void resume() {
        if (this.storePlayerData != null && this.storePlayerData.player != null) {
            new StringBuilder("resume storePlayerData.playPosition ").append(this.storePlayerData.startTime);
            // On-air streams are not restarted here because pause() released them. A player that
            // pause() found already paused is also left paused, for one resume only.
            if (!this.isOnAir2() && !this.pausedByPlayer) {
                this.storePlayerData.player.start();
            }
        }

        this.pausedByPlayer = false;
    }

    @Override
    public final void pause() {
        if (this.storePlayerData == null) {
            return;
        }

        if (this.storePlayerData.player != null) {
            // The position is saved and isLive set so that the success runnable in bindPlayer can
            // seek back after the next bind.
            this.storePlayerData.isLive = true;
            this.storePlayerData.startTime = this.storePlayerData.player.getCurrentPosition();
            new StringBuilder("pause playPosition ").append(this.storePlayerData.startTime);

            if (this.storePlayerData != null &&
                    this.storePlayerData.subSettings != null &&
                    this.storePlayerData.subSettings.status == StatusTrackingListener.PlayerStatus.PLAYER_STATUS_PAUSED) {
                this.pausedByPlayer = true;
            }

            // An on-air stream is released rather than paused, which is also why resume() does not
            // start it again.
            if (this.isOnAir2()) {
                this.storePlayerData.player.release();
            } else {
                this.storePlayerData.player.pause();
            }
        }

        if (this.storePlayerData == null) {
            return;
        }

        // The second player follows the same rule: it is released when the stream is on air and
        // paused otherwise.
        if (this.storePlayerData.miniPlayer != null) {
            if (this.isOnAir2()) {
                this.storePlayerData.miniPlayer.release();
            } else {
                this.storePlayerData.miniPlayer.pause();
            }
        }
    }

    /**
     * INVISIBLE keeps the window laid out and its views bound, and the next bindPlayer makes it
     * VISIBLE again.
     */
    @Override
    public final void hide() {
        if (this.miniWindowLayout != null) {
            this.miniWindowLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Collapses the split layout and resizes the main view to its normal fit from subSettings, the
     * same source bindPlayer uses.
     */
    @Override
    public final void showMainPlayer() {
        this.setSubViewsVisible(false);

        int videoWidth = this.storePlayerData.subSettings.videoWidth;
        int videoHeight = this.storePlayerData.subSettings.videoHeight;
        float pixelWidthHeightRatio = this.storePlayerData.subSettings.pixelAspectRatio;

        this.updateTextureView(this.playerVideoTextureView, videoWidth, videoHeight, pixelWidthHeightRatio, false);
    }

    @Override
    public final void detachRootView() {
        // Unbinding first nulls every bound view, so later calls such as setTranslation and
        // updateVideoSize fall back to their null paths.
        ButterKnife.unbind(this);
        if (this.rootView != null && this.miniWindowLayout != null) {
            this.miniWindowLayout.removeOnLayoutChangeListener(this.layoutChangeListener);
            this.rootView.removeView(this.miniWindowLayout);
            this.rootView.setTag(null);
        }
        this.rootView = null;
        this.miniWindowLayout = null;
    }

    /**
     * Moves only the frame inside the full-size window layout. Without a bound frame this does
     * nothing, and both getters return 0.
     */
    @Override
    public final void setTranslation(float x, float y) {
        if (this.miniPlayerFrameLayout != null) {
            this.miniPlayerFrameLayout.setTranslationX(x);
            this.miniPlayerFrameLayout.setTranslationY(y);
        }
    }

    @Override
    public final float getTranslationX() {
        return this.miniPlayerFrameLayout != null ? this.miniPlayerFrameLayout.getTranslationX() : 0f;
    }

    @Override
    public final float getTranslationY() {
        return this.miniPlayerFrameLayout != null ? this.miniPlayerFrameLayout.getTranslationY() : 0f;
    }

    @Override
    public final ViewGroup getLayerViewGroup() {
        return this.layerViewGroup;
    }

    @Override
    public final ViewGroup getSubLayerViewGroup() {
        return this.subLayerViewGroup;
    }

    @Override
    public final void updateVideoSize(int width, int height, float pixelWidthHeightRatio) {
        new StringBuilder("onVideoSizeChanged width:").append(width).append(" height:").append(height).append(" pixelWidthHeightRatio ").append(pixelWidthHeightRatio);

        // Main size changes keep the split crop while a second player exists.
        this.updateTextureView(this.playerVideoTextureView, width, height, pixelWidthHeightRatio, this.hasSubPlayer());
    }

    @Override
    public final void updateSubVideoSize(int width, int height, float pixelWidthHeightRatio) {
        new StringBuilder("onSubVideoSizeChanged width:").append(width).append(" height:").append(height).append(" pixelWidthHeightRatio ").append(pixelWidthHeightRatio);

        this.updateTextureView(this.subPlayerVideoTextureView, width, height, pixelWidthHeightRatio, this.hasSubPlayer());
    }

    /**
     * Both close buttons and onDismissed end here and release the app-wide pip player. The view
     * argument is not read, which is why onDismissed can pass null.
     */
    @OnClick({R.id.closeButton, R.id.subCloseButton})
    protected void onClickClose(View view) {
        LineCastApp.getInstance().getPipPlayer().release();
    }

    @OnClick(R.id.miniPlayerFrame)
    protected void onClickTextureView(View view) {
        // Clearing the listener stops further taps from navigating again; only a new
        // attachRootView binds a listener once more.
        miniPlayerFrameLayout.setOnClickListener(null);
        // The view's context must be a FragmentActivity, or this cast throws.
        final FragmentActivity activity = (FragmentActivity) view.getContext();
        PlayerContainerFragment.PlayArguments args = storePlayerData.containerState;
        // The stored arguments object itself is changed, so the flag stays set in containerState
        // after navigation.
        args.fromPip = true;
        PageNavigator.navigateToPlayer(activity, args);
    }


    @Override
    public final void onDismissed() {
        // Posting to the main looper runs the release on the UI thread after the dismiss callback
        // has returned.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public final void run() {
                onClickClose(null);
            }
        });
    }

    /**
     * 라이브 여부
     */
    protected final boolean isOnAir2() {
        // Missing data, play info or stream all count as not on air.
        if (this.storePlayerData == null ||
                this.storePlayerData.playInfo == null ||
                this.storePlayerData.playInfo.getStream() == null) {
            return false;
        }

        return this.storePlayerData.playInfo.getStream().isOnAir();
    }

    /**
     * TextureView 크기 조정
     *
     * @param view                    대상 뷰
     * @param videoWidth              비디오 넓이
     * @param videoHeight             비디오 높이
     * @param pixelWidthHeightRatio   픽셀 비율
     * @param coordinatesPositionMode true 면 고정 크기에 화면 채우기(잘림) 모드, false 일반 표시
     */
    private void updateTextureView(TextureView view, int videoWidth, int videoHeight, float pixelWidthHeightRatio, boolean coordinatesPositionMode) {
        new StringBuilder("updateTextureView videoWidth:").append(videoWidth).append(" videoHeight:").append(videoHeight).append(" pixelWidthHeightRatio ").append(pixelWidthHeightRatio);
        if (view == null) {
            return;
        }

        // An invalid size of zero or less falls back to fixed sizes: 81 by 108 dp in split mode,
        // otherwise 87 by 155 dp, both given as width by height.
        if (videoHeight <= 0 || videoWidth <= 0) {
            // 잘못된 비디오 너비 및 높이
            // 기본 사이즈로 맞춤

            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            if (layoutParams == null) {
                return;
            }

            if (coordinatesPositionMode) {
                layoutParams.height = DisplayUtil.dpToPx(108.0F);
                layoutParams.width = DisplayUtil.dpToPx(81.0F);
            } else {
                layoutParams.height = DisplayUtil.dpToPx(155.0F);
                layoutParams.width = DisplayUtil.dpToPx(87.0F);
            }
            view.setLayoutParams(layoutParams);

            return;
        }

        // viewRatio is the displayed width over height; for example, 1280 by 720 with a pixel
        // ratio of 1 gives about 1.778.
        final float viewRatio = pixelWidthHeightRatio * videoWidth / (float) videoHeight;

        // TextureView 크기 조정
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams != null) {


            // Portrait video gets a height of 155 dp and other video 87 dp, with the width
            // following the ratio. For 1280 by 720 the width is 87 times 1.778, about 154.7 dp,
            // truncated to whole pixels.
            if (videoHeight > videoWidth) {
                layoutParams.height = DisplayUtil.dpToPx(155.0F);
            } else {
                layoutParams.height = DisplayUtil.dpToPx(87.0F);
            }
            layoutParams.width = (int) (layoutParams.height * viewRatio);

            // Split mode discards the fitted size for a fixed 81 by 108 dp cell, and the matrix
            // below crops the video into that cell.
            if (coordinatesPositionMode) {
                // 고정 세로 크기
                layoutParams.height = DisplayUtil.dpToPx(108.0F);
                layoutParams.width = DisplayUtil.dpToPx(81.0F);
            }

            view.setLayoutParams(layoutParams);

            if (coordinatesPositionMode) {
                // The cell ratio is about 0.75, and a video wider than that is cropped at the
                // sides. At 1.778, newWidth is about 192 dp, scaleX about 2.37 and moveX about
                // 55.5 dp.
                final float viewScaleRatio = 1f * layoutParams.width / layoutParams.height;

                float scaleX = 1.0f, scaleY = 1.0f;
                int moveX = 0;
                // 화면에 가득채우는 용도 ( 잘림 처리)
                if (viewRatio > viewScaleRatio) {
                    //좌우 잘림
                    final int newWidth = (int) (layoutParams.height * viewRatio);
                    scaleX = 1f * newWidth / layoutParams.width;
                    moveX = (newWidth - layoutParams.width) / 2;
                } else {
                    // 하단부 자름
                    // 新的高度
                    float newHeight = (int) (layoutParams.width / viewRatio);
                    scaleY = 1f * newHeight / layoutParams.height;
                }

                this.transformMatrix.reset();
                this.transformMatrix.setScale(scaleX, scaleY);
                // The matrix scales from the left edge, so shifting left by moveX centres the
                // widened picture: 55.5 dp of overflow is cut on each side.
                this.transformMatrix.postTranslate(-moveX, 0);
                view.setTransform(transformMatrix);
            } else {
                // 854 길이의 영상은 해당 방향으로 약간 늘려 표시
                if (videoWidth == 854) {
                    this.transformMatrix.reset();
                    this.transformMatrix.setScale(1.014151F, 1f);

                    view.setTransform(transformMatrix);
                } else if (videoHeight == 854) {
                    this.transformMatrix.reset();
                    this.transformMatrix.setScale(1f, 1.014151F);

                    view.setTransform(transformMatrix);
                } else {
                    // Resetting to identity removes any crop transform left from split mode.
                    this.transformMatrix.reset();

                    view.setTransform(transformMatrix);
                }
            }
        }
    }

    private void setSubViewsVisible(boolean visible) {

        // GONE removes the sub views from layout entirely, rather than leaving blank space.
        this.subBackgroundView.setVisibility(visible ? View.VISIBLE : View.GONE);
        this.subCloseButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        this.subPlayerVideoTextureView.setVisibility(visible ? View.VISIBLE : View.GONE);
        this.subLayerViewGroup.setVisibility(visible ? View.VISIBLE : View.GONE);
        this.dividerView.setVisibility(visible ? View.VISIBLE : View.GONE);

        // The main close button shows only when the sub views are hidden, so exactly one close
        // button is visible at a time.
        this.closeButton.setVisibility(!visible ? View.VISIBLE : View.GONE);
    }

    private boolean hasSubPlayer() {
        return this.storePlayerData != null && this.storePlayerData.miniPlayer != null;
    }

    private void clampToTopSpace(View v, int l, int t, int r, int b, int oldL, int oldT, int oldR, int oldB) {
        // Runs only when the bounds actually change, so a plain relayout leaves the frame where it
        // is.
        if (l != oldL || t != oldT || r != oldR || b != oldB) {
            if (miniPlayerFrameLayout == null || miniWindowLayout == null) {
                return;
            }
            final float frameY = this.miniPlayerFrameLayout.getY();
            final float topSpace = this.miniWindowLayout.getTopSpace();
            // getY includes the translation. If the frame's y is 20 and topSpace is 64, the
            // translation grows by 44, putting the frame's top at 64.
            if (frameY < topSpace) {
                this.miniPlayerFrameLayout.setTranslationY(miniPlayerFrameLayout.getTranslationY() + topSpace - frameY);
            }
        }
    }
}
