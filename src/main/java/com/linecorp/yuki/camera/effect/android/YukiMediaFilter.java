/*
 * A GL filter that runs each camera frame through a native effect service for stickers, filters,
 * makeup, skin smoothing, blur and AR tracking. Setters store the choice in fields and queue
 * service calls through queueEvent. onInit creates the service from the settings copied in the
 * constructor and replays the stored choices into it. onDraw feeds SLAM and face data to the
 * service, picks a render mode, and draws the effect output or falls back to the base draw.
 * onRelease frees the service. Native callbacks return through EffectCallbackListener and go on to
 * the UI and sound listeners.
 */
package com.linecorp.yuki.camera.effect.android;

import android.content.Context;
import android.graphics.Rect;
import android.opengl.GLES20;

import androidx.annotation.Nullable;

import com.linecorp.opengl.GlResource;
import com.linecorp.opengl.RenderTarget;
import com.linecorp.opengl.Texture;
import com.linecorp.opengl.filter.GlFilter;
import com.linecorp.opengl.frame.FrameInfo;
import com.linecorp.opengl.program.TextureProgram;
import com.linecorp.yuki.camera.effect.android.model.EffectListItem;
import com.linecorp.yuki.camera.effect.android.model.EffectSettings;
import com.linecorp.yuki.camera.effect.android.render.RenderState;
import com.linecorp.yuki.effect.android.YukiEffectNativeService;
import com.linecorp.yuki.effect.android.YukiEffectService;
import com.linecorp.yuki.effect.android.YukiLog2;
import com.linecorp.yuki.effect.android.YukiSceneType;
import com.linecorp.yuki.effect.android.YukiServiceFactory;
import com.linecorp.yuki.effect.android.filter.FilterConfig;
import com.linecorp.yuki.effect.android.filter.YukiFilterService;
import com.linecorp.yuki.effect.android.makeup.YukiMakeup;
import com.linecorp.yuki.effect.android.sticker.SoundItem;
import com.linecorp.yuki.effect.android.sticker.YukiFaceTriggerType;
import com.linecorp.yuki.effect.android.sticker.YukiSticker;
import com.linecorp.yuki.effect.android.sticker.YukiTriggerTypeForTooltip;
import com.linecorp.yuki.sensetime.STFaceTracker;
import com.linecorp.yuki.sensetime.SenseTimeSlam;
import com.sensetime.slam.SLAMData;

import java.util.ArrayList;
import java.util.Collection;

public final class YukiMediaFilter extends GlFilter {
    YukiSticker sticker;
    YukiMakeup makeup;
    private final Context appContext;
    private final ArrayList<EffectListItem> effectFilters;
    FilterConfig filter;
    YukiEffectService effectService;
    STFaceTracker faceTracker;
    /**
     * Guards faceRect and faceData, which updateFaceData writes and onDraw consumes. onInit,
     * onDraw and onRelease lock on this instead, so this separate lock lets face data arrive
     * without waiting for a draw to finish.
     */
    private Object faceDataLock = new Object();
    private byte[] faceData;
    private Rect faceRect;
    private RenderState renderState;
    private int renderTarget;
    private boolean drawFlag;
    private boolean flippedMix;
    private YukiEffectService.ServiceType serviceType;
    private String sceneName;
    private YukiFilterService filterService;
    private String tag;
    private boolean slamStarted;
    float skinSmoothIntensity;
    /**
     * True while the user's filter still has to be sent again after the next sticker-filter
     * callback. setFilter and sticker removal set it; setting a sticker clears it.
     */
    boolean filterPending;
    float stickerIntensity;
    /**
     * Set when the service reports a sticker filter applied. It is reset by setFilter, by sticker
     * removal and by the sticker-without-filter callback.
     */
    boolean stickerFilterApplied;
    float blurIntensity;
    float makeupIntensity;
    private boolean skinSmoothEnabled;
    SoundAndSceneListener effectListener;
    UiCallback uiListener;
    private StateCallback stateProvider;
    String currentEffectPath;
    private RenderMarker renderHook;
    private GlResource slamResult;
    private GlResource slamResultPrev;

    /**
     * Only copies scene settings out of cameraSettings. No service or GL work happens until
     * onInit.
     */
    public YukiMediaFilter(Context context, EffectSettings cameraSettings, @Nullable RenderState renderState) {
        boolean enableSkinSmooth = true;
        this.renderTarget = -1;
        this.tag = "";
        this.skinSmoothEnabled = true;
        this.currentEffectPath = null;
        this.slamResult = null;
        this.slamResultPrev = null;
        this.appContext = context.getApplicationContext();
        this.effectFilters = cameraSettings.listInfo.items;
        this.serviceType = cameraSettings.serviceType;
        this.sceneName = cameraSettings.label;
        this.renderTarget = cameraSettings.extraInfo.renderTarget;
        this.drawFlag = cameraSettings.drawFlag;
        this.flippedMix = cameraSettings.flippedMix;
        this.tag = cameraSettings.tag;
        // Skin smoothing stays on only when bit 0 is set in both values. For example,
        // modelOverride 3 with priority 1 gives 3&1&1 = 1, so it is on; priority 2 gives 0, so it
        // is off.
        if((cameraSettings.modelOverride & cameraSettings.priority & 1) == 0) {
            enableSkinSmooth = false;
        }

        this.skinSmoothEnabled = enableSkinSmooth;
        this.renderState = renderState;
    }

    /**
     * Creates and tags the native service, attaches the callback listener and builds the scene. It
     * then pushes in any sticker, makeup, skin smoothing and blur stored before init, so choices
     * made earlier are not lost.
     */
    @Override
    public final synchronized void onInit(RenderTarget target, boolean flag) {
        super.onInit(target, flag);
        this.effectService = YukiServiceFactory.createEffectSerivce(this.serviceType);
        YukiEffectService service = this.effectService;
        String sceneTag = this.tag;
        YukiEffectNativeService.setTag(service.nativeId, sceneTag);

        this.effectService.setCallbackListener(new EffectCallbackListener());
        YukiSceneType sceneType = YukiSceneType.kEffectScene;
        // Live and LiveDE get a multi-effect scene; every other service type keeps the single
        // effect scene.
        switch(this.serviceType) {
            case Live:
            case LiveDE: {
                sceneType = YukiSceneType.kMultiEffectScene;
                break;
            }
            default: {
                break;
            }
        }

        this.effectService.createScene(this.sceneName, sceneType, true);
        this.effectService.enableFlippedMix(this.flippedMix);
        this.effectService.enableSkinSmooth(this.skinSmoothEnabled);
        // Only list items that carry a filter are handed over. With a null or empty list the
        // filter service is never fetched, and filterService stays null.
        if(this.effectFilters != null && this.effectFilters.size() > 0) {
            this.filterService = this.effectService.getFilterService();
            ArrayList<FilterConfig> filters = new ArrayList<>(this.effectFilters.size());
            for(EffectListItem item : this.effectFilters) {
                if(item.filter != null) {
                    filters.add(item.filter);
                }
            }

            this.filterService.setFilterList(filters);
        }

        // Replays the stored sticker. When it is null, this still restores the stored filter and
        // skin smoothing through applySticker.
        this.applySticker(this.sticker);
        if(this.makeup != null) {
            // Makeup and its intensity are queued only when makeup is set. The intensity runnable
            // reads makeupIntensity when it runs, so the latest value wins.
            final YukiMakeup selectedMakeup = this.makeup;

            this.queueEvent(new Runnable() {
                @Override
                public final void run() {
                    YukiMediaFilter.this.effectService.setMakeup(selectedMakeup);
                    if(selectedMakeup == null) {
                        YukiMediaFilter.this.effectService.setMakeup(YukiMediaFilter.this.makeup);
                    }
                }
            });

            final YukiMakeup.ElementType elementType = null;

            this.queueEvent(new Runnable() {
                @Override
                public final void run() {
                    if(elementType != null) {
                        YukiMediaFilter.this.effectService.setMakeupIntensity(elementType, YukiMediaFilter.this.makeupIntensity);
                    }
                    else {
                        YukiMediaFilter.this.effectService.setMakeupIntensity(null, YukiMediaFilter.this.makeupIntensity);
                    }
                }
            });
        }

        this.setSkinSmoothIntensity(this.skinSmoothIntensity);
        // A stored blur of 0 calls clearBlur; any other value is passed as is. Skin smoothing just
        // above follows the same rule.
        this.queueEvent(new Runnable() {
            @Override
            public final void run() {
                if(YukiMediaFilter.this.effectService != null) {
                    if(YukiMediaFilter.this.blurIntensity == 0f) {
                        YukiMediaFilter.this.effectService.clearBlur();
                        return;
                    }

                    YukiMediaFilter.this.effectService.setBlur(YukiMediaFilter.this.blurIntensity);
                }
            }
        });

        if(this.effectListener != null) {
            SoundAndSceneListener listener = this.effectListener;
            int[] maxTextureSize = new int[1];
            // 3379 = GL_MAX_TEXTURE_SIZE
            GLES20.glGetIntegerv(3379, maxTextureSize, 0);
            listener.onSoundSessionStart();
        }
    }

    @Override
    public final void onAttach(RenderTarget target, Texture texture) {
        super.onAttach(target, texture);
    }

    @Override
    public final void onDetach(RenderTarget target, Texture texture) {
        super.onDetach(target, texture);
    }

    @Override
    public final void onTargetChanged(RenderTarget target) {
        super.onTargetChanged(target);
    }

    /**
     * Stores the user's filter and marks it pending, so a later sticker-filter callback sends it
     * again. Always returns true.
     */
    public final boolean setFilter(FilterConfig filterItem) {
        this.filter = filterItem;
        this.stickerFilterApplied = false;
        this.filterPending = true;
        return this.applyFilter(filterItem);
    }

    /**
     * Queues the call and returns true at once. The runnable skips the call if the service is gone
     * by then, so true does not mean the filter was applied.
     */
    final boolean applyFilter(final FilterConfig filterItem) {
        this.queueEvent(new Runnable() {
            @Override
            public final void run() {
                if(YukiMediaFilter.this.effectService != null) {
                    YukiMediaFilter.this.effectService.setFilter(filterItem);
                }
            }
        });
        return true;
    }

    /**
     * The UI hears whether the sticker was removed before the service check, so it is told even
     * with no service. A null sticker also puts back the stored filter and skin smoothing. The
     * sound extension is cleared immediately rather than queued, and only when a service exists.
     */
    private void applySticker(final YukiSticker sticker_) {
        this.queueEvent(new Runnable() {
            @Override
            public final void run() {
                if(YukiMediaFilter.this.uiListener != null) {
                    YukiMediaFilter.this.uiListener.onStickerChangedUi(sticker_ == null);
                }

                if(YukiMediaFilter.this.effectService == null) {
                    return;
                }

                YukiMediaFilter.this.effectService.setSticker(sticker_);
                if(sticker_ == null) {
                    YukiMediaFilter.this.effectService.setFilter(YukiMediaFilter.this.filter);
                    YukiMediaFilter.this.setSkinSmoothIntensity(YukiMediaFilter.this.skinSmoothIntensity);
                }
            }
        });
        if(this.effectService != null) {
            this.effectService.clearSoundExtension();
        }
    }

    /**
     * Removing the sticker marks the user's filter pending again. Setting one clears that flag,
     * keeps the sticker's intensity and resets the SLAM position before applySticker runs.
     */
    public final void setSticker(YukiSticker sticker_) {
        this.sticker = sticker_;
        this.currentEffectPath = null;
        if(sticker_ == null) {
            this.stickerFilterApplied = false;
            this.filterPending = true;
        }
        else {
            this.filterPending = false;
            this.stickerIntensity = sticker_.getIntensity();
            SenseTimeSlam.INSTANCE.resetPosition();
        }

        this.applySticker(sticker_);
    }

    /**
     * The runnable reads the field, not the parameter. If calls with 30 and then 0 are both queued
     * before either runs, both runnables see 0 and call clearSkinSmooth.
     */
    public final void setSkinSmoothIntensity(float intensity_percent) {
        this.skinSmoothIntensity = intensity_percent;
        this.queueEvent(new Runnable() {
            @Override
            public final void run() {
                if(YukiMediaFilter.this.effectService != null) {
                    if(YukiMediaFilter.this.skinSmoothIntensity == 0f) {
                        YukiMediaFilter.this.effectService.clearSkinSmooth();
                        return;
                    }

                    YukiMediaFilter.this.effectService.setSkinSmooth(YukiMediaFilter.this.skinSmoothIntensity);
                }
            }
        });
    }

    /**
     * Returns false and drops the data when no faceTracker is set. Each call replaces any earlier
     * data that onDraw has not consumed, so only the newest frame is pushed.
     */
    public final boolean updateFaceData(Rect faceRect_, byte[] faceData_) {
        if(this.faceTracker == null) {
            return false;
        }

        Object lock = this.faceDataLock;
        synchronized(lock) {
            this.faceRect = faceRect_;
            this.faceData = faceData_;
            return true;
        }
    }

    /**
     * Skin smoothing and blur alone do not count here; onDraw checks them separately.
     */
    public final boolean hasEffect() {
        boolean result = this.sticker != null || this.filter != null || this.makeup != null ? true : false;
        return result;
    }

    /**
     * With no input texture, nothing is drawn. If an effect is set, SLAM and face data are updated
     * first. Then the render mode is sent, effectListener may take over the frame, and otherwise
     * the native pass or the base draw produces the output.
     */
    @Override
    public final synchronized void onDraw(RenderTarget target, FrameInfo frame) {
        int renderMode;
        float aspectRatio;
        int effectResult;

        if(this.inputTexture == null) {
            return;
        }

        boolean hasEffect = this.hasEffect();

        if(hasEffect) {
            // An AR 3D node turns SLAM on. A result reaches the service only when it exists, SLAM
            // is running, trackConfidence is at least 0 and camera parameters are present;
            // otherwise no transform is sent this frame.
            if(this.effectService.hasAR3DNode()) {
                if(!SenseTimeSlam.INSTANCE.isEnabled()) {
                    SenseTimeSlam.INSTANCE.setEnableSlam(true);
                }

                if(SenseTimeSlam.INSTANCE.isEnabled()) {
                    SLAMData.SLAMResult slamResult = SenseTimeSlam.INSTANCE.doSLAM();
                    float screenRatioFactor = SenseTimeSlam.INSTANCE.getScreenRatioFactor();
                    if(slamResult != null && SenseTimeSlam.INSTANCE.isSlamRunning() && slamResult.trackConfidence >= 0 && slamResult.cameraPara != null) {
                        // The x and y translation are scaled by the screen ratio factor but z is
                        // not. The quaternion is passed as components 1, 2, 3 and then 0.
                        this.effectService.setSlamTransform(SenseTimeSlam.INSTANCE.isSlamRunning(), slamResult.trackConfidence, SenseTimeSlam.INSTANCE.getAspectRatio(), SenseTimeSlam.INSTANCE.getFieldOfView(), slamResult.cameraPara.translation[0] * screenRatioFactor, slamResult.cameraPara.translation[1] * screenRatioFactor, slamResult.cameraPara.translation[2], slamResult.cameraPara.quaternion[1], slamResult.cameraPara.quaternion[2], slamResult.cameraPara.quaternion[3], slamResult.cameraPara.quaternion[0]);
                    }
                }
            }
            else if(SenseTimeSlam.INSTANCE.isEnabled()) {
                // Once the scene has no AR 3D node, SLAM and its sensors stop. The service then
                // gets a not-running transform with confidence -1 and all pose values zero.
                SenseTimeSlam.INSTANCE.setEnableSlam(false);
                SenseTimeSlam.INSTANCE.stopSensors();
                this.effectService.setSlamTransform(false, -1, SenseTimeSlam.INSTANCE.getAspectRatio(), SenseTimeSlam.INSTANCE.getFieldOfView(), 0f, 0f, 0f, 0f, 0f, 0f, 0f);
            }

            // While face morphing is processing, no face data is pushed, and any pending data
            // waits for a later frame.
            if(this.effectService.isARFaceMorphingProcessing()) {
                YukiLog2.debug("YukiMediaFilter", "isARFaceMorphingProcessing()");
            }
            else if(this.faceTracker != null) {
                this.faceTracker.updateCameraConfigToKuru();
                // faceData is checked before the lock is taken. Inside the lock it is pushed and
                // then nulled, so each updateFaceData call reaches the tracker at most once.
                if(this.faceData != null) {
                    Object fdl = this.faceDataLock;
                    synchronized(fdl) {
                        this.faceTracker.updateFaceDataToKuru(this.faceData, this.faceRect, this.effectService.hasSegmentationNode(), this.effectService.hasBlendShapeNode());
                        this.faceData = null;
                    }
                }
            }
        }

        // Priority is beauty, then filter, then makeup. A null renderState, or none of them
        // enabled, gives NONE.
        if(this.renderState == null) {
            renderMode = RenderState.RenderMode.NONE;
        }
        else if(this.renderState.beautyEnabled) {
            renderMode = RenderState.RenderMode.BEAUTY;
        }
        else if(this.renderState.filterEnabled) {
            renderMode = RenderState.RenderMode.FILTER;
        }
        else if(this.renderState.makeupEnabled) {
            renderMode = RenderState.RenderMode.MAKEUP;
        }
        else {
            renderMode = RenderState.RenderMode.NONE;
        }

        // render modes are 1-based, the native side expects 0-based
        this.effectService.setRenderConfigToKuru(renderMode - 1);
        if(this.effectListener != null) {
            this.effectListener.onRenderConfigChanged(renderMode);
        }

        // The width is cast to float before dividing, so 720x1280 gives 0.5625 rather than integer
        // 0.
        aspectRatio = ((float)this.inputTexture.width) / this.inputTexture.height;
        // When the listener renders the frame itself and returns true, the native effect pass and
        // the base draw are both skipped.
        if(this.effectListener != null && this.effectListener.onRender(this.drawer, this.inputTexture, target, frame, aspectRatio)) {
            return;
        }

        // The native pass also runs when only skin smoothing or blur is nonzero, because those
        // work without a sticker, filter or makeup.
        if(hasEffect || this.skinSmoothIntensity != 0.0f || this.blurIntensity != 0.0f) {
            if(this.stateProvider != null) {
                if(!this.slamStarted && this.stateProvider.isReady()) {
                    try {
                        this.slamStarted = true;
                    }
                    catch(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }
                glState.monitor.update();
            }

            // -1 selects the overload that takes drawFlag. Any other value is passed as an
            // explicit render target, without drawFlag.
            if(this.renderTarget == -1) {
                effectResult = this.effectService.draw(this.inputTexture.id.intValue(), this.inputTexture.width, this.inputTexture.height, aspectRatio, false, this.drawFlag);
            }
            else {
                effectResult = this.effectService.draw(this.inputTexture.id.intValue(), this.inputTexture.width, this.inputTexture.height, this.renderTarget, aspectRatio, false);
            }

            // A nonzero result is a texture from the service and is drawn onto the target with
            // drawer. A result of 0 falls back to the base filter's draw.
            if(effectResult != 0) {
                target.bind();
                GLES20.glActiveTexture(33984);
                GLES20.glBindTexture(3553, effectResult);
                this.drawer.setFrame(frame);
                this.drawer.draw(this.vertices);
            }
            else {
                super.onDraw(target, frame);
            }

            if(this.renderHook != null) {
                this.renderHook = null;
            }

            if(this.effectListener != null) {
                this.effectListener.onSceneDrawnWithTexture(effectResult, this.inputTexture.width, this.inputTexture.height);
            }

            return;
        }

        super.onDraw(target, frame);
    }

    /**
     * Nulling effectService makes any queued runnables that check it skip their work. slamStarted
     * is reset and SLAM is stopped if it is still enabled.
     */
    @Override
    public final synchronized void onRelease() {
        YukiLog2.debug("YukiMediaFilter", "onRelease()");
        super.onRelease();
        this.effectService.release();
        this.effectService = null;
        if(this.stateProvider != null && this.slamStarted) {
            this.slamStarted = false;
            glState.monitor.update();
        }

        if(SenseTimeSlam.INSTANCE.isEnabled()) {
            SenseTimeSlam.INSTANCE.setEnableSlam(false);
            SenseTimeSlam.INSTANCE.stopSensors();
        }
    }

    /**
     * Forwards native callbacks to uiListener or effectListener, each only when that listener is
     * set. Most trigger, tooltip and face-item events reach the UI only while a sticker is
     * selected.
     */
    final class EffectCallbackListener extends YukiEffectService.CallbackListener {
        @Override
        public final void onCallbackSceneDraw(int width, int height) {
            if(YukiMediaFilter.this.effectListener != null) {
                YukiMediaFilter.this.effectListener.onSceneDrawn(width, height);
            }
        }

        /**
         * Only the activated triggers reach the UI; deactivated ones are dropped here.
         */
        @Override
        public final void onCallbackRequiredTriggerChanged(Collection<YukiFaceTriggerType> activatedTriggers, Collection<YukiFaceTriggerType> deactivatedTriggers) {
            if(YukiMediaFilter.this.uiListener != null && YukiMediaFilter.this.sticker != null) {
                YukiMediaFilter.this.uiListener.onTriggersUi(activatedTriggers);
            }
        }

        /**
         * Sends the triggers to onTriggersDeactivatedUi; the changes count is not used.
         */
        @Override
        public final void onCallbackTriggerChange(int changes, Collection<YukiFaceTriggerType> triggers) {
            if(YukiMediaFilter.this.uiListener != null && YukiMediaFilter.this.sticker != null) {
                YukiMediaFilter.this.uiListener.onTriggersDeactivatedUi(triggers);
            }
        }

        @Override
        public final void onCallbackFaceCountChanged(int faceCount) {
            if(YukiMediaFilter.this.uiListener != null && (YukiMediaFilter.this.sticker != null || YukiMediaFilter.this.makeup != null)) {
                YukiMediaFilter.this.uiListener.onFaceCountUi(faceCount);
            }
        }

        @Override
        public final void onCallbackRequiredTriggerTypeForTooltipChange(Collection<YukiTriggerTypeForTooltip> currentTooltips, Collection<YukiTriggerTypeForTooltip> previousTooltips) {
            if(YukiMediaFilter.this.uiListener != null && YukiMediaFilter.this.sticker != null) {
                YukiMediaFilter.this.uiListener.onTooltipUi();
            }
        }

        /**
         * If the user's filter is pending, it is sent again after the sticker's own filter has
         * been applied.
         */
        @Override
        public final void onCallbackStickerFilterApplied(int itemId, int categoryId) {
            YukiMediaFilter.this.stickerFilterApplied = true;
            if(YukiMediaFilter.this.uiListener != null) {
                YukiMediaFilter.this.uiListener.onFilterAppliedUi();
            }

            if(YukiMediaFilter.this.filterPending) {
                YukiMediaFilter.this.applyFilter(YukiMediaFilter.this.filter);
            }
        }

        @Override
        public final void onCallbackSetSticker(int stickerDownloaded, boolean isKarasuItem, long stickerId) {
            if(YukiMediaFilter.this.uiListener != null) {
                YukiMediaFilter.this.uiListener.onStickerCleared();
            }
        }

        /**
         * The sticker carries no filter of its own, so the stored user filter is sent again.
         */
        @Override
        public final void onCallbackStickerWithoutFilterApplied() {
            YukiMediaFilter.this.stickerFilterApplied = false;
            YukiMediaFilter.this.applyFilter(YukiMediaFilter.this.filter);
        }

        /**
         * A negative value reapplies the user's own intensity. Non-negative values are not used
         * and are only reported to the UI.
         */
        @Override
        public final void onCallbackSkinSmoothRequired(float skinSmoothForSticker) {
            if(skinSmoothForSticker < 0f) {
                YukiMediaFilter.this.setSkinSmoothIntensity(YukiMediaFilter.this.skinSmoothIntensity);
            }

            if(YukiMediaFilter.this.uiListener != null) {
                YukiMediaFilter.this.uiListener.onSkinSmoothUi();
            }
        }

        @Override
        public final void onLoadFaceIndexItem(boolean stickerDone) {
            if(YukiMediaFilter.this.uiListener != null && YukiMediaFilter.this.sticker != null) {
                YukiMediaFilter.this.uiListener.onFaceItemLoaded();
            }
        }

        @Override
        public final void onCallbackChangeStateForEditText(boolean isEditableItem) {
            if(YukiMediaFilter.this.uiListener != null) {
                YukiMediaFilter.this.uiListener.onEditTextStateChanged();
            }
        }

        @Override
        public final void onCallbackReceiveEditableText(String message, String id, int startIndex, int endIndex) {
            if(YukiMediaFilter.this.uiListener != null) {
                YukiMediaFilter.this.uiListener.onEditableTextReceived();
            }
        }

        @Override
        public final void onSoundItemFound() {
            if(YukiMediaFilter.this.effectListener == null) {
                return;
            }
        }

        @Override
        public final void onSoundItemPlay(boolean needPlay, SoundItem soundItem) {
            if(YukiMediaFilter.this.effectListener == null) {
                return;
            }

            YukiMediaFilter.this.effectListener.onSoundItemPlay(needPlay, soundItem);
        }

        @Override
        public final void onSoundItemPause(boolean needPause, SoundItem soundItem) {
            if(YukiMediaFilter.this.effectListener == null) {
                return;
            }

            YukiMediaFilter.this.effectListener.onSoundItemPause(needPause, soundItem);
        }

        @Override
        public final void onSoundMute(boolean needMute) {
            if(YukiMediaFilter.this.effectListener == null) {
                return;
            }
        }

        @Override
        public final void onSoundVibrate(int milliseconds) {
            if(YukiMediaFilter.this.effectListener == null) {
                return;
            }

            YukiMediaFilter.this.effectListener.onSoundVibrate2(milliseconds);
        }

        @Override
        public final void onLoadStickerItemsByCameraPosition(boolean needReload, boolean isEditable, boolean isMultiItem, boolean hasPermission) {
            if(YukiMediaFilter.this.effectListener == null) {
                return;
            }
        }

        @Override
        public final void onLaunchGalleryFaceImages(boolean needStoragePermission) {
            if(YukiMediaFilter.this.effectListener == null) {
                return;
            }

            YukiMediaFilter.this.effectListener.onGalleryFaceImagesLaunched();
        }
    }

    /**
     * onRender returning true takes over the whole frame. onRenderConfigChanged receives the
     * render mode before the shift, one more than the value sent to setRenderConfigToKuru.
     */
    public interface SoundAndSceneListener {
        void onSoundSessionStart();

        void onSoundItemPlay(boolean needPlay, SoundItem soundItem);

        void onSoundItemPause(boolean needPause, SoundItem soundItem);

        void onSoundVibrate2(int milliseconds);

        void onGalleryFaceImagesLaunched();

        boolean onRender(TextureProgram program, Texture texture, RenderTarget target, FrameInfo frame, float aspectRatio);

        void onSceneDrawn(int width, int height);

        void onSceneDrawnWithTexture(int texture, int width, int height);

        void onRenderConfigChanged(int renderMode);
    }

    public interface RenderMarker {
    }

    /**
     * isReady gates the one-time switch of slamStarted to true in onDraw.
     */
    public interface StateCallback {
        boolean isReady();
    }

    /**
     * Several of these carry no data, so implementers must read any state they need from
     * elsewhere.
     */
    public interface UiCallback {
        void onFaceCountUi(int faceCount);

        void onTriggersUi(Collection<YukiFaceTriggerType> triggers);

        void onStickerChangedUi(boolean stickerRemoved);

        void onTooltipUi();

        void onStickerCleared();

        void onFilterAppliedUi();

        void onSkinSmoothUi();

        void onFaceItemLoaded();

        void onEditTextStateChanged();

        void onTriggersDeactivatedUi(Collection<YukiFaceTriggerType> triggers);

        void onEditableTextReceived();
    }
}
