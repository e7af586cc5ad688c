/*
 * Renders camera frames through a YukiEffectService so that stickers, makeup, filters, skin
 * smoothing and blur are applied on top of the base image drawing of ImageRenderer. Public and
 * private setters store each value in a field, then queue a Runnable with post that pushes the
 * field's current value to the service. init creates the service and then replays the stored
 * sticker, makeup, skin smooth and blur, so values set before init still reach it. draw feeds SLAM
 * pose and the newest face data to the service, then draws the returned effect texture or falls
 * back to the plain image. Service events come back through EffectCallbackListener and are
 * forwarded to the sticker and event listeners.
 */
package com.linecorp.yuki.camera.effect.android;

import android.content.Context;
import android.opengl.GLES20;
import android.util.Size;

import androidx.annotation.Nullable;

import com.linecorp.opengl.FrameBuffer;
import com.linecorp.opengl.GlTexture;
import com.linecorp.opengl.RenderTarget;
import com.linecorp.opengl.math.Matrix4;
import com.linecorp.opengl.render.ImageRenderer;
import com.linecorp.yuki.base.android.DebugLog;
import com.linecorp.yuki.camera.effect.android.capture.CaptureState;
import com.linecorp.yuki.camera.effect.android.model.EffectConfig;
import com.linecorp.yuki.camera.effect.android.model.EffectItem;
import com.linecorp.yuki.content.android.makeup.YukiMakeup;
import com.linecorp.yuki.content.android.source.StickerItem;
import com.linecorp.yuki.content.android.sticker.StickerMetadata;
import com.linecorp.yuki.content.android.sticker.YukiFaceTriggerType;
import com.linecorp.yuki.content.android.sticker.YukiSticker;
import com.linecorp.yuki.content.android.sticker.YukiTriggerTypeForTooltip;
import com.linecorp.yuki.effect.android.SceneType;
import com.linecorp.yuki.effect.android.YukiEffectService;
import com.linecorp.yuki.effect.android.YukiServiceFactory;
import com.linecorp.yuki.effect.android.filter.YukiFilterService;
import com.linecorp.yuki.sensetime.STFaceTracker;
import com.linecorp.yuki.sensetime.SenseTimeSlam;
import com.sensetime.slam.SLAMData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

final public class EffectMediaFilter extends ImageRenderer {
    private static final String TAG = "YukiMediaFilter";
    
    /**
     * Only ever cleared in draw after an effect frame is drawn.
     */
    private RenderHandle renderHandle;
    /**
     * Shares the list object held by the config instead of copying it; init hands the non-null
     * entries to the filter service.
     */
    private final ArrayList<EffectItem> filterItems;
    private YukiEffectService.ServiceType serviceType;
    private String sceneName;
    /**
     * Sent as the second argument of setSkinSmooth on the service, and it also decides whether
     * skin smoothing alone makes draw do face tracking.
     */
    boolean skinSmoothEnabled = true;
    String stickerPath = null;
    /**
     * Guards pendingFaceData, which updateFaceData writes from the caller's thread and draw reads
     * and clears.
     */
    private Object lock = new Object();

    private final Context appContext;
    private boolean drawFlipped;
    /**
     * These hold the last requested levels; the posted Runnables read them when they run, not when
     * they are queued, so the newest value wins.
     */
    float skinSmooth, blur, makeupIntensity;
    private float stickerIntensity;
    /**
     * True while the user's filter should apply without a sticker; setSticker clears it for a
     * non-null sticker, and the sticker-filter callback re-sends the filter only when it is set.
     */
    boolean filterActive;
    boolean stickerFilterApplied;
    private boolean flippedMix;
    private int drawMode = -1;
    private String resourcePath = "";
    STFaceTracker faceTracker;
    private boolean skinSmoothAllowed = true;
    /**
     * May be null, in which case draw reports PREVIEW mode.
     */
    private CaptureState renderConfigSource;
    private int rotationDegrees = 0;
    private FrameBuffer cachedSurface = null;
    private FrameBuffer pendingSurface = null;
    /**
     * Holds only the newest face data array; draw hands it to the tracker once and then sets it
     * back to null.
     */
    private byte[] pendingFaceData;
    /**
     * Becomes true once frameGate reports ready; from then on each effect frame notifies
     * FrameSizeMonitor until release resets it.
     */
    private boolean sizeReported;
    YukiMakeup makeup;

    EffectEventListener eventListener;
    StickerItem filter;
    YukiSticker sticker;
    StickerEventListener stickerListener;
    YukiEffectService effectService;
    private ReadinessCheck frameGate;
    private YukiFilterService filterService;

    public interface StickerEventListener {
        void onStickerSet();

        void onRequiredTriggerChanged(final Collection<YukiFaceTriggerType> triggerTypes);

        void onStickerToggled(final boolean stickerCleaned);

        void onFaceCountChanged(final int faceCount);

        void onTooltipChanged();

        void onTriggerChanged(final Collection<YukiFaceTriggerType> filledTriggers);

        void onFilterApplied();

        void onSkinSmoothRequired();

        void onFaceItemLoaded();

        void onEditTextStateChanged();

        void onEditableTextReceived();
    }

    public interface ReadinessCheck {
        boolean isReady();
    }

    public interface RenderHandle {
    }

    /**
     * Receives events from the effect service. Most sticker events are forwarded only while a
     * sticker is set, and face count is forwarded while a sticker or makeup is set.
     */
    final class EffectCallbackListener extends YukiEffectService.CallbackListener {
        @Override
        public void onCallbackSceneDraw(int width, int height) {
            if(eventListener != null) {
                eventListener.onSceneDrawn(width, height);
            }
        }

        @Override
        public void onCallbackRequiredTriggerChanged(Collection<YukiFaceTriggerType> triggerTypes, Collection<YukiFaceTriggerType> triggerTypesAnimating) {
            if(stickerListener != null && !(sticker == null)) {
                stickerListener.onRequiredTriggerChanged(triggerTypes);
            }
        }

        @Override
        public void onCallbackTriggerChange(int index, Collection<YukiFaceTriggerType> triggerTypes) {
            if(stickerListener != null && !(sticker == null)) {
                stickerListener.onTriggerChanged(triggerTypes);
            }
        }

        @Override
        public void onCallbackFaceCountChanged(int count) {
            if(stickerListener != null && (sticker != null|| makeup != null)) {
                stickerListener.onFaceCountChanged(count);
            }
        }

        @Override
        public void onCallbackRequiredTriggerTypeForTooltipChange(Collection<YukiTriggerTypeForTooltip> requiredTriggerFaceIndexItem, Collection<YukiTriggerTypeForTooltip> requiredTriggerSceneItem) {
            if(stickerListener != null && !(sticker == null)) {
                stickerListener.onTooltipChanged();
            }
        }

        @Override
        public void onCallbackStickerFilterApplied(int sceneItemId, int faceIndexItemId) {
            // Records that the sticker brought its own filter, then re-sends the stored user
            // filter if filterActive is still true.
            stickerFilterApplied = true;
            if(stickerListener != null) {
                stickerListener.onFilterApplied();
            }

            if(filterActive) {
                applyFilterToEffect(filter);
            }
        }

        @Override
        public void onCallbackSetSticker(int sceneItemId, boolean hasLoadedSceneItem, long sceneContainerAddress) {
            if(stickerListener != null) {
                stickerListener.onStickerSet();
            }
        }

        @Override
        public void onCallbackStickerWithoutFilterApplied() {
            // The sticker has no filter of its own, so the flag is cleared and the stored user
            // filter is pushed again.
            stickerFilterApplied = false;
            applyFilterToEffect(filter);
        }

        @Override
        public void onCallbackSkinSmoothRequired(float skinToneIntensity) {
            // A negative intensity makes the stored skin smooth level get sent to the service
            // again.
            if(skinToneIntensity < 0.0F) {
                setSkinSmooth(skinSmooth);
            }

            if(stickerListener != null) {
                stickerListener.onSkinSmoothRequired();
            }
        }

        @Override
        public void onLoadFaceIndexItem(boolean changeItem) {
            if(stickerListener != null && !(sticker == null)) {
                stickerListener.onFaceItemLoaded();
            }
        }

        @Override
        public void onCallbackChangeStateForEditText(boolean editTextActivated) {
            if(stickerListener != null) {
                stickerListener.onEditTextStateChanged();
            }
        }

        @Override
        public void onCallbackReceiveEditableText(String sound, String text, int texture, int smooth) {
            if(stickerListener != null) {
                stickerListener.onEditableTextReceived();
            }
        }

        @Override
        public void onSoundItemFound() {
            if(eventListener == null) {
                return;
            }
        }

        @Override
        public void onSoundItemPlay(boolean faceItemOutside, StickerMetadata audioParam) {
            if(eventListener == null) {
                return;
            }

            eventListener.onSoundItemPlay(faceItemOutside, audioParam);
        }

        @Override
        public void onSoundItemPause(boolean faceItemFound, StickerMetadata audioParam) {
            if(eventListener == null) {
                return;
            }

            eventListener.onSoundItemPause(faceItemFound, audioParam);
        }

        @Override
        public void onSoundMute(boolean state) {
            if(eventListener == null) {
                return;
            }
        }

        @Override
        public void onSoundVibrate(int pattern) {
            if(eventListener == null) {
                return;
            }

            eventListener.onSoundVibrate(pattern);
        }

        @Override
        public void onLoadStickerItemsByCameraPosition(boolean detectBlinkFaceIndexItem, boolean detectMouthOpenFaceIndexItem, boolean trackFollowPosition, boolean trackFollowRotation) {
            if(eventListener == null) {
                return;
            }
        }

        @Override
        public void onLaunchGalleryFaceImages(boolean animatePositionMode) {
            if(eventListener == null) {
                return;
            }

            eventListener.onLaunchGalleryFaceImages();
        }

        private EffectCallbackListener() {
        }
    }

    /**
     * Keeps only the application context, so the filter does not hold on to the caller's context.
     * All other settings are copied from the config, and renderConfig may be null.
     */
    public EffectMediaFilter(Context context, EffectConfig config, @Nullable CaptureState renderConfig) {
        this.appContext = context.getApplicationContext();
        this.filterItems = config.stickerConfig.items;
        this.serviceType = config.serviceType;
        this.sceneName = config.sceneName;
        this.drawMode = config.options.drawMode;
        this.drawFlipped = config.drawFlipped;
        this.flippedMix = config.flippedMix;
        this.resourcePath = config.resourcePath;
        this.skinSmoothEnabled = config.skinSmoothEnabled;
        this.skinSmoothAllowed = config.isSkinSmoothAllowed();
        this.renderConfigSource = renderConfig;
        this.rotationDegrees = config.rotationDegrees;
    }

    /**
     * Stores the makeup and posts it to the service; effectService must be non-null when the
     * Runnable runs, since it is not checked here.
     */
    private void setMakeup(YukiMakeup makeup) {
        this.makeup = makeup;
        this.post(new Runnable() {
            @Override
            public final void run()
            {
                effectService.setMakeup(makeup);
                if(makeup == null) {
                    effectService.setMakeup(EffectMediaFilter.this.makeup);
                }

            }
        });
    }

    /**
     * The Runnable reads makeupIntensity when it runs. When several calls are queued, each one
     * therefore sends the latest value.
     */
    private void setMakeupIntensity(final YukiMakeup.ElementType element, float intensity) {
        this.makeupIntensity = intensity;
        this.post(new Runnable() {
            @Override
            public final void run() {
                if(element != null) {
                    effectService.setMakeupIntensity(element, makeupIntensity);
                }else {
                    effectService.setMakeupIntensity(null, makeupIntensity);
                }
            }
        });
    }

    /**
     * Remembers the filter so it can be restored later, clears stickerFilterApplied, marks the
     * filter as active, and then sends it to the service.
     */
    public final boolean applyFilter(StickerItem item) {
        this.filter = item;
        this.stickerFilterApplied = false;
        this.filterActive = true;
        return this.applyFilterToEffect(item);
    }

    /**
     * Always returns true, even when the filter is not sent; if the service is null at the time
     * the Runnable runs, the filter is not sent.
     */
    final boolean applyFilterToEffect(final StickerItem filterItem) {
        this.post(new Runnable() {
            @Override
            public final void run() {
                if(EffectMediaFilter.this.effectService != null) {
                    effectService.setFilter(filterItem);
                }
            }
        });
        return true;
    }

    /**
     * Tells the sticker listener whether the sticker was cleared. When it is cleared (null), the
     * stored filter and skin smooth level are applied again, because the sticker may have replaced
     * them.
     */
    private void applySticker(final YukiSticker sticker) {
        this.post(new Runnable() {
            @Override
            public final void run() {
                if(EffectMediaFilter.this.stickerListener != null) {
                    EffectMediaFilter.this.stickerListener.onStickerToggled(sticker == null);
                }

                if(EffectMediaFilter.this.effectService == null) {
                    return;
                }

                EffectMediaFilter.this.effectService.setSticker(sticker);
                if(sticker == null) {
                    EffectMediaFilter.this.effectService.setFilter(EffectMediaFilter.this.filter);
                    EffectMediaFilter.this.setSkinSmooth(EffectMediaFilter.this.skinSmooth);
                }

            }
        });
        // This runs right away on the calling thread, not inside the posted Runnable.
        if(this.effectService != null) {
            effectService.clearSoundExtension();
        }

    }

    /**
     * A null sticker turns the user filter back on. A non-null sticker turns it off, takes the
     * sticker's intensity and resets the SLAM position for the new sticker.
     */
    public final void setSticker(YukiSticker sticker) {
        this.sticker = sticker;
        this.stickerPath = null;
        if(sticker == null) {
            this.stickerFilterApplied = false;
            this.filterActive = true;
        } else {
            this.filterActive = false;
            this.stickerIntensity = sticker.getIntensity();
            SenseTimeSlam.INSTANCE.resetPosition();
        }

        this.applySticker(sticker);
    }

    /**
     * When the Runnable runs, a level of exactly zero calls clearSkinSmooth, and any other value
     * calls setSkinSmooth. For example, setSkinSmooth(0.4F) followed by setSkinSmooth(0F) before
     * either Runnable runs makes both Runnables clear.
     */
    public final void setSkinSmooth(final float level) {
        this.skinSmooth = level;
        this.post(new Runnable() {
            @Override
            public final void run() {
                if(EffectMediaFilter.this.effectService != null) {
                    if(EffectMediaFilter.this.skinSmooth == 0.0F) {
                        EffectMediaFilter.this.effectService.clearSkinSmooth();
                    } else {
                        EffectMediaFilter.this.effectService.setSkinSmooth(EffectMediaFilter.this.skinSmooth, EffectMediaFilter.this.skinSmoothEnabled);
                    }

                }
            }
        });
    }

    /**
     * Same pattern as setSkinSmooth: a blur of exactly zero clears it, any other value sets it,
     * and the value is read when the Runnable runs.
     */
    private void setBlur(final float blur) {
        this.blur = blur;
        this.post(new Runnable() {
            @Override
            public final void run() {
                if(EffectMediaFilter.this.effectService != null) {
                    if(EffectMediaFilter.this.blur == 0.0F) {
                        EffectMediaFilter.this.effectService.clearBlur();
                    } else {
                        EffectMediaFilter.this.effectService.setBlur(EffectMediaFilter.this.blur);
                    }

                }
            }
        });
    }

    /**
     * Returns false and drops the data when there is no face tracker. Otherwise it stores the
     * array reference under the lock and replaces any data that draw has not used yet.
     */
    public final boolean updateFaceData(byte[] faceData) {
        if(this.faceTracker == null) {
            return false;
        } else {
            synchronized(this.lock) {
                this.pendingFaceData = faceData;
                return true;
            }
        }
    }

    /**
     * Synchronized like draw and release, so setup never overlaps a frame being drawn.
     */
    @Override
    public final synchronized void init(RenderTarget rt, boolean hardwareAccelerated) {
        super.init(rt, hardwareAccelerated);
        // Creates the service for the configured type and registers the service key and callback
        // listener before any scene is created.
        this.effectService = YukiServiceFactory.createEffectSerivce(this.serviceType);
        YukiEffectService.setServiceKey(this.resourcePath);
        effectService.setCallbackListener(new EffectCallbackListener());
        SceneType type = SceneType.kEffectScene;
        // Live and LiveDE build a multi-effect scene; every other service type keeps kEffectScene.
        switch(this.serviceType) {
            case Live:
            case LiveDE: {
                type = SceneType.kMultiEffectScene;
            }
        }

        effectService.createScene(this.sceneName, type, true);
        effectService.enableFlippedMix(this.flippedMix);
        effectService.enableSkinSmooth(this.skinSmoothAllowed);
        // Only builds the filter service when the config has items, and entries with a null entry
        // are skipped.
        if(this.filterItems != null && this.filterItems.size() > 0) {
            this.filterService = effectService.getFilterService();
            ArrayList<StickerItem> list = new ArrayList<>(this.filterItems.size());
            Iterator<EffectItem> iterator = this.filterItems.iterator();

            while(iterator.hasNext()) {
                EffectItem item = iterator.next();
                if(item.entry != null) {
                    list.add(item.entry);
                }
            }

            this.filterService.updateFilters(list);
        }

        // Replays state that may have been set before the service existed.
        this.applySticker(this.sticker);
        if(this.makeup != null) {
            this.setMakeup(this.makeup);
            this.setMakeupIntensity(null, this.makeupIntensity);
        }

        this.setSkinSmooth(this.skinSmooth);
        this.setBlur(this.blur);
        // The event listener learns the service is attached only after the whole setup above is
        // done.
        if(this.eventListener != null) {
            EffectEventListener il = this.eventListener;
            int[] intArray = new int[1];
            GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, intArray, 0);
            il.onEffectServiceAttached();
        }

    }

    @Override
    public final void attachSurface(RenderTarget renderTarget, GlTexture glTexture) {
        super.attachSurface(renderTarget, glTexture);
    }

    @Override
    public final void detachSurface(RenderTarget renderTarget, GlTexture glTexture) {
        super.detachSurface(renderTarget, glTexture);
    }

    @Override
    public final void resize(RenderTarget rt) {
        super.resize(rt);
    }

    /**
     * True if any effect is set; a filter alone counts, even with no sticker, makeup, skin smooth
     * or blur.
     */
    public final boolean hasAnyEffect() {
        return this.sticker != null || this.makeup != null || this.filter != null || this.skinSmooth > 0.0F || this.blur > 0.0F;
    }
    /**
     * Because && binds tighter than ||, this is sticker, or makeup, or skin smoothing both enabled
     * and above zero. A filter or blur alone does not need face or SLAM work.
     */
    public final boolean needsFrameProcessing() {
        return this.sticker != null || this.makeup != null || this.skinSmoothEnabled && this.skinSmooth > 0.0F;
    }

    @Override
    public final synchronized void draw(RenderTarget target, Matrix4 matrix) {
        // The surface comes from the base renderer; without it there is nothing to draw.
        if(this.surface == null) {
            return;
        }

        boolean mirrorX = false;
        int flipValue = this.rotationDegrees;

        // While the scene has an AR 3D node, SLAM is switched on and each confident result is sent
        // as a pose. Translation x and y are scaled by the screen ratio factor, z is not, and
        // quaternion components go in order 1, 2, 3, then 0.
        if(this.needsFrameProcessing()) {
            if(this.effectService.hasAR3DNode()) {
                if (!SenseTimeSlam.INSTANCE.isEnabled()) {
                    SenseTimeSlam.INSTANCE.setEnableSlam(true);
                }

                if(SenseTimeSlam.INSTANCE.isEnabled()) {
                    SLAMData.SLAMResult slamResult = SenseTimeSlam.INSTANCE.doSLAM();
                    float ratioFactor = SenseTimeSlam.INSTANCE.getScreenRatioFactor();
                    if(slamResult != null && SenseTimeSlam.INSTANCE.isSlamRunning()) {
                        if(slamResult.trackConfidence >= 0 && slamResult.cameraPara != null) {
                            this.effectService.setSlamTransform(SenseTimeSlam.INSTANCE.isSlamRunning(), slamResult.trackConfidence, SenseTimeSlam.INSTANCE.getAspectRatio(), SenseTimeSlam.INSTANCE.getFieldOfView(), slamResult.cameraPara.translation[0] * ratioFactor, slamResult.cameraPara.translation[1] * ratioFactor, slamResult.cameraPara.translation[2], slamResult.cameraPara.quaternion[1], slamResult.cameraPara.quaternion[2], slamResult.cameraPara.quaternion[3], slamResult.cameraPara.quaternion[0]);
                        }
                    }
                }
            } else if(SenseTimeSlam.INSTANCE.isEnabled()) {
                // No AR node but SLAM still on, so it is turned off, the sensors are stopped, and
                // the service gets a reset pose with confidence -1 and all zeros.
                SenseTimeSlam.INSTANCE.setEnableSlam(false);
                SenseTimeSlam.INSTANCE.stopSensors();
                this.effectService.setSlamTransform(false, -1, SenseTimeSlam.INSTANCE.getAspectRatio(), SenseTimeSlam.INSTANCE.getFieldOfView(), 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F);
            }

            // Face data is skipped while AR face morphing is processing. Otherwise the mirror flag
            // is read from the camera config, and any pending face data is consumed under the lock
            // so each array is delivered once.
            if(!this.effectService.isARFaceMorphingProcessing()) {
                if(this.faceTracker != null) {
                    mirrorX = this.faceTracker.getCameraConfig().needToFlipScreen();
                    this.faceTracker.updateCameraConfigToKuru();
                    synchronized(this.lock) {
                        if(this.pendingFaceData != null) {
                            this.faceTracker.updateFaceDataToKuru(this.pendingFaceData, this.effectService.hasSegmentationNode(), this.effectService.hasBlendShapeNode());
                            this.pendingFaceData = null;
                        }
                    }
                }
            } else {
                DebugLog.logDebug(TAG, "isARFaceMorphingProcessing()");
            }
        }

        // The render mode code is sent to the service and reported to the event listener on every
        // frame, even frames that later draw nothing.
        CaptureState.Mode currentMode = this.renderConfigSource == null ? CaptureState.Mode.PREVIEW: this.renderConfigSource.getMode();

        // Назначаем параметры конфигурирования рендера
        this.effectService.setRenderConfigToKuru(currentMode.code);
        if (this.eventListener != null) {
            this.eventListener.onRenderModeChanged(currentMode);
        }

        float aspectRatio = (float)this.surface.width / (float)this.surface.height;

        // When the listener asks for a refresh, the frame returns early, and nothing is drawn, not
        // even the plain image.
        if(this.eventListener != null && this.eventListener.shouldRefreshEffect()) {
            return;
        }

        // Если нет никаких итемов для фохи
        if(!this.hasAnyEffect()) {
            // With no effect set, the service is bypassed and the plain image is drawn.
            super.draw(target, matrix);
        } else {
            // Once the gate is ready, the size is marked as reported, and after that every effect
            // frame notifies FrameSizeMonitor.
            if(this.frameGate != null) {
                if(!this.sizeReported && this.frameGate.isReady()) {
                    try {
                        new Size(this.surface.width, this.surface.height);
                        this.sizeReported = true;
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }

                if(this.sizeReported) {
                    FrameSizeMonitor.INSTANCE.notifyFrame();
                }
            }

            // Mirroring reverses the rotation. For example, 90 becomes (360 - 90) % 360 = 270, and
            // 0 stays 0 because of the modulo. A non-zero result is also passed as the rotate
            // flag.
            if(mirrorX) {
                // Если необходимо отзеркалить фоху
                flipValue = (360 - this.rotationDegrees) % 360;
            }

            // Отрисовываем эффект
            int effectGlTextureId = this.effectService.draw(this.surface.id, this.surface.width, this.surface.height, this.drawMode, aspectRatio, flipValue, flipValue != 0, false, false, this.drawFlipped);
            // A texture id of 0 means the service produced no output, so the plain image is drawn
            // instead; otherwise the effect texture is drawn with the same matrix and vertices.
            if(effectGlTextureId != 0) {
                target.bind();
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, effectGlTextureId);
                this.renderer.setMatrix(matrix);
                this.renderer.draw(this.vertices);
            } else {
                super.draw(target, matrix);
            }

            if(this.renderHandle != null) {
                this.renderHandle = null;
            }

            // Called for every effect frame, with 0 as the id when the fallback image was drawn.
            if(this.eventListener != null) {
                this.eventListener.onFrameDrawn(effectGlTextureId, this.surface.width, this.surface.height);
            }
        }
    }

    /**
     * Releases the base renderer and the service, then sets the service to null. If sizes were
     * being reported, the flag is reset and the monitor is notified one last time, and SLAM is
     * turned off if it is still enabled.
     */
    @Override
    public final synchronized void release() {
        DebugLog.logDebug(TAG, "onRelease()");
        super.release();
        this.effectService.release();
        this.effectService = null;
        if(this.frameGate != null && this.sizeReported) {
            this.sizeReported = false;
            FrameSizeMonitor.INSTANCE.notifyFrame();
        }

        if(SenseTimeSlam.INSTANCE.isEnabled()) {
            SenseTimeSlam.INSTANCE.setEnableSlam(false);
            SenseTimeSlam.INSTANCE.stopSensors();
        }
    }
}
