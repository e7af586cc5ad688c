/*
 * Keeps the selected sticker, filter, makeup and skin-smooth settings, and pushes them into a
 * YukiEffectService once one is attached. While none is attached, it only stores them.
 * setEffectService registers an inner CallbackHandler as the service's callback listener. The
 * handler forwards draw, sound and gallery events to the EffectEventListener and face-trigger
 * changes to the FaceTriggerListener. setSticker, applyFilter and the handler share filterPending
 * and stickerFilterApplied, which decide when the selected filter is sent again after the service
 * reports a sticker filter. Set listener before attaching the service, or onEffectServiceAttached
 * is not called.
 */
package com.linecorp.yuki.camera.effect.android;

import android.opengl.GLES20;

import androidx.annotation.Nullable;

import com.linecorp.yuki.camera.effect.android.capture.CaptureState;
import com.linecorp.yuki.camera.effect.android.model.EffectConfig;
import com.linecorp.yuki.content.android.makeup.YukiMakeup;
import com.linecorp.yuki.content.android.sticker.YukiFaceTriggerType;
import com.linecorp.yuki.content.android.sticker.StickerMetadata;
import com.linecorp.yuki.content.android.sticker.YukiSticker;
import com.linecorp.yuki.content.android.sticker.YukiTriggerTypeForTooltip;
import com.linecorp.yuki.content.android.source.StickerItem;
import com.linecorp.yuki.effect.android.YukiEffectService;
import com.linecorp.yuki.effect.android.YukiPosterMediaItem;

import java.util.Collection;
import java.util.List;

/**
 * stickers manager class
 */
public final class StickerEffectController {

    /**
     * Last value given to setSticker; while it is null, trigger callbacks are dropped.
     */
    public YukiSticker sticker;
    /**
     * Poster media is sent on the first draw only when both this and posterItems are non-null.
     */
    public YukiSticker posterSticker;
    public EffectEventListener listener;
    public YukiEffectService effectService;

    /**
     * Reset to null on every setSticker call.
     */
    String stickerKey = null;
    public String overlayPath;
    /**
     * Taken from ec.extraInfo and passed to the static YukiEffectService.setServiceKey each time a
     * new service is attached.
     */
    private String resourcePath = "";

    /* render effects */
    public float strength;
    /**
     * Only read by hasEffects, where any non-null value counts as an active effect.
     */
    YukiMakeup makeup;    // selected makeup
    public float effectIntensity;

    /* filter parameters */
    StickerItem filter;   // selected filter
    /**
     * Set true by onCallbackStickerFilterApplied, and set false by applyFilter, setSticker(null)
     * and onCallbackStickerWithoutFilterApplied.
     */
    boolean stickerFilterApplied;
    /* reapply the selected filter when a sticker filter gets applied */
    boolean filterPending;
    /* flipped mix of the effect service */
    private boolean flippedMix;
    /* current sticker status */
    private float stickerIntensity;  // sticker's intensity

    /**
     * When null, face-trigger, face-count and sticker-visibility notices are skipped.
     */
    FaceTriggerListener triggerListener;

    /* skin smooth */
    private boolean skinSmoothEnabled = true;
    /**
     * Comes from ec.active; passed as the second argument of setSkinSmooth, and hasEffects
     * requires it for skin smoothing to count.
     */
    private boolean skinSmoothFlag = true;
    /**
     * Zero means cleared: setSkinSmoothIntensity calls clearSkinSmooth for exactly 0 and
     * setSkinSmooth for any other value.
     */
    public float   skinSmoothIntensity;

    /**
     * Replaced with a new instance each time a different non-null service is attached.
     */
    public CallbackHandler callbackHandler = null;
    /**
     * Read only by onCallbackFirstDraw, which passes the list to setPosterMedia.
     */
    List<YukiPosterMediaItem> posterItems;
    /**
     * May be null, since the constructor accepts a nullable value.
     */
    public CaptureState config;

    /**
     * The EffectConfig values are copied once here and reach a service only when setEffectService
     * attaches one.
     */
    public StickerEffectController(EffectConfig ec, @Nullable CaptureState config) {
        this.flippedMix = ec.released;
        this.resourcePath = ec.extraInfo;
        this.skinSmoothFlag = ec.active;
        this.skinSmoothEnabled = ec.isModelSupported();
        this.config = config;
    }


    /**
     * set effect service
     */
    public final void setEffectService(YukiEffectService service) {
        // Attaching the same instance again does nothing, so no second handler is made. Passing
        // null clears the field and skips all setup, and later calls then reach no service.
        if (effectService == service) return;
        effectService = service;
        if (effectService != null) {
            callbackHandler = new CallbackHandler();
            effectService.setCallbackListener(callbackHandler);

            // This setter is static, so the key is set on the YukiEffectService class, not only on
            // this service.
            YukiEffectService.setServiceKey(resourcePath);
            effectService.enableFlippedMix(flippedMix);
            effectService.enableSkinSmooth(skinSmoothEnabled);

            // Without a listener, the texture-size query and the attach notice are both skipped.
            if (this.listener != null) {
                EffectEventListener attachedListener = this.listener;
                getMaxTextureSize();
                attachedListener.onEffectServiceAttached();
            }
        }
    }

    /**
     * api methods to set filter and sticker
     */
    public final boolean applyFilter(StickerItem newFilter) {
        // Marking the filter pending lets the next sticker-filter callback send this filter again.
        // The method returns true even with no service attached, since updateFilter always returns
        // true.
        filter = newFilter;
        stickerFilterApplied = false;
        filterPending = true;
        return updateFilter(newFilter);
    }

    /**
     * Does nothing without a service, so a filter chosen earlier reaches the service only through
     * a later applyFilter, applySticker(null) or handler callback.
     */
    final boolean updateFilter(StickerItem filter) {
        if (effectService != null) {
            effectService.setFilter(filter);
        }
        return true;
    }

    /**
     * The visibility notice fires before the service check, so the trigger listener hears of it
     * even when nothing is applied.
     */
    public final void applySticker(YukiSticker sticker) {
        if (triggerListener != null) {
            triggerListener.onStickerVisibilityChanged(sticker == null);
        }

        /* if no EffectService, skip to set sticker and filter */
        if (effectService == null) return;

        effectService.setSticker(sticker);
        if (null == sticker) {  // sticker usage has stopped

            // re-apply filter and skin smooth values
            effectService.setFilter(filter);
            setSkinSmoothIntensity(skinSmoothIntensity);
        }

        // Runs after every sticker change, including a null one.
        effectService.clearSoundExtension();
    }

    /**
     * A non-null sticker clears filterPending, so onCallbackStickerFilterApplied will not
     * overwrite the sticker's filter until applyFilter or setSticker(null) runs. A null sticker
     * sets filterPending again.
     */
    public final void setSticker(YukiSticker sticker) {
        this.sticker = sticker;
        stickerKey   = null;
        if (null == sticker) {
            stickerFilterApplied = false;
            filterPending = true;
        } else {
            filterPending = false;
            stickerIntensity = sticker.getIntensity();
        }
        applySticker(sticker);
    }

    /**
     * The value is stored even without a service, so applySticker(null) and a negative skin-smooth
     * callback can apply it again. For example, 0 calls clearSkinSmooth, while 0.5 calls
     * setSkinSmooth(0.5, skinSmoothFlag).
     */
    public final void setSkinSmoothIntensity(float intensity) {
        skinSmoothIntensity = intensity;
        if (effectService != null) {
            if (skinSmoothIntensity == 0.f) {
                effectService.clearSkinSmooth();
            } else {
                effectService.setSkinSmooth(skinSmoothIntensity, skinSmoothFlag);
            }
        }
    }

    /**
     * glGetIntegerv writes into an array at an offset, so a one-element buffer holds the result.
     * The call needs a current OpenGL ES context on the calling thread.
     */
    static private int getMaxTextureSize() {
        final int[] buf = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, buf, 0);
        return buf[0];
    }

    /**
     * The selected filter and strength are not counted. For example, skinSmoothIntensity 0.3 with
     * skinSmoothFlag false and nothing else set gives false.
     */
    public final boolean hasEffects() {
        return sticker != null || makeup != null || (skinSmoothFlag && skinSmoothIntensity > 0f)
                || effectIntensity > 0f || overlayPath != null;
    }

    // callback from service

    public final class CallbackHandler extends YukiEffectService.CallbackListener {

        @Override
        public final void onCallbackFirstDraw() {
            // The poster media is sent only when both the poster sticker and its items are set.
            if (posterSticker == null || posterItems == null) return;
            // set poster sticker's media on the first draw
            effectService.setPosterMedia(posterItems);
        }

        @Override
        public final void onCallbackSceneDraw(int width, int height) {
            if (StickerEffectController.this.listener != null) {
                StickerEffectController.this.listener.onSceneDraw(width, height);
            }
        }

        @Override
        public final void onCallbackRequiredTriggerChanged(Collection<YukiFaceTriggerType> before, Collection<YukiFaceTriggerType> after) {
            // Dropped when there is no trigger listener or no sticker set.
            if (triggerListener == null || sticker == null) return;
            triggerListener.onRequiredTriggerChanged(before);
        }

        @Override
        public final void onCallbackTriggerChange(int faceIndex, Collection<YukiFaceTriggerType> triggerTypes) {
            // The face index is not forwarded; only the trigger types are.
            if (triggerListener == null || sticker == null) return;
            triggerListener.onTriggerChanged(triggerTypes);
        }

        @Override
        public final void onCallbackFaceCountChanged(int numberOfFaces) {
            if (triggerListener == null) return;
            triggerListener.onFaceCountChanged(numberOfFaces);
        }

        /**
         * callback from effect service
         */
        @Override
        public final void onCallbackStickerFilterApplied(int status, int faceIndex) {
            // The selected filter is sent again only while pending, that is, after applyFilter or
            // setSticker(null) and before any non-null setSticker.
            stickerFilterApplied = true;
            if (filterPending)
                updateFilter(filter);
        }

        @Override
        public final void onCallbackStickerWithoutFilterApplied() {
            // Unlike the sticker-filter callback, this sends the selected filter again whether or
            // not it is pending.
            stickerFilterApplied = false;
            updateFilter(filter);
        }

        @Override
        public final void onCallbackChangeStateForEditText(boolean isTextEditSession) {

        }

        @Override
        public final void onCallbackReceiveEditableText(String id, String textData, int cursorStart, int cursorEnd) {

        }

        @Override
        public final void onCallbackSkinSmoothRequired(float count) {
            // Only a negative count applies the stored intensity again; zero or positive counts
            // are ignored.
            if (count < 0) {
                setSkinSmoothIntensity(skinSmoothIntensity);
            }
        }

        @Override public final void onCallbackRequiredTriggerTypeForTooltipChange(
                Collection<YukiTriggerTypeForTooltip> before,
                Collection<YukiTriggerTypeForTooltip> after
        ) {}

        @Override
        public final void onSoundItemFound() {
            if (StickerEffectController.this.listener == null) return;
            // just ignore
        }

        @Override public final void onSoundItemPlay(boolean isSoundOn, StickerMetadata metadata) {
            if (StickerEffectController.this.listener == null) return;

            // Passes the sound state and metadata to the host unchanged.
            StickerEffectController.this.listener.onSoundPlay(isSoundOn, metadata);
        }

        @Override public final void onSoundItemPause(boolean isSoundOn, StickerMetadata metadata) {
            if (StickerEffectController.this.listener == null) return;

            StickerEffectController.this.listener.onSoundPause(isSoundOn, metadata);
        }

        @Override public final void onSoundMute(boolean isSoundOn) {
            if (StickerEffectController.this.listener == null) return;
            // just ignore
        }

        @Override public final void onSoundVibrate(int milliSeconds) {
            if (StickerEffectController.this.listener == null) return;
            // The vibration length in milliseconds is passed through unchanged.
            StickerEffectController.this.listener.onSoundVibrate(milliSeconds);
        }

        @Override
        public final void onLoadStickerItemsByCameraPosition(boolean isFace, boolean isRear, boolean hasCollage, boolean hasPhoto) {
            if (StickerEffectController.this.listener == null) return;
            // just ignore
        }
        @Override
        public final void onLoadFaceIndexItem(boolean isPlaying) {
            // just ignore
        }

        @Override
        public final void onLaunchGalleryFaceImages(boolean isCollage) {
            if (StickerEffectController.this.listener == null) return;
            // The isCollage flag is not passed on to the host.
            StickerEffectController.this.listener.onGalleryFaceImagesRequested();
        }

        @Override public final void onCallbackSetSticker(int faceIndex, final boolean succeeded, long result) {
        }

        @Override
        public final void onPosterMediaItemError(YukiPosterMediaItem posterItem) {
            if (StickerEffectController.this.triggerListener == null) return;
        }

        @Override
        public final void onChangedSegmentationBgStatus(float elapsTime, boolean success) {
            if (StickerEffectController.this.triggerListener == null) return;
        }
    }
}
