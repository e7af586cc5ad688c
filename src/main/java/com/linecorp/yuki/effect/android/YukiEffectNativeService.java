/*
 * Bridges Java calls to the native effect engine through JNI. A single private instance, created
 * eagerly when the class loads, owns every native method. Each package-level static wrapper
 * forwards its arguments to that instance, sometimes filling in fixed defaults or unpacking an
 * object first. createEffector returns a long handle that most other calls take as their first
 * argument, and releaseEffector ends its use; setRenderConfigToKuru, enableFaceDebug and
 * enableScriptDebug take no handle. The library holding the native implementations must be loaded
 * before the first native call, or the JVM throws UnsatisfiedLinkError.
 */
package com.linecorp.yuki.effect.android;

import com.linecorp.yuki.effect.android.channel.ChannelInfo;

import java.util.List;

class YukiEffectNativeService {
    /**
     * A private constructor means the eager instance below is the only one this class creates.
     */
    private YukiEffectNativeService() {

    }
    /**
     * The native methods are instance methods, so the JNI side is always called with this object,
     * and the static wrappers reach them only through it.
     */
    private static YukiEffectNativeService instance = new YukiEffectNativeService();

    /**
     * Returns an opaque handle for the given view type, to pass to the per-effector calls and
     * finally to releaseEffector.
     */
    static long createEffector(int viewType) {
        return instance.createEffector_native(viewType);
    }
    private native long createEffector_native(int viewType);

    /**
     * Catches Throwable, including Error subclasses such as UnsatisfiedLinkError, so release never
     * propagates a failure to its caller; no other wrapper here catches anything.
     */
    static void releaseEffector(long handle) {
        try {
            instance.releaseEffector_native(handle);
        } catch (Throwable t) {
            // errors during release are ignored
        }
    }
    private native void releaseEffector_native(long handle);

    /**
     * Takes an effector handle and returns a second handle, which is the value to hand to
     * releaseNativeEffectWrapper later.
     */
    static long createNativeEffectWrapper(long handle) {
        return instance.createNativeEffectWrapper_native(handle);
    }
    private native long createNativeEffectWrapper_native(long handle);

    /**
     * Unlike releaseEffector, this does not catch, so a native failure or an unloaded library
     * surfaces to the caller.
     */
    static void releaseNativeEffectWrapper(long handle) {
        instance.releaseNativeEffectWrapper_native(handle);
    }

    private native void releaseNativeEffectWrapper_native(long handle);

    /**
     * The rotation and yuvConversion values go through unchanged; the same name string is what
     * activateScene later takes to select this scene.
     */
    static void createScene(long handle, String name, int rotation, boolean yuvConversion) {
        instance.createScene_native(handle, name, rotation, yuvConversion);
    }
    private native void createScene_native(long handle, String name, int rotation, boolean yuvConversion);

    static boolean activateScene(long handle, String name) {
        return instance.activateScene_native(handle, name);
    }
    private native boolean activateScene_native(long handle, String name);

    static String getActiveSceneName(long handle) {
        return instance.getActiveSceneName_native(handle);
    }
    private native String getActiveSceneName_native(long handle);

    static void enableViewHasIndividualGraphics(long handle, boolean enable) {
        instance.enableViewHasIndividualGraphics_native(handle, enable);
    }
    private native void enableViewHasIndividualGraphics_native(long handle, boolean enable);

    static void enableChannelMix(long handle, boolean enable) {
        instance.enableChannelMix_native(handle, enable);
    }
    private native void enableChannelMix_native(long handle, boolean enable);

    static void enableFlippedMix(long handle, boolean enable) {
        instance.enableFlippedMix_native(handle, enable);
    }
    private native void enableFlippedMix_native(long handle, boolean enable);

    static void enableChannelMirror(long handle, boolean enable) {
        instance.enableChannelMirror_native(handle, enable);
    }
    private native void enableChannelMirror_native(long handle, boolean enable);

    /**
     * Uses the eight-argument native overload with screenSize fixed at 0; no rotation is passed on
     * this path.
     */
    static int draw(long handle, int textureId, int width, int height,
                     float audioIntensity, boolean enabledMirror, boolean enabledFlip) {
        return instance.draw_native(handle, textureId, width, height, audioIntensity, 0, enabledMirror, enabledFlip);
    }

    /**
     * Selects the nine-argument overload by adding rotation; screenSize is fixed at 0, and
     * enabledRender and then false fill the two boolean slots in that order.
     */
    static int drawSimple(long handle, int textureId, int width, int height,
                    int rotation, float audioIntensity, boolean enabledRender) {
        return instance.draw_native(handle, textureId, width, height, rotation, audioIntensity, 0, enabledRender, false);
    }

    /**
     * The only wrapper that passes a caller-chosen screenSize; it uses the twelve-argument
     * overload with the timestamp fixed at 0.0f.
     */
    static int drawAdvanced(long handle, int textureId, int width, int height,
                            int rotation, float audioIntensity, int screenSize, boolean enabledRender,
                            boolean enableBlur, boolean enableFns, boolean drawOnly) {
        return instance.draw_native(handle, textureId, width, height, rotation, audioIntensity, screenSize, enabledRender, enableBlur, enableFns, drawOnly, 0.0f);
    }

    /**
     * Passes -1 as textureId, 0.0f as audio intensity and 0 as screenSize, and is the only draw
     * wrapper that forwards a real timestamp. The caller's three booleans fill the first three
     * boolean slots in order, and false fills the fourth.
     */
    static int drawTimed(long handle, int width, int height,
                   int rotation, boolean enabledMirror, boolean enableFullRect, boolean drawOnly, float timestamp) {
        return instance.draw_native(handle, -1, width, height, rotation, 0.0f, 0, enabledMirror, enableFullRect, drawOnly, false, timestamp);
    }

    /**
     * The three draw_native overloads share one Java name; the compiler picks among them by
     * argument count and types, and JNI binds each to its own signature-mangled symbol.
     */
    private native int draw_native(long handle, int textureId, int width, int height, float audioIntensity, int screenSize,
                                   boolean enabledMirror, boolean enabledFlip);

    private native int draw_native(long handle, int textureId, int width, int height, int rotation,
                           float audioIntensity, int screenSize, boolean enabledMirror, boolean enabledFlip);

    private native int draw_native(long handle, int textureId, int width, int height,
                                   int rotation, float audioIntensity, int screenSize, boolean enabledRender,
                                   boolean enabledFlip, boolean enabledFns, boolean drawOnly, float timeStamp);

    static void pause(long handle) {
        instance.pause_native(handle);
    }
    private native void pause_native(long handle);

    static void resume(long handle) {
        instance.resume_native(handle);
    }
    private native void resume_native(long handle);

    /**
     * An intensity-only counterpart to setSticker, which takes an intensity together with the path
     * when a sticker is set.
     */
    static void setStickerIntensity(long handle, float intensity) {
        instance.setStickerIntensity_native(handle, intensity);
    }
    private native void setStickerIntensity_native(long handle, float intensity);

    static void clearSticker(long handle) {
        instance.clearSticker_native(handle);
    }
    private native void clearSticker_native(long handle);

    static void addFaceIndexOffset(long handle) {
        instance.addFaceIndexOffset_native(handle);
    }
    private native void addFaceIndexOffset_native(long handle);

    /**
     * All four values go through unchanged; clearEffectPoster is the matching call that takes only
     * the handle.
     */
    static void setEffectPoster(long handle, int index, String path, int fontNameIndex) {
        instance.setEffectPoster_native(handle, index, path, fontNameIndex);
    }
    private native void setEffectPoster_native(long handle, int index, String path, int fontNameIndex);

    static void clearEffectPoster(long handle) {
        instance.clearEffectPoster_native(handle);
    }
    private native void clearEffectPoster_native(long handle);

    /**
     * The list crosses as a Java object, so the native side reads the YukiPosterMediaItem fields
     * itself; a null or empty list is passed on with no check here.
     */
    static void setEffectPosterMedia(long handle, List<YukiPosterMediaItem> items) {
        instance.setEffectPosterMedia_native(handle, items);
    }
    private native void setEffectPosterMedia_native(long handle, List<YukiPosterMediaItem> items);

    /**
     * Unlike setFilter, this variant also carries a path and a blend mode along with the index and
     * intensity.
     */
    static void setEffectFilter(long handle, int index, String path, int blendMode, float intensity) {
        instance.setEffectFilter_native(handle, index, path, blendMode, intensity);
    }
    private native void setEffectFilter_native(long handle, int index, String path, int blendMode, float intensity);

    static void setFilter(long handle, int index, float intensity) {
        instance.setFilter_native(handle, index, intensity);
    }
    private native void setFilter_native(long handle, int index, float intensity);

    /**
     * Takes only an intensity, with no index or path, unlike setFilter and setEffectFilter.
     */
    static void setFilterIntensity(long handle, float intensity) {
        instance.setFilterIntensity_native(handle, intensity);
    }
    private native void setFilterIntensity_native(long handle, float intensity);

    static void clearFilter(long handle) {
        instance.clearFilter_native(handle);
    }
    private native void clearFilter_native(long handle);

    /**
     * The updateUI flag goes through unchanged; getSkinSmoothIntensity is the matching read call.
     */
    static void setSkinSmooth(long handle, float intensity, boolean updateUI) {
        instance.setSkinSmooth_native(handle, intensity, updateUI);
    }
    private native void setSkinSmooth_native(long handle, float intensity, boolean updateUI);

    static float getSkinSmoothIntensity(long handle) {
        return instance.getSkinSmoothIntensity_native(handle);
    }
    private native float getSkinSmoothIntensity_native(long handle);

    static void clearSkinSmooth(long handle) {
        instance.clearSkinSmooth_native(handle);
    }
    private native void clearSkinSmooth_native(long handle);

    static void enableSkinSmooth(long handle, boolean enable) {
        instance.enableSkinSmooth_native(handle, enable);
    }
    private native void enableSkinSmooth_native(long handle, boolean enable);

    /**
     * Blur follows the same set, get, clear and enable pattern as skin smoothing, without the
     * updateUI flag.
     */
    static void setBlur(long handle, float intensity) {
        instance.setBlur_native(handle, intensity);
    }
    private native void setBlur_native(long handle, float intensity);

    static float getBlurIntensity(long handle) {
        return instance.getBlurIntensity_native(handle);
    }
    private native float getBlurIntensity_native(long handle);

    static void clearBlur(long handle) {
        instance.clearBlur_native(handle);
    }
    private native void clearBlur_native(long handle);

    static void enableBlur(long handle, boolean enable) {
        instance.enableBlur_native(handle, enable);
    }
    private native void enableBlur_native(long handle, boolean enable);

    /**
     * Background blur has set, get and clear calls but, unlike blur and skin smoothing, no enable
     * call.
     */
    static void setSegBgBlur(long handle, float intensity) {
        instance.setSegBgBlur_native(handle, intensity);
    }
    private native void setSegBgBlur_native(long handle, float intensity);

    static float getSegBgBlurIntensity(long handle) {
        return instance.getSegBgBlurIntensity_native(handle);
    }
    private native float getSegBgBlurIntensity_native(long handle);

    static void clearSegBgBlur(long handle) {
        instance.clearSegBgBlur_native(handle);
    }
    private native void clearSegBgBlur_native(long handle);

    static void setSegBgImage(long handle, String imagePath) {
        instance.setSegBgImage_native(handle, imagePath);
    }
    private native void setSegBgImage_native(long handle, String imagePath);

    /**
     * Reuses the native name setSegBgImage_native; the two-string overload is chosen by argument
     * count, so only the Java wrapper name differs from the single-image call.
     */
    static void setSegBgImagePair(long handle, String imagePathA, String imagePathB) {
        instance.setSegBgImage_native(handle, imagePathA, imagePathB);
    }
    private native void setSegBgImage_native(long handle, String imagePathA, String imagePathB);

    static void clearSegBgImage(long handle) {
        instance.clearSegBgImage_native(handle);
    }
    private native void clearSegBgImage_native(long handle);

    /**
     * Takes no handle; only the int config crosses to native code.
     */
    static void setRenderConfigToKuru(int config) {
        instance.setRenderConfigToKuru_native(config);
    }
    private native void setRenderConfigToKuru_native(int config);

    /**
     * The data parameter is typed Object, so the compiler checks nothing about it and the native
     * side decides how to read it.
     */
    static void setCameraConfigToKuru(long handle, Object data) {
        instance.setCameraConfigToKuru_native(handle, data);
    }
    private native void setCameraConfigToKuru_native(long handle, Object data);

    /**
     * The count is passed separately from the array, so it can differ from data.length; this
     * wrapper does not compare them.
     */
    static void setFaceDataToKuru(long handle, Object[] data, int count) {
        instance.setFaceDataToKuru_native(handle, data, count);
    }
    private native void setFaceDataToKuru_native(long handle, Object[] data, int count);

    static void setHandGestureDataToKuru(long handle, Object[] data, int count) {
        instance.setHandGestureDataToKuru_native(handle, data, count);
    }
    private native void setHandGestureDataToKuru_native(long handle, Object[] data, int count);

    /**
     * Forwards the success flag and returns the native boolean result unchanged.
     */
    static boolean setHGRInitializeResult(long handle, boolean isInitsuccess) {
        return instance.setHGRInitializeResult_native(handle, isInitsuccess);
    }
    private native boolean setHGRInitializeResult_native(long handle, boolean isInitsuccess);

    /**
     * Forwards the buffer with its width and height, a bounding box as x, y, width and height, the
     * current index, and the new-data and mirror flags, with no checks here.
     */
    static void setSegmentationValue(long handle, Object data, int width, int height, int bboxX, int bboxY, int bboxW, int bboxH,
                                     int currentIndex, boolean isNewData, boolean isMirror) {
        instance.setSegmentationValue_native(handle, data, width, height, bboxX, bboxY, bboxW, bboxH, currentIndex, isNewData, isMirror);
    }
    private native void setSegmentationValue_native(long handle, Object data, int width, int height, int bboxX, int bboxY, int bboxW, int bboxH,
                                                    int currentIndex, boolean isNewData, boolean isMirror);

    static boolean hasSegmentationNode(long handle) {
        return instance.hasSegmentationNode_native(handle);
    }
    private native boolean hasSegmentationNode_native(long handle);

    static boolean hasBlendShapeNode(long handle) {
        return instance.hasBlendShapeNode_native(handle);
    }
    private native boolean hasBlendShapeNode_native(long handle);

    /**
     * After checked and index come three floats each for position, scale and angle, in x, y, z
     * order, all passed through unchanged.
     */
    static void setSlamTransform(long handle, boolean checked, int index, float xpos, float ypos, float zpos, float scaleX, float scaleY, float scaleZ, float angleX, float angleY, float angleZ) {
        instance.setSlamTransform_native(handle, checked, index, xpos, ypos, zpos, scaleX, scaleY, scaleZ, angleX, angleY, angleZ);
    }
    private native void setSlamTransform_native(long handle, boolean checked, int index, float xpos, float ypos, float zpos, float scaleX, float scaleY, float scaleZ, float angleX, float angleY, float angleZ);

    /**
     * Both matrices are typed Object, so their layout is agreed with native code and not checked
     * here.
     */
    static void setARMatrixData(long handle, float imageWidth, float imageHeight, Object viewMatrix, Object projectionMatrix) {
        instance.setARMatrixData_native(handle, imageWidth, imageHeight, viewMatrix, projectionMatrix);
    }
    private native void setARMatrixData_native(long handle, float imageWidth, float imageHeight, Object viewMatrix, Object projectionMatrix);

    static boolean hasAR3DNode(long handle) {
        return instance.hasAR3DNode_native(handle);
    }
    private native boolean hasAR3DNode_native(long handle);

    static void setARImagePath(long handle, String path) {
        instance.setARImagePath_native(handle, path);
    }
    private native void setARImagePath_native(long handle, String path);

    static boolean isARFaceMorphingProcessing(long handle) {
        return instance.isARFaceMorphingProcessing_native(handle);
    }
    private native boolean isARFaceMorphingProcessing_native(long handle);

    static void setMakeup(long handle, String path) {
        instance.setMakeup_native(handle, path);
    }
    private native void setMakeup_native(long handle, String path);

    /**
     * Unlike the other intensity setters, this one takes a string key as well as the intensity.
     */
    static void setMakeupIntensity(long handle, String key, float intensity) {
        instance.setMakeupIntensity_native(handle, key, intensity);
    }
    private native void setMakeupIntensity_native(long handle, String key, float intensity);

    static void clearMakeup(long handle) {
        instance.clearMakeup_native(handle);
    }
    private native void clearMakeup_native(long handle);

    static void capture(long handle) {
        instance.capture_native(handle);
    }
    private native void capture_native(long handle);

    static void updateSoundItemStatus(long handle, int index, int soundId, boolean isSound) {
        instance.updateSoundItemStatus_native(handle,index, soundId, isSound);
    }
    private native void updateSoundItemStatus_native(long handle, int index, int soundId, boolean isSound);

    static void resetAllTriggerSoundItem(long handle) {
        instance.resetAllTriggerSoundItem_native(handle);
    }
    private native void resetAllTriggerSoundItem_native(long handle);

    /**
     * The imageHandle parameter is an int, unlike the long effector handle; flipMode and
     * usePrevFrame are also ints passed as given.
     */
    static void setCoverImage(long handle, int imageHandle, int flipMode, int usePrevFrame) {
        instance.setCoverImage_native(handle, imageHandle, flipMode, usePrevFrame);
    }
    private native void setCoverImage_native(long handle, int imageHandle, int flipMode, int usePrevFrame);

    static void setMaxChannelCount(long handle, int channelCount) {
        instance.setMaxChannelCount_native(handle, channelCount);
    }
    private native void setMaxChannelCount_native(long handle, int channelCount);

    /**
     * Unpacks ChannelInfo into plain values: size gives width and height, then the display and mix
     * rectangles as left, top, right, bottom, then ratio. A null info, size or rectangle throws
     * NullPointerException before native code is reached.
     */
    static void setChannel(long handle, int index, int textureId, ChannelInfo info, boolean forceFlip, int fillMode, boolean enabledFns) {
        instance.setChannel_native(handle, index, textureId, info.size.width, info.size.height,
                info.rectForDisplay.left, info.rectForDisplay.top, info.rectForDisplay.right, info.rectForDisplay.bottom,
                info.rectForMix.left, info.rectForMix.top, info.rectForMix.right, info.rectForMix.bottom,
                info.ratio, forceFlip, fillMode, enabledFns);
    }
    private native void setChannel_native(long handle, int index, int textureId, int layerWidth, int layerHeight,
            float displayLeft, float displayTop, float displayRight, float displayBottom,
            float mixLeft, float mixTop, float mixRight, float mixBottom,
            float ratio, boolean forceFlip, int fillMode, boolean enableFullRect);

    /**
     * Each of setChannel and setChannelLayer has its own remove call that takes the same index.
     */
    static void removeChannel(long handle, int index) {
        instance.removeChannel_native(handle, index);
    }
    private native void removeChannel_native(long handle, int index);

    /**
     * Unpacks ChannelInfo the same way as setChannel, except width and height come from
     * info.layerWidth and info.layerHeight instead of info.size, and only a mirror flag follows
     * ratio.
     */
    static void setChannelLayer(long handle, int index, int textureId, ChannelInfo info, boolean mirror) {
        instance.setChannelLayer_native(handle, index, textureId, info.layerWidth, info.layerHeight,
                info.rectForDisplay.left, info.rectForDisplay.top, info.rectForDisplay.right, info.rectForDisplay.bottom,
                info.rectForMix.left, info.rectForMix.top, info.rectForMix.right, info.rectForMix.bottom,
                info.ratio, mirror);
    }
    private native void setChannelLayer_native(long handle, int index, int textureId, int layerWidth, int layerHeight,
            float displayLeft, float displayTop, float displayRight, float displayBottom,
            float mixLeft, float mixTop, float mixRight, float mixBottom,
            float ratio, boolean mirror);

    static void removeChannelLayer(long handle, int index) {
        instance.removeChannelLayer_native(handle, index);
    }
    private native void removeChannelLayer_native(long handle, int index);

    static int getChannelCount(long handle) {
        return instance.getChannelCount_native(handle);
    }
    private native int getChannelCount_native(long handle);

    static void setChannelVisible(long handle, int index, boolean invisible) {
        instance.setChannelVisible_native(handle, index, invisible);
    }
    private native void setChannelVisible_native(long handle, int index, boolean invisible);

    static void setChannelFlipped(long handle, boolean flip) {
        instance.setChannelFlipped_native(handle, flip);
    }
    private native void setChannelFlipped_native(long handle, boolean flip);

    /**
     * The listener object is handed to native code as is, and this wrapper returns without waiting
     * for any completion.
     */
    static void clearSequenceStickerCache(long handle, YukiEffectService.CommandCompletionListener callback) {
        instance.clearSequenceStickerCache_native(handle, callback);
    }
    private native void clearSequenceStickerCache_native(long handle, YukiEffectService.CommandCompletionListener callback);

    /**
     * The colour components are ints forwarded unchanged, with no range check or clamping here.
     */
    static void setBackgroundColor(long handle, int r, int g, int b, int a) {
        instance.setBackgroundColor_native(handle, r, g, b, a);
    }
    private native void setBackgroundColor_native(long handle, int r, int g, int b, int a);

    static void kuruTouchUp(long handle) {
        instance.kuruTouchUp_native(handle);
    }
    private native void kuruTouchUp_native(long handle);

    /**
     * The timeStamp here is a long, unlike the float timestamp that drawTimed takes.
     */
    static void kuruTouchMove(long handle, float x, float y, long timeStamp) {
        instance.kuruTouchMove_native(handle, x, y, timeStamp);
    }
    private native void kuruTouchMove_native(long handle, float x, float y, long timeStamp);

    /**
     * Carries two touch points, (x0, y0) and (x1, y1), with one shared timestamp.
     */
    static void kuruMultiTouchMove(long handle, float x0, float y0, float x1, float y1, long timeStamp) {
        instance.kuruMultiTouchMove_native(handle, x0, y0, x1, y1, timeStamp);
    }
    private native void kuruMultiTouchMove_native(long handle, float x0, float y0, float x1, float y1, long timeStamp);

    /**
     * Like setRenderConfigToKuru, this takes no handle.
     */
    static void enableFaceDebug(boolean enable) {
        instance.enableFaceDebug_native(enable);
    }
    private native void enableFaceDebug_native(boolean enable);

    static void enableScriptDebug(boolean enable) {
        instance.enableScriptDebug_native(enable);
    }
    private native void enableScriptDebug_native(boolean enable);

    static void clearSoundExtension(long handle) {
        instance.clearSoundExtension_native(handle);
    }
    private native void clearSoundExtension_native(long handle);

    /**
     * The index here is a String, unlike the int indexes used by the sticker, poster and filter
     * calls.
     */
    static void setEffectText(long handle, String index, String text) {
        instance.setEffectText_native(handle, index, text);
    }
    private native void setEffectText_native(long n_refHandle, String index, String text);

    static void resetKuruEngine(long handle) {
        instance.resetKuruEngine_native(handle);
    }
    private native void resetKuruEngine_native(long handle);

    /**
     * Fixes pngCategoryId at 0L, so callers cannot choose it; the other arguments pass through in
     * order.
     */
    static void setSticker(long handle, int index, String path, String illustPosData, int stickerType, float intensity) {
                instance.setSticker_native(handle, index, path, illustPosData, stickerType, 0L, intensity);
    }

    private native void setSticker_native(long handle, int index, String path, String illustPosData, int stickerType, long pngCategoryId, float intensity);

}
