/*
 * Receives events keyed by a long handle and forwards each one to the CallbackListener stored
 * under that key in the inherited KeyedCache, so one process-wide instance serves many keyed
 * clients. Every handler looks the listener up and does nothing if it is absent. Otherwise it
 * passes its arguments on in order, first wrapping some raw strings in StickerJsonReader,
 * StickerMetadata, TextSticker or YukiPosterMediaItem objects. The text handlers return a value to
 * their caller and fall back to a default TextureInfo or false when no listener is registered. The
 * instance also lazily owns one shared YukiPackageService.
 */
package com.linecorp.yuki.effect.android;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.linecorp.yuki.base.android.JNIObjectPool;
import com.linecorp.yuki.content.android.YukiPackageService;
import com.linecorp.yuki.content.android.common.TextAttributes;
import com.linecorp.yuki.content.android.common.TextureInfo;
import com.linecorp.yuki.content.android.sticker.StickerJsonReader;
import com.linecorp.yuki.content.android.sticker.StickerMetadata;
import com.linecorp.yuki.content.android.sticker.text.TextSticker;
import com.linecorp.yuki.content.android.util.KeyedCache;

/**
 * internal native service
 */
class YukiEffectSingletonService extends KeyedCache<YukiEffectSingletonService.CallbackListener> {


    /**
     * Built eagerly when the class initializes, so the single instance and its JNIObjectPool
     * registration exist before instance() first returns; the constructor is private, so this is
     * the only instance.
     */
    private static YukiEffectSingletonService sharedInstance = new YukiEffectSingletonService();

    /**
     * Created on the first getPackageService call and reused after that; only touched under that
     * method's lock.
     */
    private YukiPackageService _packageService = null;

    private YukiEffectSingletonService() {
        super();
        // Registers this object with JNIObjectPool under the slash-separated JNI form of its class
        // name, passing the live instance itself.
        JNIObjectPool.set("com/linecorp/yuki/effect/android/YukiEffectSingletonService", this);
    }

    @Keep
    public static YukiEffectSingletonService instance() {
        return sharedInstance;
    }


    @Keep
    private void onCallbackFirstDraw(long key) {
        CallbackListener callbackListener = getValue(key);
        if (callbackListener != null) {
            callbackListener.onCallbackFirstDraw();
        }
    }


    /**
     * Forwards the drawn frame size, width first and then height.
     */
    @Keep
    private void onCallbackSceneDraw(long key, int width, int height) {
        CallbackListener callbackListener = getValue(key);
        if (callbackListener != null) {
            callbackListener.onCallbackSceneDraw(width, height);
        }
    }


    /**
     * Values are passed by position, so state arrives as the listener's requiredReset argument.
     */
    @Keep
    private void onCallbackRequiredTriggerChanged(long key, int triggerTypeValue, int state) {
        CallbackListener callbackListener = getValue(key);
        if (callbackListener != null) {
            callbackListener.onCallbackRequiredTriggerChanged(triggerTypeValue, state);
        }
    }


    @Keep
    private void onCallbackTriggerChange(long key, int triggerTypeValue, int state) {
        CallbackListener callbackListener = getValue(key);
        if (callbackListener != null) {
            callbackListener.onCallbackTriggerChange(triggerTypeValue, state);
        }
    }


    @Keep
    private void onCallbackTriggerChangeEnd(long key) {
        CallbackListener callbackListener = getValue(key);
        if (callbackListener != null) {
            callbackListener.onCallbackTriggerChangeEnd();
        }
    }

    @Keep
    private void onCallbackFaceCountChanged(long key, int faceCount) {
        CallbackListener callbackListener = getValue(key);
        if (callbackListener != null) {
            callbackListener.onCallbackFaceCountChanged(faceCount);
        }
    }


    /**
     * state is handed on as the listener's requiredTypeValue parameter.
     */
    @Keep
    private void onCallbackRequiredTriggerTypeForTooltipChange(long key, int triggerTypeValue, int state) {
        CallbackListener callbackListener = getValue(key);
        if (callbackListener != null) {
            callbackListener.onCallbackRequiredTriggerTypeForTooltipChange(triggerTypeValue, state);
        }
    }


    /**
     * Arguments map by position, not by name: serviceType becomes stickerType, applied becomes
     * isNativePath, and providerHandle becomes stickerId.
     */
    @Keep
    private void onCallbackSetSticker(long key, int serviceType, boolean applied, long providerHandle) {
        CallbackListener callbackListener = getValue(key);
        if (callbackListener != null) {
            callbackListener.onCallbackSetSticker(serviceType, applied, providerHandle);
        }
    }


    @Keep
    private void onCallbackSetStickerIntensity(long key, float intensity, boolean applied) {
        CallbackListener callbackListener = getValue(key);
        if (callbackListener != null) {
            callbackListener.onCallbackSetStickerIntensity(intensity, applied);
        }
    }


    @Keep
    private void onCallbackClearSticker(long key, boolean applied) {
        CallbackListener callbackListener = getValue(key);
        if (callbackListener != null) {
            callbackListener.onCallbackClearSticker(applied);
        }
    }


    /**
     * serviceType is passed as the listener's filterId and applied as its isNativePath.
     */
    @Keep
    private void onCallbackSetFilter(long key, int serviceType, boolean applied) {
        CallbackListener callbackListener = getValue(key);
        if (callbackListener != null) {
            callbackListener.onCallbackSetFilter(serviceType, applied);
        }
    }


    @Keep
    private void onCallbackSetFilterIntensity(long key, float intensity, boolean applied) {
        CallbackListener callbackListener = getValue(key);
        if (callbackListener != null) {
            callbackListener.onCallbackSetFilterIntensity(intensity, applied);
        }
    }


    @Keep
    private void onCallbackClearFilter(long key, boolean applied) {
        CallbackListener callbackListener = getValue(key);
        if (callbackListener != null) {
            callbackListener.onCallbackClearFilter(applied);
        }
    }


    /**
     * The same byte array reference is handed on, with stride, width and height unchanged, so the
     * listener sees exactly the buffer this handler received.
     */
    @Keep
    private void onCallbackCapture(long key, byte[] data, int stride, int width, int height) {
        CallbackListener callbackListener = getValue(key);
        if (callbackListener != null) {
            callbackListener.onCallbackCapture(data, stride, width, height);
        }
    }

    @Keep
    private void onCallbackStickerFilterApplied(long key, int stickerLutId, int filterLutId) {
        CallbackListener callbackListener = getValue(key);
        if (callbackListener != null) {
            callbackListener.onCallbackStickerFilterApplied(stickerLutId, filterLutId);
        }
    }

    @Keep
    private void onCallbackStickerWithoutFilterApplied(long key) {
        CallbackListener callbackListener = getValue(key);
        if (callbackListener != null) {
            callbackListener.onCallbackStickerWithoutFilterApplied();
        }
    }

    @Keep
    private void onCallbackSkinSmoothRequired(long key, float smoothLevel) {
        CallbackListener callbackListener = getValue(key);
        if (callbackListener != null) {
            callbackListener.onCallbackSkinSmoothRequired(smoothLevel);
        }
    }

    @Keep
    private void onLoadFaceIndexItem(long key, boolean applied) {
        CallbackListener callbackListener = getValue(key);
        if (callbackListener != null) {
            callbackListener.onLoadFaceIndexItem(applied);
        }
    }

    /**
     * The path is wrapped in a new StickerJsonReader only when a listener exists, so no reader is
     * built for an unknown key.
     */
    @Keep
    private void onUnhandledItemFound(long key, String path) {
        CallbackListener callbackListener = getValue(key);
        if (callbackListener != null) {
            callbackListener.onUnhandledStickerItemFound(new StickerJsonReader(path));
        }
    }

    @Keep
    private void onSoundItemFound(long key) {
        CallbackListener callbackListener = getValue(key);
        if (callbackListener != null) {
            callbackListener.onSoundItemFound();
        }
    }

    /**
     * The metadata JSON string is wrapped in a new StickerMetadata only when a listener exists;
     * onSoundItemPause below does the same.
     */
    @Keep
    private void onSoundItemPlay(long key, boolean applied, String metadataJson) {
        CallbackListener callbackListener = getValue(key);
        if (callbackListener != null) {
            callbackListener.onSoundItemPlay(applied, new StickerMetadata(metadataJson));
        }
    }

    @Keep
    private void onSoundItemPause(long key, boolean applied, String metadataJson) {
        CallbackListener callbackListener = getValue(key);
        if (callbackListener != null) {
            callbackListener.onSoundItemPause(applied, new StickerMetadata(metadataJson));
        }
    }

    @Keep
    private void onSoundMute(long key, boolean applied) {
        CallbackListener callbackListener = getValue(key);
        if (callbackListener != null) {
            callbackListener.onSoundMute(applied);
        }
    }

    /**
     * direction reaches the listener as its triggerTypeValue argument.
     */
    @Keep
    private void onSoundVibrate(long key, int direction) {
        CallbackListener callbackListener = getValue(key);
        if (callbackListener != null) {
            callbackListener.onSoundVibrate(direction);
        }
    }

    @Keep
    private void onLoadStickerItemsByCameraPosition(long key, boolean loadFront, boolean loadFrontDepth,
                                                    boolean loadBack, boolean loadBackDepth) {
        CallbackListener callbackListener = getValue(key);
        if (callbackListener != null) {
            callbackListener.onLoadStickerItemsByCameraPosition(loadFront, loadFrontDepth, loadBack, loadBackDepth);
        }
    }

    @Keep
    private void onLaunchGalleryFaceImages(long key, boolean applied) {
        CallbackListener callbackListener = getValue(key);
        if (callbackListener != null) {
            callbackListener.onLaunchGalleryFaceImages(applied);
        }
    }

    /**
     * Returns a TextureInfo serialized with toString(",") as a string. With a listener, the
     * sticker JSON is built into a TextSticker, given resPath as its sticker path, and the
     * listener supplies the TextureInfo; without one, a freshly constructed default TextureInfo is
     * serialized instead.
     */
    @Keep
    private String onGenerateTextSampler(long key, String stickerJson, String resPath) {
        CallbackListener callbackListener = getValue(key);
        // Default result, kept when no listener is registered for key.
        TextureInfo textureInfo = new TextureInfo();

        if (callbackListener != null) {
            TextSticker sticker = new TextSticker.Builder()
                    .fromJson(stickerJson)
                    .build();
            // Set after build so the listener receives a sticker that already carries the resource
            // path.
            sticker.setStickerPath(resPath);
            textureInfo = callbackListener.onGenerateTextSampler(sticker);
        }
        return textureInfo.toString(",");
    }

    /**
     * Returns the listener's answer, or false when no listener is registered.
     */
    @Keep
    private boolean onGenerateTextImage(long key, String text, String textLabelName, TextAttributes textAttributes) {
        CallbackListener callbackListener = getValue(key);
        if (callbackListener != null) {
            return callbackListener.onGenerateTextImage(text, textLabelName, textAttributes);
        }
        return false;
    }

    /**
     * Unlike onGenerateTextSampler, returns the TextureInfo object itself rather than a string:
     * the listener's result as is when one exists, otherwise a new default TextureInfo.
     */
    @Keep
    private TextureInfo onGenerateTextTexture(long key, String textLabelName, TextAttributes textAttributes) {
        CallbackListener callbackListener = getValue(key);
        TextureInfo textureInfo = new TextureInfo();
        if (callbackListener != null) {
            return callbackListener.onGenerateTextTexture(textLabelName, textAttributes);
        }
        return textureInfo;
    }
    @Keep
    private void onCallbackChangeStateForEditText(long key, boolean isEditable) {
        CallbackListener callbackListener = getValue(key);
        if (callbackListener != null) {
            callbackListener.onCallbackChangeStateForEditText(isEditable);
        }
    }

    /**
     * Arguments pass in order: labelName to str, text to attributes, textPositionId to
     * caretStartPos and textDirectionId to caretStartEnd.
     */
    @Keep
    private void onCallbackReceiveEditableText(long key, String labelName, String text, int textPositionId, int textDirectionId) {
        CallbackListener callbackListener = getValue(key);
        if (callbackListener != null) {
            callbackListener.onCallbackReceiveEditableText(labelName, text, textPositionId, textDirectionId);
        }
    }


    @Keep
    private void onInitializeHandGestureDetector(long key, String path) {
        CallbackListener callbackListener = getValue(key);
        if (null != callbackListener) {
            callbackListener.onInitializeHandGestureDetector(path);
        }
    }

    @Keep
    private void onFinalizeHandGestureDetector(long key) {
        CallbackListener callbackListener = getValue(key);
        if (null != callbackListener) {
            callbackListener.onFinalizeHandGestureDetector();
        }
    }

    /**
     * faceImage becomes the item's path and headPose its type, through the two-argument
     * YukiPosterMediaItem constructor.
     */
    @Keep
    private void onPosterMediaItemError(long key, String faceImage, String headPose) {
        CallbackListener callbackListener = getValue(key);
        if (null != callbackListener) {
            callbackListener.onPosterMediaItemError(new YukiPosterMediaItem(faceImage, headPose));
        }
    }

    /**
     * Package-private rather than private, so classes in this package can also call it directly;
     * it forwards ratio and isPerson.
     */
    @Keep
    void onChangedSegmentationBgStatus(long key, float ratio, boolean isPerson) {
        CallbackListener callbackListener = getValue(key);
        if (callbackListener != null) {
            callbackListener.onChangedSegmentationBgStatus(ratio, isPerson);
        }
    }

    /**
     * Lazily creates the package service on the first call and returns that same object
     * afterwards; synchronized so two threads calling at once cannot each create one.
     */
    @Keep
    public synchronized YukiPackageService getPackageService() {
        if (_packageService == null) {
            _packageService = new YukiPackageService();
        }

        return _packageService;
    }


    /**
     * Implemented by each client stored in the cache under its key; every method here matches one
     * handler above, and the three text methods return values back to that handler's caller.
     */
    @Keep
    public interface CallbackListener {

        void onCallbackFirstDraw();

        void onCallbackSceneDraw(int frameWidth, int frameHeight);

        void onCallbackRequiredTriggerChanged(int triggerTypeValue, int requiredReset);

        void onCallbackTriggerChange(int triggerTypeValue, int state);

        void onCallbackTriggerChangeEnd();

        void onCallbackFaceCountChanged(int faceCount);

        void onCallbackRequiredTriggerTypeForTooltipChange(int triggerTypeValue, int requiredTypeValue);

        void onCallbackSetSticker(int stickerType, boolean isNativePath, long stickerId);

        void onCallbackSetStickerIntensity(float intensity, boolean isNativePath);

        void onCallbackClearSticker(boolean isNativePath);

        void onCallbackSetFilter(int filterId, boolean isNativePath);

        void onCallbackSetFilterIntensity(float intensity, boolean isNativePath);

        void onCallbackClearFilter(boolean isNativePath);

        void onCallbackCapture(byte[] data, int stride, int width, int height);

        void onCallbackStickerFilterApplied(int stickerLutId, int filterLutId);

        void onCallbackStickerWithoutFilterApplied();

        void onCallbackSkinSmoothRequired(float smoothLevel);

        void onLoadFaceIndexItem(boolean required);

        void onUnhandledStickerItemFound(@NonNull StickerJsonReader stickerJsonReader);

        void onSoundItemFound();

        void onSoundItemPlay(boolean isNativePath, @NonNull StickerMetadata soundMetadata);

        void onSoundItemPause(boolean isNativePath, @NonNull StickerMetadata stickerMetadata);

        void onSoundMute(boolean isMute);

        void onSoundVibrate(int triggerTypeValue);

        void onLoadStickerItemsByCameraPosition(boolean loadFront, boolean loadFrontDepth, boolean loadBack,
                                                boolean loadBackDepth);

        void onLaunchGalleryFaceImages(boolean loading);

        TextureInfo onGenerateTextSampler(TextSticker textSticker);

        boolean onGenerateTextImage(String text, String textLabelName, TextAttributes textAttributes);

        TextureInfo onGenerateTextTexture(String textLabelName, TextAttributes textAttributes);

        void onCallbackChangeStateForEditText(boolean isEditable);

        void onCallbackReceiveEditableText(String str, String attributes, int caretStartPos, int caretStartEnd);

        void onInitializeHandGestureDetector(String yukiETCAssetsPath);

        void onFinalizeHandGestureDetector();

        void onPosterMediaItemError(YukiPosterMediaItem posterMediaItem);

        void onChangedSegmentationBgStatus(float ratio, boolean isPerson);
    }
}
