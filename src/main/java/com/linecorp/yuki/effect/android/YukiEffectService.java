/*
 * Wraps one native effect engine instance, identified by nativeId, for Android callers: the bulk
 * of the public methods forward their arguments plus that id to the static YukiEffectNativeService
 * bridge, adding defaults, null handling or sticker metadata file checks on the way. The
 * constructor creates the native effector and its wrapper, registers this object in the shared
 * singleton cache under its id and starts a render callback thread; release undoes these steps, so
 * the other calls belong between the two. Events come back through the
 * YukiEffectSingletonService.CallbackListener methods. Those methods record sticker and filter
 * state in a locked CurrentEffectState, then re-post each event before the user's CallbackListener
 * sees it: scene draws go to the render thread and the rest go to the main looper. Text rendering
 * callbacks draw text into bitmaps and turn them into GL textures or PNG files.
 */
package com.linecorp.yuki.effect.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.webkit.MimeTypeMap;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.linecorp.yuki.base.android.DebugLog;
import com.linecorp.yuki.content.android.YukiContentNativeService;
import com.linecorp.yuki.content.android.YukiEffectFilterService;
import com.linecorp.yuki.content.android.YukiMakeupService;
import com.linecorp.yuki.content.android.YukiStickerService;
import com.linecorp.yuki.content.android.source.StickerItem;
import com.linecorp.yuki.content.android.source.YukiStickerSource;
import com.linecorp.yuki.content.android.source.SourceType;
import com.linecorp.yuki.content.android.common.Dimensions;
import com.linecorp.yuki.content.android.common.TextAttributes;
import com.linecorp.yuki.content.android.common.TextureInfo;
import com.linecorp.yuki.content.android.makeup.YukiMakeup;
import com.linecorp.yuki.content.android.pkg.StickerTextRenderer;
import com.linecorp.yuki.content.android.pkg.TypefaceCache;
import com.linecorp.yuki.content.android.sticker.StickerJsonReader;
import com.linecorp.yuki.content.android.sticker.StickerMetadata;
import com.linecorp.yuki.content.android.sticker.YukiFaceTriggerType;
import com.linecorp.yuki.content.android.sticker.YukiSticker;
import com.linecorp.yuki.content.android.sticker.YukiTriggerTypeForTooltip;
import com.linecorp.yuki.content.android.sticker.text.TextRenderer;
import com.linecorp.yuki.content.android.sticker.text.TextSticker;
import com.linecorp.yuki.content.android.util.DisplayUtils;
import com.linecorp.yuki.content.android.util.KeyedCache;
import com.linecorp.yuki.effect.android.channel.ChannelInfo;
import com.linecorp.yuki.effect.android.filter.YukiFilterService;
import com.linecorp.yuki.effect.android.texture.TextureUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

/**
 * Effect Service Class
 */
public final class YukiEffectService implements YukiEffectSingletonService.CallbackListener {

    /**
     * Fixed tag without the instance id, used by a few logs such as those in drawEffectToBitmap,
     * setMakeup and setSegBgImage; the other messages go through logTag, which appends the native
     * id.
     */
    private static final String TAG = "YukiEffectService";

    /**
     * Address of the native wrapper created from nativeId in the constructor; it is only read here
     * through getNativeWrapperAddr, and release does not reset it.
     */
    private long nativeWrapperAddr = 0;
    /**
     * Handle returned by createEffector. It is the first argument of the per-instance native
     * calls, the registry key as a decimal string and part of each logTag. It keeps its value
     * after release, so calls made after release still carry the old id.
     */
    private long nativeId = 0;
    private final ServiceType serviceType;
    private CallbackListener callbackListener = null;
    private HandGestureDetectorListener handGestureListener;
    /**
     * Bound to the main looper at construction, so listener callbacks posted through it run on the
     * UI thread whichever thread the native side calls back on.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One dedicated thread per service, named RenderCallbackThread, started in the constructor;
     * release quits its looper.
     */
    private HandlerThread renderThread;
    /**
     * Runs the onCallbackSceneDraw notifications, and is handed out by getRenderHandler so callers
     * can queue their own work on the same thread.
     */
    private Handler renderHandler;
    /**
     * Snapshot of the sticker and filter id and intensity. The onCallbackSet and onCallbackClear
     * methods write it, and the getCurrent getters read it, each under its lock.
     */
    private CurrentEffectState currentState = new CurrentEffectState();
    /**
     * Last object given to setCameraConfigToKuru, kept so getCameraConfig can hand back the same
     * reference.
     */
    private Object cameraConfig;

    /**
     * Typeface cache shared across renderTextBitmap calls; it is created on first use, then
     * emptied and dropped in release.
     */
    private TypefaceCache cache;
    /**
     * Filled in on first use by getFilterService with this instance's native id.
     */
    private YukiFilterService filterService = null;

    /**
     * Includes the native id so log lines from several services can be told apart; for id 7 the
     * tag reads "YukiEffectService : 7".
     */
    private String logTag() {
        return "YukiEffectService : " + getId();
    }

    @Keep
    public final YukiFilterService getFilterService() {
        // Built on first request rather than in the constructor; later calls return the same
        // object tied to this nativeId.
        if (filterService == null) {
            filterService = new YukiFilterService(nativeId);
        }
        return filterService;
    }

/**
     * Service Type
     */
    @Keep
    public enum ServiceType {
        /**
         * Each constant stores an explicit id, which the constructor passes to createEffector. The
         * ids run 0 to 5 in declaration order, but they are stored values rather than ordinal(),
         * so reordering the constants would not change what native receives.
         */
        Unknown(0),
        Live(1),
        LiveDE(2),
        VoIP(3),
        LINE(4),
        LINEPicture(5);
        private final int type;

        /**
         * constructor func
         * @param type self type id
         */
        ServiceType(int type) {
            this.type = type;
        }

        /**
         * serviceType getter
         * @return self type id
         */
        public final int getType() {
            return type;
        }
    }

    /**
     * Get Version
     * @return version string
     */
    @Keep
    public static final String getVersion() {
        return "2.18.5.2015";
    }

    /**
     * setServiceKey
     * @param key　Service key string
     */
    public static void setServiceKey(final String key) {
        // Static and not tied to any instance: the key goes to the shared content native service,
        // and a null key is sent as an empty string so the native call receives a non-null value.
        YukiContentNativeService.getInstance().setServiceKey_native(key == null ? "" : key);
    }

    /**
     * constructor func
     * @param serviceType selft serviceType param
     */
    YukiEffectService(final ServiceType serviceType) {
        this.serviceType = serviceType;
        // The effector has to exist before the wrapper, because the wrapper is created from the id
        // returned here; release tears them down in the reverse order.
        this.nativeId = YukiEffectNativeService.createEffector(serviceType.getType());
        this.nativeWrapperAddr = YukiEffectNativeService.createNativeEffectWrapper(this.nativeId);
        // Registers this instance in the singleton KeyedCache under String.valueOf(nativeId). It
        // locks on the cache map, as release does when it removes the same key.
        KeyedCache registry = YukiEffectSingletonService.instance();
        long id = nativeId;
        synchronized (registry.cache) {
            registry.cache.put(String.valueOf(id), this);
        }

        // The render thread is started per instance; onCallbackSceneDraw posts to its handler, and
        // release quits its looper.
        renderThread = new HandlerThread("RenderCallbackThread");
        renderThread.start();
        renderHandler = new Handler(renderThread.getLooper());

        DebugLog.logDebug(logTag(), "YukiEffectService created.");
    }


    /**
     * Set CallbackListner
     * @param listener
     */
    @Keep
    public final void setCallbackListener(final CallbackListener listener) {
        // The field is read inside each posted Runnable, not when the event arrives. A listener
        // set or cleared before the Runnable runs therefore decides whether that event is
        // delivered.
        callbackListener = listener;
    }

    /**
     * Set HandGestureDetectorListner
     * @param listener HandGestureDetectorListener instance
     */
    @Keep
    public final void setHandGestureDetectorListener(final HandGestureDetectorListener listener) {
        // Receives the hand gesture detector initialize and finalize requests on the main looper;
        // while it is null those requests are dropped.
        this.handGestureListener = listener;
    }

    /**
     * Get ID
     * @return Native ID
     */
    @Keep
    private long getId() {
        return nativeId;
    }

    /**
     * Get Native Wrapper Address
     * @return Native Wrapper Address
     */
    @Keep
    public final long getNativeWrapperAddr() {
        return nativeWrapperAddr;
    }

    /**
     * Get RenderHandler
     * @return RenderHandler Instace
     */
    @Keep
    public final Handler getRenderHandler() {
        return renderHandler;
    }

    /**
     * Release Service
     */
    @Keep
    public final void release() {
        DebugLog.logDebug(logTag(), "release called");
        // Looper.quit discards messages still queued, so pending scene-draw notifications are
        // dropped. This step runs before the native side is torn down.
        if (renderHandler != null && renderHandler.getLooper() != null) {
            renderHandler.getLooper().quit();
        }
        // Removes the registry entry under the same lock and key that the constructor used, before
        // the native effector is released.
        KeyedCache registry = YukiEffectSingletonService.instance();
        long id = nativeId;
        synchronized (registry.cache) {
            registry.cache.remove(String.valueOf(id));
        }
        // Wrapper first, then the effector, the reverse of the order in which the constructor
        // created them.
        YukiEffectNativeService.releaseNativeEffectWrapper(nativeId);
        YukiEffectNativeService.releaseEffector(getId());

        // The four typeface maps are cleared and the cache reference dropped, so a later
        // renderTextBitmap call would build a fresh TypefaceCache.
        if (cache != null) {
            cache.regularTypefaces.clear();
            cache.boldTypefaces.clear();
            cache.italicTypefaces.clear();
            cache.boldItalicTypefaces.clear();
            cache = null;
        }
    }

    /**
     * Create Scene
     * @param name
     * @param scene_type SceneType instance
     * @param active boolean value
     */
    @Keep
    public final void createScene(final String name, final SceneType scene_type, final boolean active) {
        // scene_type must be non-null because its value field is read directly; the name and
        // active flag are passed as given.
        YukiEffectNativeService.createScene(nativeId, name, scene_type.value, active);
    }

    /**
     * activate Scene
     * @param name
     * @return activate func result
     */
    @Keep
    public final boolean activateScene(final String name) {
        return YukiEffectNativeService.activateScene(nativeId, name);
    }

    /**
     * get activate Scene name
     * @return Scene name
     */
    @Keep
    public final String getActiveSceneName() {
        return YukiEffectNativeService.getActiveSceneName(nativeId);
    }

    /**
     * set Max Channel count
     * @param count Max channel count
     */
    @Keep
    public final void setMaxChannelCount(final int count) {
        YukiEffectNativeService.setMaxChannelCount(nativeId, count);
    }

    /**
     * Set Channel
     * @param color_channel_index
     * @param bg_channel_index
     * @param channel
     */
    @Keep
    public final void setChannel(final int color_channel_index, final int bg_channel_index, final ChannelInfo channel) {
        // Short form that matches the six-argument overload called with enable_video_stream true,
        // selfie_mode_config 0 and is_input_flipped false.
        YukiEffectNativeService.setChannel(nativeId, color_channel_index, bg_channel_index, channel, true, 0, false);
    }

    /**
     * Set Channel
     * @param color_channel_index
     * @param bg_channel_index
     * @param channel
     * @param enable_video_stream
     * @param selfie_mode_config
     * @param is_input_flipped
     */
    @Keep
    public final void setChannel(final int color_channel_index, final int bg_channel_index, final ChannelInfo channel, final boolean enable_video_stream,
            final int selfie_mode_config, final boolean is_input_flipped) {
        YukiEffectNativeService.setChannel(
                nativeId, color_channel_index, bg_channel_index, channel, enable_video_stream, selfie_mode_config, is_input_flipped);
    }

    /**
     * Remove Channel
     * @param channel
     */
    @Keep
    public final void removeChannel(final int channel) {
        YukiEffectNativeService.removeChannel(nativeId, channel);
    }

    /**
     * Set Channel Layer
     * @param color_channel_index
     * @param bg_channel_index
     * @param channel
     */
    @Keep
    public final void setChannelLayer(final int color_channel_index, final int bg_channel_index, final ChannelInfo channel) {
        // Short form of the next overload with enable_video_stream fixed to true.
        YukiEffectNativeService.setChannelLayer(nativeId, color_channel_index, bg_channel_index, channel, true);
    }

    /**
     * Set Channel Layer
     * @param color_channel_index
     * @param bg_channel_index
     * @param channel
     * @param enable_video_stream
     */
    @Keep
    public final void setChannelLayer(final int color_channel_index, final int bg_channel_index, final ChannelInfo channel, final boolean enable_video_stream) {
        YukiEffectNativeService.setChannelLayer(nativeId, color_channel_index, bg_channel_index, channel, enable_video_stream);
    }

    /**
     * Remove Channel Layer
     * @param channel
     */
    @Keep
    public final void removeChannelLayer(final int channel) {
        YukiEffectNativeService.removeChannelLayer(nativeId, channel);
    }

    /**
     * Set Channel Flipped
     * @param flipped
     */
    @Keep
    public final void setChannelFlipped(final boolean flipped) {
        YukiEffectNativeService.setChannelFlipped(nativeId, flipped);
    }

    /**
     * Set Channel Visible
     * @param channel
     * @param visible
     */
    @Keep
    public final void setChannelVisible(final int channel, final boolean visible) {
        YukiEffectNativeService.setChannelVisible(nativeId, channel, visible);
    }

    /**
     * Get Channel Count
     * @return Channel Count
     */
    @Keep
    public final int getChannelCount() {
        return YukiEffectNativeService.getChannelCount(nativeId);
    }

    /**
     * pause
     */
    @Keep
    public final void pause() {
        DebugLog.logDebug(logTag(), "pause called");
        // Forwards only: the render thread and the callback handlers on the Java side keep running
        // while native is paused.
        YukiEffectNativeService.pause(getId());
    }

    /**
     * resume
     */
    @Keep
    public final void resume() {
        DebugLog.logDebug(logTag(), "resume called");
        YukiEffectNativeService.resume(getId());
    }

    /**
     * Set ViewHasIndividulGraphics
     * @param flipped
     */
    @Keep
    public final void enableViewHasIndividualGraphics(final boolean flipped) {
        YukiEffectNativeService.enableViewHasIndividualGraphics(nativeId, flipped);
    }

    /**
     * Enable Channel Mix
     * @param flipped
     */
    @Keep
    public final void enableChannelMix(final boolean flipped) {
        YukiEffectNativeService.enableChannelMix(nativeId, flipped);
    }

    /**
     * enable Flipped Mix
     * @param flipped
     */
    @Keep
    public final void enableFlippedMix(final boolean flipped) {
        YukiEffectNativeService.enableFlippedMix(nativeId, flipped);
    }

    /**
     * enable Channel Mirror
     * @param flipped
     */
    @Keep
    public final void enableChannelMirror(final boolean flipped) {
        YukiEffectNativeService.enableChannelMirror(nativeId, flipped);
    }

    /**
     * effect Draw to Texture
     * @param texture_id
     * @param width
     * @param height
     * @return bitmap texture id
     */
    @Keep
    public final int draw(final int texture_id, final int width, final int height) {
        // Simplest draw, with rotation 0.0f, selfie mode false and the input not flipped; it is
        // the same as draw(texture_id, width, height, 0.0f, false).
        return YukiEffectNativeService.draw(getId(), texture_id, width, height, 0.0f, false, false);
    }

    /**
     * effect Draw to Texture (advanced version)
     * @param texture_id
     * @param width
     * @param height
     * @param is_camera_texture
     * @param is_android_rear_camera_front_cam_flipped
     * @param is_input_flipped
     * @return
     */
    @Keep
    public final int draw(final int texture_id, final int width, final int height, final boolean is_camera_texture,
            final boolean is_android_rear_camera_front_cam_flipped, final boolean is_input_flipped) {
        // Fills the extra drawAdvanced parameters with orientation -1, rotation 0.0f, selfie mode
        // config 0 and extra option false, the same orientation and rotation that
        // drawEffectToBitmap uses.
        return YukiEffectNativeService.drawAdvanced(
                getId(), texture_id, width, height, -1, 0.0f, 0, is_camera_texture, is_android_rear_camera_front_cam_flipped, is_input_flipped, false);
    }

    //draw camera texture
    /**
     * effect Draw to Texture (advanced version)
     * @param texture_id
     * @param width
     * @param height
     * @param is_camera_texture set texture type
     * @param is_android_rear_camera_front_cam_flipped set front camera flipped
     * @param is_input_flipped set input texture flipped
     * @param device_relative_rotation device type
     * @return
     */
    @Keep
    public final int draw(final int texture_id, final int width, final int height, final boolean is_camera_texture,
            final boolean is_android_rear_camera_front_cam_flipped, final boolean is_input_flipped, final float device_relative_rotation) {

        // The only overload routed to drawTimed, and the only one that takes
        // device_relative_rotation.
        return YukiEffectNativeService.drawTimed(
                getId(), texture_id, width, height, is_camera_texture, is_android_rear_camera_front_cam_flipped, is_input_flipped, device_relative_rotation);
    }

    /**
     * effect Draw to Texture (simple version)
     * @param texture_id
     * @param width
     * @param height
     * @param rotation
     * @param selfie_mode_config
     * @return
     */
    @Keep
    public final int draw(final int texture_id, final int width, final int height, final float rotation, final boolean selfie_mode_config) {
        // Delegates with is_input_flipped set to false; the next overload exposes that flag.
        return YukiEffectNativeService.draw(getId(), texture_id, width, height, rotation, selfie_mode_config, false);
    }


    /**
     * effect Draw to Texture (simple version)
     * @param texture_id
     * @param width
     * @param height
     * @param rotation
     * @param selfie_mode_config
     * @param is_input_flipped
     * @return
     */
    @Keep
    public final int draw(final int texture_id, final int width, final int height, final float rotation, final boolean selfie_mode_config, final boolean is_input_flipped) {
        return YukiEffectNativeService.draw(getId(), texture_id, width, height, rotation, selfie_mode_config, is_input_flipped);
    }

    /**
     * effect Draw to Texture with orientation
     * @param texture_id
     * @param width
     * @param height
     * @param orientation
     * @param rotation
     * @param selfie_mode_config
     * @return
     */
    @Keep
    public final int draw(final int texture_id, final int width, final int height, final int orientation, final float rotation, final boolean selfie_mode_config) {
        // The only overload routed to drawSimple, which takes an orientation but no camera or flip
        // flags.
        return YukiEffectNativeService.drawSimple(getId(), texture_id, width, height, orientation, rotation, selfie_mode_config);
    }



    /**
     * @param is_camera_texture                 { true: capturing from camera, false: capturing from the content.
     *                                          }
     * @param is_android_rear_camera_front_cam_flipped When capturing from the front camera on some Android devices,
     *                                          it needs to be flipped horizontally to fix the mirroring of the captured frame.  { true: need to be flipped, false: need
     *                                          NOT to be flipped }
     */
    /**
     * effect Draw to Texture (simple version)
     * @param texture_id
     * @param width                             set texture width
     * @param height                            set texture height
     * @param orientation                       请參考YukiOrientation，主要是設定人臉偵測需要的建議方向, not this camera frame。
     * @param rotation                          請設為0
     * @param selfie_mode_config                請設為kOrientationModeDefault
     * @param is_camera_texture                 is input camera texture
     * @param is_android_rear_camera_front_cam_flipped
     * @param is_input_flipped                  flip input texture
     * @param extra_option
     * @return                                  bitmap texture
     */
    @Keep
    public final int draw(final int texture_id, final int width, final int height,
            final int orientation, final float rotation, final int selfie_mode_config,
            final boolean is_camera_texture, final boolean is_android_rear_camera_front_cam_flipped, final boolean is_input_flipped,
            final boolean extra_option) {
        // Passes each argument through in order. The other drawAdvanced callers in this class are
        // this form with constants filled in, so use this overload when none of those defaults
        // fit.
        return YukiEffectNativeService.drawAdvanced(getId(), texture_id, width, height,
                orientation, rotation, selfie_mode_config,
                is_camera_texture, is_android_rear_camera_front_cam_flipped, is_input_flipped, extra_option);
    }

    // sticker 相關
    /**
     * set Sticker apis
     * @param sticker                           YukiSticker instance
     * @return                                 { true: means apply the Sticker; false: means clear Sticker }
     */
    @Keep
    public final boolean setSticker(final YukiSticker sticker) {
        // A null sticker is a request to remove the current one, and false tells the caller that
        // nothing was applied.
        if (sticker == null) {
            clearSticker();
            return false;
        }
        String path = YukiStickerService.buildStickerPath(sticker);
        int id = sticker.getStickerId();
        // getExtension() must be non-null for any sticker passed here, because its distortion type
        // is read without a check.
        String distortion_type = sticker.getExtension().getDistortionType();
        int service_type = sticker.getServiceType();
        float strength = sticker.getIntensity();
        // The result comes from the path overload, so it is false when the sticker's metadata JSON
        // is missing.
        return setSticker(path, id, distortion_type, service_type, strength);
    }

    /**
     * set Sticker by path
     * @param path sticker path
     * @param id sticker id
     * @param distortion_type bubble distortion type
     * @param service_type service type
     * @param strength
     * @return
     */
    @Keep
    public final boolean setSticker(final String path, final int id, final String distortion_type, final int service_type, final float strength) {
        DebugLog.logDebug(logTag(), "setSticker called");
        // My-sticker ids are first mapped through parseMyStickerId, and the mapped value both
        // names the JSON file and is sent to native; other ids pass through unchanged.
        int esu_id = YukiStickerService.isMySticker(id) ? YukiStickerService.parseMyStickerId(id) : id;
        // Locale.US keeps the number in ASCII digits; for path "/data/stk" and esu_id 1203 the
        // result is "/data/stk/1203.json".
        String metaPath = String.format(Locale.US, "%s/%d.json", path, esu_id);

        // A missing metadata file ends the call before any native call is made for it.
        if (!checkMetaFileExists(path, metaPath)) {
            return false;
        }
        DebugLog.logDebug(logTag(), "setSticker, path:" + metaPath + ", distortionType:" + distortion_type + ", serviceType:" + service_type + ", intensity:" + strength);
        // The current-sticker snapshot is not updated here; it changes only when
        // onCallbackSetSticker later reports back.
        YukiEffectNativeService.setSticker(getId(), esu_id, metaPath, distortion_type, service_type, strength);
        return true;
    }

    /**
     * set Sticker Intensity
     * @param intensity
     */
    @Keep
    public final void setStickerIntensity(final float intensity) {
        DebugLog.logDebug(logTag(), "setStickerIntensity called (intensity:" + intensity + ")");
        YukiEffectNativeService.setStickerIntensity(getId(), intensity);
    }

    /**
     * get Current Sticker Id
     * @return current sticker id
     */
    @Keep
    public final int getCurrentStickerId() {
        // Reads the locked snapshot kept by the callbacks, not the native engine. It lags behind
        // setSticker until the callback has run, and it changes only when the native side reports
        // is_sticker_empty as true.
        return currentState.getStickerId();
    }

    /**
     * get Current Sticker Intensity
     * @return
     */
    @Keep
    public final float getCurrentStickerIntensity() {
        return currentState.getStickerIntensity();
    }

    /**
     * Add Face Index Offset
     */
    @Keep
    public final void addFaceIndexOffset() {
        DebugLog.logDebug(logTag(), "addFaceIndexOffset called");
        YukiEffectNativeService.addFaceIndexOffset(getId());
    }

    /**
     * Clear Sticker
     */
    @Keep
    public final void clearSticker() {
        DebugLog.logDebug(logTag(), "clearSticker called");
        YukiEffectNativeService.clearSticker(getId());
    }

    // Filter
    /**
     * sticker item setFilter
     * @param sticker_item StickerItem instance
     */
    @Keep
    public final void setFilter(final StickerItem sticker_item) {
        DebugLog.logDebug(logTag(), "setFilter called");

        // sticker_item 有可能為null
        if (sticker_item == null) {
            // A null item is routed to clearFilter, so passing nothing removes the current filter.
            clearFilter();
            return;
        }

        int filter_id = sticker_item.source.getId();
        // The item's scale is used as the intensity in both branches below.
        float intensity = sticker_item.scale;
        SourceType filter_type = sticker_item.source.getType();
        DebugLog.logDebug(logTag(), "setFilter filterId:" + filter_id + ", intensity:" + intensity + ", filterType:" + filter_type);

        // Effect-type items carry a full sticker package and are applied through its metadata
        // JSON; other source types are applied by numeric id alone.
        if (filter_type == SourceType.kEffect) {
            // Items of type kEffect are expected to wrap a YukiStickerSource, and this cast relies
            // on that pairing.
            YukiSticker sticker = ((YukiStickerSource) sticker_item.source).sticker;
            if (sticker != null) {
                int esu_id = sticker.getStickerId();
                // The folder comes from the effect filter service, and the JSON name uses the raw
                // sticker id without the my-sticker mapping done in setSticker.
                String path = YukiEffectFilterService.buildEffectFilterPath(sticker);

                String metaPath = String.format(Locale.US, "%s/%d.json", path, esu_id);
                // If the JSON is missing, the method returns without applying or clearing
                // anything.
                if (checkMetaFileExists(path, metaPath)) {
                    DebugLog.logDebug(logTag(), "setFilter, path:" + metaPath);
                    YukiEffectNativeService.setEffectFilter(getId(), esu_id, metaPath, sticker.getServiceType(), intensity);
                }
            } else {
                // An effect item with no sticker clears the filter, the same as a null item does.
                clearFilter();
                return;
            }
        } else {
            // For non-effect sources, filter_id and intensity go straight to native without any
            // file check.
            YukiEffectNativeService.setFilter(getId(), filter_id, intensity);
        }
    }

    /**
     * set Filter Intensity
     * @param intensity
     */
    @Keep
    public final void setFilterIntensity(final float intensity) {
        DebugLog.logDebug(logTag(), "setFilterIntensity called (intensity:" + intensity + ")");
        YukiEffectNativeService.setFilterIntensity(getId(), intensity);
    }

    /**
     * get Current Filter Id
     * @return filter current id
     */
    @Keep
    public final int getCurrentFilterId() {
        // Like the sticker getters, this returns the value from the last onCallbackSetFilter or
        // onCallbackClearFilter that had is_sticker_empty true, not the value last requested.
        return currentState.getFilterId();
    }

    /**
     * get Filter Intensity
     * @return Filter Intensity
     */
    @Keep
    public final float getCurrentFilterIntensity() {
        return currentState.getFilterIntensity();
    }

    /**
     * clear Filter
     */
    @Keep
    public final void clearFilter() {
        DebugLog.logDebug(logTag(), "clearFilter called");
        YukiEffectNativeService.clearFilter(getId());
    }

    /**
     * set Poster
     * @param sticker YukiSticker instance
     */
    @Keep
    public final void setPoster(final YukiSticker sticker) {
        // sticker must be non-null because it is dereferenced at once; there is no clear-on-null
        // here as there is in setSticker.
        int esu_id = sticker.getStickerId();
        String path = YukiStickerService.buildStickerPath(sticker);
        int service_type = sticker.getServiceType();
        // Same my-sticker mapping as setSticker: the mapped id names the JSON file and is the id
        // native receives.
        if (YukiStickerService.isMySticker(esu_id)) {
            esu_id = YukiStickerService.parseMyStickerId(esu_id);
        }
        String metaPath = String.format(Locale.US, "%s/%d.json", path, esu_id);
        // Missing metadata returns silently, leaving only the debug lines written by
        // checkMetaFileExists.
        if (!checkMetaFileExists(path, metaPath)) {
            return;
        }
        DebugLog.logDebug(logTag(), "setPoster, metaPath:" + metaPath);
        YukiEffectNativeService.setEffectPoster(getId(), esu_id, metaPath, service_type);
    }

    /**
     * clear Poster
     */
    @Keep
    public final void clearPoster() {
        DebugLog.logDebug(logTag(), "clearPoster called");
        YukiEffectNativeService.clearEffectPoster(getId());
    }

    @Keep
    public final void setPosterMedia(final List<YukiPosterMediaItem> itemList) {
        DebugLog.logDebug(logTag(), "setPosterMedia called");
        // The list is passed through unchanged, with no null or empty check on the Java side.
        YukiEffectNativeService.setEffectPosterMedia(getId(), itemList);

    }

    //SkinSmooth
    /**
     * set SkinSmooth intensity
     * @param intensity
     * @param mask
     */
    @Keep
    public final void setSkinSmooth(final float intensity, final boolean mask) {
        DebugLog.logDebug(logTag(), "setSkinSmooth called (intensity: " + intensity + ", faceMask:" + mask + ")");
        // mask is forwarded as the face-mask flag shown in the log line.
        YukiEffectNativeService.setSkinSmooth(getId(), intensity, mask);
    }

    /**
     * get skin Smooth Intensity
     * @return satin Smooth Intensity
     */
    @Keep
    public final float getSkinSmoothIntensity() {
        // Queried from native on each call, unlike the sticker and filter getters, which read the
        // cached CurrentEffectState.
        return YukiEffectNativeService.getSkinSmoothIntensity(getId());
    }

    /**
     * clear skin Smooth
     */
    @Keep
    public final void clearSkinSmooth() {
        DebugLog.logDebug(logTag(), "clearSkinSmooth called");
        YukiEffectNativeService.clearSkinSmooth(getId());
    }

    /**
     * enable Skin Smooth
     * @param enable
     */
    @Keep
    public final void enableSkinSmooth(final boolean enable) {
        YukiEffectNativeService.enableSkinSmooth(getId(), enable);
    }

    //Blur

    /**
     * Set Blur
     * @param intersity
     */
    @Keep
    public final void setBlur(final float intersity) {
        DebugLog.logDebug(logTag(), "setBlur called (intensity:" + intersity + ")");
        YukiEffectNativeService.setBlur(getId(), intersity);
    }

    /**
     * Get Blur Intensity
     * @return Blur Intensisty
     */
    @Keep
    public final float getBlurIntensity() {
        // Also read live from native rather than from CurrentEffectState.
        return YukiEffectNativeService.getBlurIntensity(getId());
    }

    /**
     * clear Blur
     */
    @Keep
    public final void clearBlur() {
        DebugLog.logDebug(logTag(), "clearBlur called");
        YukiEffectNativeService.clearBlur(getId());
    }

    /**
     * enable Blur
     * @param enabled
     */
    @Keep
    public final void enableBlur(final boolean enabled) {
        YukiEffectNativeService.enableBlur(getId(), enabled);
    }

    //Background Setting
    /**
     * segmentation Background Blur
     * @param amount
     */
    @Keep
    public final void setSegBgBlur(final float amount) {
        YukiEffectNativeService.setSegBgBlur(getId(), amount);
    }

    /**
     * Get SegBgBlur Intensity
     * @return
     */
    @Keep
    public final float getSegBgBlurIntensity() {
        return YukiEffectNativeService.getSegBgBlurIntensity(getId());
    }

    /**
     * Clear SegBg Blur
     */
    @Keep
    public final void clearSegBgBlur() {
        YukiEffectNativeService.clearSegBgBlur(getId());
    }

    /**
     * Set SegBg Image
     * @param image_path
     */
    @Keep
    public final void setSegBgImage(final String image_path) {
        // The extension is taken from the path text alone; a name such as "bg.png" yields "png",
        // and the path is then sent to native unchanged.
        String ext = MimeTypeMap.getFileExtensionFromUrl(image_path);
        // When there is no usable extension, the branch below works out the image type from the
        // file content and sends it separately.
        if (ext != null && !ext.isEmpty()) {
            YukiEffectNativeService.setSegBgImage(getId(), image_path);
        } else {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Decoding bounds only fills outMimeType and the size fields without allocating
                // pixels, so probing a large image stays cheap.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(image_path, options);
                // If the type cannot be found, outMimeType or the extension can be null. The
                // image is then not passed to the native side.
                String found = MimeTypeMap.getSingleton().getExtensionFromMimeType(options.outMimeType);
                if (found == null || found.isEmpty()) {
                    DebugLog.logError(TAG, "setSegBgImage, unknown image type: " + image_path);
                    return;
                }
                // Native receives the extension with a leading dot; a JPEG file named "background"
                // gives outMimeType "image/jpeg", found "jpg" and extension ".jpg".
                String extension = "." + found;
                YukiEffectNativeService.setSegBgImagePair(getId(), image_path, extension);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clear SegBg Image
     */
    @Keep
    public final void clearSegBgImage() {
        YukiEffectNativeService.clearSegBgImage(getId());
    }


    /**
     * Set render config to kuru
     * @param render_config
     */
    @Keep
    public final void setRenderConfigToKuru(final int render_config) {
        // Static native call without nativeId, so this render config is not scoped to this
        // instance.
        YukiEffectNativeService.setRenderConfigToKuru(render_config);
    }

    /**
     * Android Camera API setting
     * @param camera_config Android Camera API setting
     */
    @Keep
    public final void setCameraConfigToKuru(final Object camera_config) {
        // The reference is stored before forwarding, so getCameraConfig returns exactly what was
        // last passed, including null.
        cameraConfig = camera_config;
        YukiEffectNativeService.setCameraConfigToKuru(nativeId, camera_config);
    }

    /**
     * cameraConfig Getter
     * @return Camera Config
     */
    @Keep
    public final Object getCameraConfig() {
        return cameraConfig;
    }

    /**
     * ptsData
     * @param points
     * @param faceIndex
     */
    @Keep
    public final void setFaceDataToKuru(final Object[] points, final int faceIndex) {
        YukiEffectNativeService.setFaceDataToKuru(nativeId, points, faceIndex);
    }

    /**
     * set Hand Gesture Data To Kuru
     * @param points
     * @param count
     */
    @Keep
    public final void setHandGestureDataToKuru(final Object[] points, final int count) {
        YukiEffectNativeService.setHandGestureDataToKuru(nativeId, points, count);
    }

    /**
     * Set HGR InitializeResult(Hand Gesture Recognition)
     * @param is_enable
     */
    @Keep
    public final boolean setHGRInitializeResult(final boolean is_enable) {
        return YukiEffectNativeService.setHGRInitializeResult(nativeId, is_enable);
    }

    /**
     * set Segmentation Data Value
     * @param segmentation_data
     * @param cols
     * @param rows
     * @param lights
     * @param color_index
     * @param background_index
     * @param queue_size
     * @param latency_msec
     * @param isOrientationPortrait
     * @param isFrontCamera
     */
    @Keep
    public final void setSegmentationDataValue(final byte[] segmentation_data, final int cols, final int rows,
            final int lights, final int color_index, final int background_index, final int queue_size,
            final int latency_msec, final boolean isOrientationPortrait, final boolean isFrontCamera) {
        // All ten values go to native in the same order; nothing is validated on the Java side.
        YukiEffectNativeService.setSegmentationValue(nativeId, segmentation_data, cols, rows, lights, color_index, background_index, queue_size, latency_msec, isOrientationPortrait, isFrontCamera);
    }

    /**
     *　check Segmentation Node
     */
    @Keep
    public final boolean hasSegmentationNode() {
        return YukiEffectNativeService.hasSegmentationNode(nativeId);
    }

    /**
     *　check BlendShape Node
     */
    @Keep
    public final boolean hasBlendShapeNode() {
        return YukiEffectNativeService.hasBlendShapeNode(nativeId);
    }

    /**
     *　slam Setting
     * @param focus_lost
     * @param frame_number
     * @param absolute_orig_x
     * @param absolute_orig_y
     * @param absolute_orig_z
     * @param absolute_knight_x
     * @param absolute_knight_y
     * @param absolute_knight_z
     * @param absolute_mid_x
     * @param absolute_mid_y
     * @param absolute_mid_z
     */
    @Keep
    public final void setSlamTransform(final boolean focus_lost, final int frame_number,
            final float absolute_orig_x, final float absolute_orig_y, final float absolute_orig_z,
            final float absolute_knight_x, final float absolute_knight_y, final float absolute_knight_z,
            final float absolute_mid_x, final float absolute_mid_y, final float absolute_mid_z) {
        YukiEffectNativeService.setSlamTransform(nativeId, focus_lost, frame_number,
                absolute_orig_x, absolute_orig_y, absolute_orig_z,
                absolute_knight_x, absolute_knight_y, absolute_knight_z,
                absolute_mid_x, absolute_mid_y, absolute_mid_z);
    }

    /**
     * 3D AR Matrix data
     * @param screen_ratio
     * @param screen_ratio_top_area
     * @param model_view_matrix
     * @param projection_matrix
     */
    @Keep
    public final void setARMatrixData(final float screen_ratio, final float screen_ratio_top_area, final float[] model_view_matrix, final float[] projection_matrix) {
        YukiEffectNativeService.setARMatrixData(nativeId, screen_ratio, screen_ratio_top_area, model_view_matrix, projection_matrix);
    }

    /**
     * check AR 3DNode
     * @return if has AR 3DNode
     */
    @Keep
    public final boolean hasAR3DNode() {
        return YukiEffectNativeService.hasAR3DNode(nativeId);
    }

    /**
     * check AR FaceMorphing processing
     * @return if AR_FaceMorphing processing
     */
    @Keep
    public final boolean isARFaceMorphingProcessing() {
        return YukiEffectNativeService.isARFaceMorphingProcessing(nativeId);
    }

    /**
     * AR Image Path Settime
     * @param image_path
     */
    @Keep
    public final void setARImagePath(final String image_path) {
        DebugLog.logDebug(logTag(), "setARImagePath called path: " + image_path);
        // A null path is dropped after the log line, and no native call is made.
        if (image_path == null) {
            return;
        }
        YukiEffectNativeService.setARImagePath(getId(), image_path);
    }

    //Makeup
    /**
     * setMakeup
     * @param makeup
     */
    @Keep
    public final void setMakeup(final YukiMakeup makeup) {
        DebugLog.logDebug(logTag(), "setMakeup called");
        // null clears the makeup, mirroring the null handling of setSticker and setFilter.
        if (makeup == null) {
            clearMakeup();
            return;
        }
        // Only the built path reaches native; the code and download type appear in the log alone.
        final String path = YukiMakeupService.buildMakeupPath(makeup);
        DebugLog.logDebug(TAG, "makeupContent path = " + path + ", lookd code = " + makeup.getCode() + ", makeup downloadType = " + makeup.getDownloadType().getValue());

        YukiEffectNativeService.setMakeup(getId(), path);
    }

    /**
     * setMakeup Intensity
     * @param type
     * @param intensity
     */
    @Keep
    public final void setMakeupIntensity(@Nullable final YukiMakeup.ElementType type, final float intensity) {
        // A null element type is sent to native as null instead of an element value; otherwise the
        // type's value is sent.
        if (type == null) {
            YukiEffectNativeService.setMakeupIntensity(getId(), null, intensity);
        } else {
            YukiEffectNativeService.setMakeupIntensity(getId(), type.getValue(), intensity);
        }
    }

    /**
     * clear Makeup
     */
    @Keep
    public final void clearMakeup() {
        YukiEffectNativeService.clearMakeup(getId());
    }

    //other
    /**
     * Capture Func
     */
    @Keep
    public final void capture() {
        YukiEffectNativeService.capture(nativeId);
    }

    /**
     * Update Sound Item Status
     * @param item_id
     * @param slot_type
     * @param play
     */
    @Keep
    public final void updateSoundItemStatus(final int item_id, final int slot_type, final boolean play) {
        YukiEffectNativeService.updateSoundItemStatus(nativeId, item_id, slot_type, play);
    }

    /**
     * ResetAllTriggerSoundItem
     */
    @Keep
    public final void resetAllTriggerSoundItem() {
        YukiEffectNativeService.resetAllTriggerSoundItem(nativeId);
    }

    /**
     * load BlankTexture
     */
    @Keep
    public final void drawBlankTexture() {
        //load 1 x 1 blank textrue
        YukiEffectNativeService.draw(getId(), 0, 1, 1, 0.0f, false, false);
    }

    /**
     * load Effect To Bitmap
     * @param bitmap
     * @param selfie_mode_config
     * @return Effect Bitmap
     * @deprecated
     */
    @Deprecated
    @Keep
    public final Bitmap drawEffectToBitmap(final Bitmap bitmap, final boolean selfie_mode_config) {
        // Fills in the bitmap's own width and height with rotation 0; bitmap must not be null,
        // because its size is read here.
        return drawEffectToBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), 0, selfie_mode_config);
    }

    /**
     * load Effect To Bitmap
     * @param bitmap
     * @param bitmap_width
     * @param bitmap_height
     * @param bitmap_rotation
     * @param selfie_mode_config
     * @return Effect Bitmap
     * @deprecated
     */
    @Deprecated
    @Keep
    public final Bitmap drawEffectToBitmap(final Bitmap bitmap, final int bitmap_width, final int bitmap_height, final int bitmap_rotation, final boolean selfie_mode_config) {
        DebugLog.logDebug(TAG, "drawEffectToBitmap width " + bitmap_width + ", height: " + bitmap_height
                + ", rotation: " + bitmap_rotation + " recycle: " + selfie_mode_config);

        // Null input returns null rather than throwing, unlike convertBitmapToTexture.
        if (bitmap == null) {
            DebugLog.logDebug(TAG, "null bitmap");
            return null;
        }
        int inputTexture = TextureUtils.loadTexture(bitmap, selfie_mode_config);

        // Texture name 0 is GL's reserved "no texture", so it marks a failed upload and the method
        // returns null.
        if (inputTexture == 0) {
            DebugLog.logError(TAG, "Fail to load texture");
            return null;
        }
        // Draws with orientation -1, rotation 0.0f, is_camera_texture true, front-camera flip
        // false, input flipped true and extra option false; bitmap_rotation fills the int argument
        // that follows rotation.
        int outputTexture = YukiEffectNativeService.drawAdvanced(getId(), inputTexture, bitmap_width, bitmap_height, -1,
                0.0f, bitmap_rotation, true, false, true, false);
        // Reads back at the source bitmap's own dimensions rather than bitmap_width and
        // bitmap_height, so the two are expected to match.
        Bitmap output = TextureUtils.captureTexture(outputTexture, bitmap.getWidth(), bitmap.getHeight());
        // Only the input texture created here is deleted; the output texture id came from native
        // and is left alone.
        TextureUtils.deleteTexture(inputTexture);
        return output;
    }

    /**
     * convert Bitmap To Texture
     * @param bitmap
     * @param selfie_mode_config
     * @return
     * @throws Exception
     */
    @Keep
    public final int convertBitmapToTexture(@NonNull final Bitmap bitmap, final boolean selfie_mode_config) throws Exception {
        DebugLog.logDebug(TAG, "convertBitmapToTexture recycle: " + selfie_mode_config);

        // @NonNull is not enforced at runtime, so a null bitmap is rejected here with an
        // exception.
        if (bitmap == null) {
            throw new Exception(" The input bitmap is null");
        }

        int inputTexture = TextureUtils.loadTexture(bitmap, selfie_mode_config);

        if (inputTexture == 0) {
            throw new Exception("Fail to load texture");
        }
        // The caller owns this texture and should release it with deleteTexture when finished.
        return inputTexture;
    }

    /**
     * convert To Bitmap from Texture
     * @param outputTexture
     * @param output_width
     * @param output_height
     * @return
     */
    @Keep
    public final Bitmap convertTextureToBitmap(@NonNull final int outputTexture, final int output_width, final int output_height) {
        // Returns whatever captureTexture builds at the given size; no texture is deleted here.
        Bitmap output = TextureUtils.captureTexture(outputTexture, output_width, output_height);
        return output;
    }

    /**
     * Delet Texture
     * @param inputTexture
     */
    @Keep
    public final void deleteTexture(@NonNull final int inputTexture) {
        TextureUtils.deleteTexture(inputTexture);
    }

    /**
     * setCoverImage
     * @param effect_render_w
     * @param effect_render_h
     * @param cover_mode
     */
    @Keep
    public final void setCoverImage(@Nullable final int effect_render_w, final int effect_render_h, final int cover_mode) {
        YukiEffectNativeService.setCoverImage(getId(), effect_render_w, effect_render_h, cover_mode);
    }

    /**
     * clear Sequence Sticker Cache
     * @param complete_listener    clear
     */
    @Keep
    public final void clearSequenceStickerCache(final CommandCompletionListener complete_listener) {
        YukiEffectNativeService.clearSequenceStickerCache(getId(), complete_listener);
    }

    /**
     * Set Background Color
     * @param red             0~255
     * @param green           0~255
     * @param blue            0~255
     * @param alpha           0~255
     */
    @Keep
    public final void setBackgroundColor(final int red, final int green, final int blue, final int alpha) {
        // The channels are sent as separate ints without clamping, so values outside 0 to 255
        // reach native unchanged.
        YukiEffectNativeService.setBackgroundColor(getId(), red, green, blue, alpha);
    }

    /**
     * touch up
     */
    @Keep
    public final void kuruTouchUp() {
        YukiEffectNativeService.kuruTouchUp(getId());
    }

    /**
     * touch down
     * @param x
     * @param y
     * @param ts
     */
    @Keep
    public final void kuruTouchDown(final float x, final float y, final long ts) {
        YukiEffectNativeService.kuruTouchMove(getId(), x, y, ts);
    }

    /**
     * touch move
     * @param x
     * @param y
     * @param ts
     */
    @Keep
    public final void kuruTouchMove(final float x, final float y, final long ts) {
        YukiEffectNativeService.kuruTouchMove(getId(), x, y, ts);
    }

    /**
     * multi touch move
     * @param x1
     * @param y1
     * @param x2
     * @param y2
     * @param ts
     */
    @Keep
    public final void kuruMultiTouchMove(final float x1, final float y1, final float x2, final float y2, final long ts) {
        YukiEffectNativeService.kuruMultiTouchMove(getId(), x1, y1, x2, y2, ts);
    }

    /**
     * enable FaceDebug
     * @param enable
     */
    @Keep
    public final void enableFaceDebug(final boolean enable) {
        // Static native call that takes no nativeId, so it is not scoped to this instance.
        YukiEffectNativeService.enableFaceDebug(enable);
    }

    /**
     * enable Script Debug
     * @param enable
     */
    @Keep
    public final void enableScriptDebug(final boolean enable) {
        // Also global rather than per instance, like enableFaceDebug.
        YukiEffectNativeService.enableScriptDebug(enable);
    }

    /**
     * clear SoundExtension
     */
    @Keep
    public final void clearSoundExtension() {
        YukiEffectNativeService.clearSoundExtension(getId());
    }

    /**
     * setEffectText
     * @param key
     * @param text
     */
    @Keep
    public final void setEffectText(String key, String text) {
        YukiEffectNativeService.setEffectText(getId(), key, text);
    }

    //KuruEngine Control
    /**
     * reset Kuru Engine
     */
    @Keep
    public final void resetKuruEngine() {
        YukiEffectNativeService.resetKuruEngine(getId());
    }

    /**
     * Callback
     * FirstDraw
     */
    @Override
    @Keep
    public final void onCallbackFirstDraw() {
        // Posts to the main looper with zero delay. The event is queued behind messages already
        // pending instead of calling the listener on the native caller's thread.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (callbackListener != null) {
                    callbackListener.onCallbackFirstDraw();
                }
            }
        }, 0);
    }

    /**
     * Callback Scene Draw
     * @param width
     * @param height
     */
    @Override
    @Keep
    public final void onCallbackSceneDraw(final int width, final int height) {
        // Scene-draw events go to this instance's render thread instead of the main looper, so the
        // listener's onCallbackSceneDraw runs there. After release the post is not delivered,
        // because that looper has quit.
        renderHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (callbackListener != null) {
                    callbackListener.onCallbackSceneDraw(width, height);
                }
            }
        }, 0);
    }

    /**
     * Callback Required Trigger Channged
     * @param before_trigger
     * @param after_trigger
     */
    @Override
    @Keep
    public final void onCallbackRequiredTriggerChanged(final int before_trigger, final int after_trigger) {
        // Both trigger ints are parsed into collections here, before posting, so the Runnable
        // captures finished collections rather than raw values.
        final Collection<YukiFaceTriggerType> befTrigger = YukiFaceTriggerType.parseTrigger(before_trigger);
        final Collection<YukiFaceTriggerType> aftTrigger = YukiFaceTriggerType.parseTrigger(after_trigger);

        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (callbackListener != null) {
                    callbackListener.onCallbackRequiredTriggerChanged(befTrigger, aftTrigger);
                }
            }
        }, 0);
    }

    /**
     * Callback TrgerChange
     * @param trigger_index
     * @param trigger
     */
    @Override
    @Keep
    public final void onCallbackTriggerChange(final int trigger_index, final int trigger) {
        // Only the trigger value is parsed; trigger_index goes to the listener unchanged.
        final Collection<YukiFaceTriggerType> trg = YukiFaceTriggerType.parseTrigger(trigger);
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (callbackListener != null) {
                    callbackListener.onCallbackTriggerChange(trigger_index, trg);
                }
            }
        }, 0);
    }

    /**
     * Callback Trigger ChangeEnd
     */
    @Override
    @Keep
    public final void onCallbackTriggerChangeEnd() {
        // Carries no data; only the event itself is queued.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (callbackListener != null) {
                    callbackListener.onCallbackTriggerChangeEnd();
                }
            }
        }, 0);
    }

    /**
     * Callback Face Count Changed
     * @param count
     */
    @Override
    @Keep
    public final void onCallbackFaceCountChanged(final int count) {
        // count is captured as a final copy, so the listener sees the value from this call even
        // when later events are queued behind it.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (callbackListener != null) {
                    callbackListener.onCallbackFaceCountChanged(count);
                }
            }
        }, 0);
    }

    /**
     * Callback RequiredTriggerTypeForTooltipChange
     * @param before_trigger
     * @param after_trigger
     */
    @Override
    @Keep
    public final void onCallbackRequiredTriggerTypeForTooltipChange(final int before_trigger, final int after_trigger) {
        // Parsed before posting as in onCallbackRequiredTriggerChanged, but into
        // YukiTriggerTypeForTooltip collections.
        final Collection<YukiTriggerTypeForTooltip> befTrigger = YukiTriggerTypeForTooltip.parseTrigger(before_trigger);
        final Collection<YukiTriggerTypeForTooltip> aftTrigger = YukiTriggerTypeForTooltip.parseTrigger(after_trigger);
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (callbackListener != null) {
                    callbackListener.onCallbackRequiredTriggerTypeForTooltipChange(befTrigger, aftTrigger);
                }
            }
        }, 0);
    }

    /**
     * CallbackSetSticker
     * @param esu_id
     * @param is_sticker_empty
     * @param refreshStatus
     */
    @Override
    @Keep
    public final void onCallbackSetSticker(final int esu_id, final boolean is_sticker_empty, final long refreshStatus) {
        // The snapshot changes only when is_sticker_empty is true, but the event still reaches the
        // listener in both cases. Because the write happens before posting, getCurrentStickerId
        // sees the new id before the listener runs.
        if (is_sticker_empty == true) {
            CurrentEffectState state = currentState;
            synchronized (state.lock) {
                state.stickerId = esu_id;
            }
        }

        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (callbackListener != null) {
                    callbackListener.onCallbackSetSticker(esu_id, is_sticker_empty, refreshStatus);
                }
            }
        }, 0);
    }

    /**
     * CallbackSetStickerIntensity
     * @param intensity
     * @param is_sticker_empty
     */
    @Override
    @Keep
    public final void onCallbackSetStickerIntensity(final float intensity, final boolean is_sticker_empty) {
        // Same rule as onCallbackSetSticker: the intensity is stored only when is_sticker_empty is
        // true.
        if (is_sticker_empty == true) {
            CurrentEffectState state = currentState;
            synchronized (state.lock) {
                state.stickerIntensity = intensity;
            }
        }

        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (callbackListener != null) {
                    callbackListener.onCallbackSetStickerIntensity(intensity, is_sticker_empty);
                }
            }
        }, 0);
    }

    /**
     * CallbackClearSticker
     * @param is_sticker_empty
     */
    @Override
    @Keep
    public final void onCallbackClearSticker(final boolean is_sticker_empty) {
        // Both sticker fields reset to 0 under one lock, so a reader never sees a cleared id
        // paired with an old intensity.
        if (is_sticker_empty == true) {
            CurrentEffectState state = currentState;
            synchronized (state.lock) {
                state.stickerId = 0;
                state.stickerIntensity = 0.0f;
            }
        }
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (callbackListener != null) {
                    callbackListener.onCallbackClearSticker(is_sticker_empty);
                }
            }
        }, 0);
    }

    /**
     * CallbackSetFilter
     * @param esu_id
     * @param is_sticker_empty
     */
    @Override
    @Keep
    public final void onCallbackSetFilter(final int esu_id, final boolean is_sticker_empty) {
        // Stores the filter id under the lock, again only when is_sticker_empty is true.
        if (is_sticker_empty == true) {
            CurrentEffectState state = currentState;
            synchronized (state.lock) {
                state.filterId = esu_id;
            }
        }
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (callbackListener != null) {
                    callbackListener.onCallbackSetFilter(esu_id, is_sticker_empty);
                }
            }
        }, 0);
    }

    /**
     * CallbackSetFilterIntensity
     * @param intensity
     * @param is_sticker_empty
     */
    @Override
    @Keep
    public final void onCallbackSetFilterIntensity(final float intensity, final boolean is_sticker_empty) {
        // Filter intensity follows the same store-then-post order as the sticker intensity.
        if (is_sticker_empty == true) {
            CurrentEffectState state = currentState;
            synchronized (state.lock) {
                state.filterIntensity = intensity;
            }
        }
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (callbackListener != null) {
                    callbackListener.onCallbackSetFilterIntensity(intensity, is_sticker_empty);
                }
            }
        }, 0);
    }

    /**
     * CallbackClearFilter
     * @param is_sticker_empty
     */
    @Override
    @Keep
    public final void onCallbackClearFilter(final boolean is_sticker_empty) {
        // Filter id and intensity are reset together, matching onCallbackClearSticker.
        if (is_sticker_empty == true) {
            CurrentEffectState state = currentState;
            synchronized (state.lock) {
                state.filterId = 0;
                state.filterIntensity = 0.0f;
            }
        }
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (callbackListener != null) {
                    callbackListener.onCallbackClearFilter(is_sticker_empty);
                }
            }
        }, 0);
    }

    /**
     * CallbackCapture
     * @param rgba_buffer
     * @param dataSize
     * @param width
     * @param height
     */
    @Override
    @Keep
    public final void onCallbackCapture(final byte[] rgba_buffer, final int dataSize, final int width, final int height) {
        DebugLog.logDebug(logTag(), "onCallbackCapture, dataSize:" + dataSize + ", width:" + width + ", height:" + height);

        // Wraps the native byte array without copying. Position starts at 0 and limit at dataSize,
        // which is expected to equal width * 4 * height so the row swap below pairs rows
        // correctly.
        final ByteBuffer buffer = ByteBuffer.wrap(rgba_buffer, 0, dataSize);
        final Dimensions dimensions = new Dimensions(width, height);
        // Swap space for one row of RGBA pixels at 4 bytes each.
        byte[] temp = new byte[width * 4];
        // flip rows vertically in place
        for (int j = 0; j < height / 2; j++) {
            // After get, position is the end of row j, so limit - position is the start of row
            // height-1-j. With width 2 and height 4 (8-byte rows, dataSize 32), j = 0 swaps bytes
            // 0-7 with 24-31 and j = 1 swaps bytes 8-15 with 16-23.
            buffer.get(temp);
            // Copies the mirror row over row j, whose old bytes are already saved in temp.
            System.arraycopy(buffer.array(), buffer.limit() - buffer.position(), buffer.array(), buffer.position() - width * 4, width * 4);
            // Writes the saved row j into the mirror slot to finish the swap; for an odd height
            // the middle row is left in place.
            System.arraycopy(temp, 0, buffer.array(), buffer.limit() - buffer.position(), width * 4);
        }
        ((Buffer) buffer).rewind();

        // The listener gets this flipped and rewound buffer, so its first row is the last row the
        // native side delivered.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (callbackListener != null) {
                    callbackListener.onCallbackCapture(buffer, dimensions);
                }
            }
        }, 0);
    }

    /**
     * CallbackStickerFilterApplied
     * @param effect_id
     * @param filter_id
     */
    @Override
    @Keep
    public final void onCallbackStickerFilterApplied(final int effect_id, final int filter_id) {
        // Both ids are forwarded as received, and unlike the set and clear callbacks nothing is
        // recorded in CurrentEffectState.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (callbackListener != null) {
                    callbackListener.onCallbackStickerFilterApplied(effect_id, filter_id);
                }
            }
        }, 0);
    }

    /**
     * CallbackStickerWithoutFilterApplied
     */
    @Override
    @Keep
    public final void onCallbackStickerWithoutFilterApplied() {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (callbackListener != null) {
                    callbackListener.onCallbackStickerWithoutFilterApplied();
                }
            }
        }, 0);
    }

    /**
     * CallbackSkinSmoothRequired
     * @param level
     */
    @Override
    @Keep
    public final void onCallbackSkinSmoothRequired(final float level) {
        // level is forwarded without being stored, so no getter here reflects it.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (callbackListener != null) {
                    callbackListener.onCallbackSkinSmoothRequired(level);
                }
            }
        }, 0);
    }

    /**
     * Callback onLoadFaceIndexItem
     * @param loaded
     */
    @Override
    @Keep
    public final void onLoadFaceIndexItem(final boolean loaded) {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (callbackListener != null) {
                    callbackListener.onLoadFaceIndexItem(loaded);
                }
            }
        }, 0);
    }

    /**
     * UnhandledStickerItem
     * @param reader
     */
    @Override
    @Keep
    public final void onUnhandledStickerItemFound(final StickerJsonReader reader) {
        // The reader is captured by reference, so the listener sees whatever the reader holds when
        // the Runnable runs.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (callbackListener != null) {
                    callbackListener.onUnhandledStickerItemFound(reader);
                }
            }
        }, 0);
    }

    // Sound related
    /**
     * CallbackSoundItemFound
     */
    @Override
    @Keep
    public final void onSoundItemFound() {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (callbackListener != null) {
                    callbackListener.onSoundItemFound();
                }
            }
        }, 0);
    }

    /**
     * CallbackSoundItemPlay
     * @param is_trigger_item
     * @param sticker
     */
    @Override
    @Keep
    public final void onSoundItemPlay(final boolean is_trigger_item, final StickerMetadata sticker) {
        // The metadata object is captured by reference and delivered later on the main looper
        // together with the trigger flag.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (callbackListener != null) {
                    callbackListener.onSoundItemPlay(is_trigger_item, sticker);
                }
            }
        }, 0);
    }

    /**
     * CallbackSoundItemPause
     * @param is_trigger_item
     * @param sticker
     */
    @Override
    @Keep
    public final void onSoundItemPause(final boolean is_trigger_item, final StickerMetadata sticker) {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (callbackListener != null) {
                    callbackListener.onSoundItemPause(is_trigger_item, sticker);
                }
            }
        }, 0);
    }

    /**
     * CallbackLoadStickerItemsByCameraPosition
     * @param is_load_sticker_items
     * @param has_front_camera_items
     * @param has_rear_camera_items
     * @param is_camera_switched
     */
    @Override
    @Keep
    public final void onLoadStickerItemsByCameraPosition(final boolean is_load_sticker_items, final boolean has_front_camera_items, final boolean has_rear_camera_items, final boolean is_camera_switched) {
        // The four camera-position flags travel in one post, so the listener receives them as one
        // set.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (callbackListener != null) {
                    callbackListener.onLoadStickerItemsByCameraPosition(is_load_sticker_items, has_front_camera_items, has_rear_camera_items, is_camera_switched);
                }
            }
        }, 0);
    }

    /**
     * call back on Launch Gallery Face Images
     */
    @Override
    @Keep
    public final void onLaunchGalleryFaceImages(final boolean is_facedb_only) {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (callbackListener != null) {
                    callbackListener.onLaunchGalleryFaceImages(is_facedb_only);
                }
            }
        }, 0);
    }

    //Sound AVControl Callback
    /**
     * CallbackSoundMute
     * @param is_sound_mute
     */
    @Override
    @Keep
    public final void onSoundMute(final boolean is_sound_mute) {
        // The mute flag is not acted on here; the listener alone decides what to do with it.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (callbackListener != null) {
                    callbackListener.onSoundMute(is_sound_mute);
                }
            }
        }, 0);
    }

    /**
     * CallbackSoundVibrate
     * @param pattern_code
     */
    @Override
    @Keep
    public final void onSoundVibrate(final int pattern_code) {
        // pattern_code is forwarded unchanged to the listener.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (callbackListener != null) {
                    callbackListener.onSoundVibrate(pattern_code);
                }
            }
        }, 0);
    }

    //Callback Listener
    /**
     * CallbackListener Class
     */
    @Keep
    public abstract static class CallbackListener {

        // Face related
        /**
         * CallbackFirstDraw
         */
        protected void onCallbackFirstDraw() {
        }

        /**
         * CallbackFaceCountChanged
         * @param count
         */
        protected void onCallbackFaceCountChanged(final int count) {
        }

        /**
         * Callback Scene Draw
         * @param width
         * @param height
         */
        protected void onCallbackSceneDraw(int width, int height) {

        }

        /**
         * Callback Required Trigger Channged
         * @param before_trigger
         * @param after_trigger
         */
        protected void onCallbackRequiredTriggerChanged(final Collection<YukiFaceTriggerType> before_trigger, final Collection<YukiFaceTriggerType> after_trigger) {
        }

        /**
         * CallbackTriggerChange
         * @param index
         * @param trigger
         */
        protected void onCallbackTriggerChange(final int index, final Collection<YukiFaceTriggerType> trigger) {
        }

        /**
         * CallbackTriggerChangeEnd
         */
        protected void onCallbackTriggerChangeEnd() {
        }

        /**
         * CallbackRequiredTriggerTypeForTooltipChange
         * @param before_trigger
         * @param after_trigger
         */
        protected void onCallbackRequiredTriggerTypeForTooltipChange(final Collection<YukiTriggerTypeForTooltip> before_trigger, final Collection<YukiTriggerTypeForTooltip> after_trigger) {
        }

        // Capture related
        /**
         * CallbackCapture
         * @param rgbaBuffer
         * @param dimensions
         */
        protected void onCallbackCapture(final ByteBuffer rgbaBuffer, final Dimensions dimensions) {
        }

        /**
         * CallbackSetSticker
         * @param esu_id
         * @param is_sticker_empty
         * @param refreshStatus
         */
        protected void onCallbackSetSticker(final int esu_id, final boolean is_sticker_empty, final long refreshStatus) {
        }

        /**
         * CallbackSetStickerIntensity
         * @param intensity
         * @param is_sticker_empty
         */
        protected void onCallbackSetStickerIntensity(final float intensity, final boolean is_sticker_empty) {
        }

        /**
         * CallbackClearSticker
         * @param is_sticker_empty
         */
        protected void onCallbackClearSticker(final boolean is_sticker_empty) {
        }

        /**
         * CallbackSetFilter
         * @param esu_id
         * @param is_sticker_empty
         */
        protected void onCallbackSetFilter(final int esu_id, final boolean is_sticker_empty) {
        }

        /**
         * CallbackSetFilterIntensity
         * @param intensity
         * @param is_sticker_empty
         */
        protected void onCallbackSetFilterIntensity(final float intensity, final boolean is_sticker_empty) {
        }

        /**
         * CallbackClearFilter
         * @param is_sticker_empty
         */
        protected void onCallbackClearFilter(final boolean is_sticker_empty) {
        }

        //Other Callback
        /**
         * CallbackStickerFilterApplied
         * @param effect_id
         * @param filter_id
         */
        protected void onCallbackStickerFilterApplied(int effect_id, int filter_id) {
        }

        /**
         * CallbackStickerWithoutFilterApplied
         */
        protected void onCallbackStickerWithoutFilterApplied() {
        }

        /**
         * CallbackSkinSmoothRequired
         * @param level
         */
        protected void onCallbackSkinSmoothRequired(float level) {
        }

        /**
         * onLoadFaceIndexItem
         * @param loaded
         */
        protected void onLoadFaceIndexItem(boolean loaded) {
        }

        /**
         * CallbackUnhandledStickerItemFound
         * @param reader
         */
        protected void onUnhandledStickerItemFound(@NonNull final StickerJsonReader reader) {
        }

        // Sound related
        /**
         * CallbackSoundItemFound
         */
        protected void onSoundItemFound() {
        }

        /**
         * CallbackSoundItemPlay
         * @param is_trigger_item
         * @param sticker
         */
        protected void onSoundItemPlay(final boolean is_trigger_item, @NonNull final StickerMetadata sticker) {
        }

        /**
         * CallbackSoundItemPause
         * @param is_trigger_item
         * @param sticker
         */
        protected void onSoundItemPause(final boolean is_trigger_item, @NonNull final StickerMetadata sticker) {
        }

        /**
         * CallbackLoadStickerItemsByCameraPosition
         * @param is_load_sticker_items
         * @param has_front_camera_items
         * @param has_rear_camera_items
         * @param is_camera_switched
         */
        protected void onLoadStickerItemsByCameraPosition(final boolean is_load_sticker_items, final boolean has_front_camera_items, final boolean has_rear_camera_items, boolean is_camera_switched) {
        }

        /**
         * call back on Launch Gallery Fase Images
         *
         * @param is_facedb_only
         */
        protected void onLaunchGalleryFaceImages(final boolean is_facedb_only) {
        }

        //Sound AVControl Callback
        /**
         * CallbackSoundMute
         * @param is_sound_mute
         */
        protected void onSoundMute(final boolean is_sound_mute) {
        }

        /**
         * CallbackSoundVibrate
         * @param pattern_code
         */
        protected void onSoundVibrate(final int pattern_code) {
        }

        /**
         * onCallbackChangeStateForEditText
         * 一些custom event for edittext
         * @param is_start
         */
        protected void onCallbackChangeStateForEditText(boolean is_start) {
        }

        /**
         * onCallbackReceiveEditableText
         * 從render thread 進來，透過ui thread 更動text
         * @param sticker_classname
         * @param effect_id
         * @param sticker_effect_id
         * @param text_data_id
         */
        protected void onCallbackReceiveEditableText(final String sticker_classname, final String effect_id, final int sticker_effect_id, final int text_data_id) {
        }

        /**
         * CallbackPosterMediaItemError
         * @param error
         */
        protected void onPosterMediaItemError(final YukiPosterMediaItem error) {
        }

        /**
         * CallbackChangedSegmentationBgStatus
         * @param intensity
         * @param is_segmentation_result_zero_image
         */
        protected void onChangedSegmentationBgStatus(final float intensity, final boolean is_segmentation_result_zero_image) {
        }

    }

    /**
     * HandGestureDetectorListener interface
     */
    public interface HandGestureDetectorListener {
        /**
         * Invoked on the main looper from onFinalizeHandGestureDetector.
         */
        void finalizeDetector();

        /**
         * Invoked on the main looper from onInitializeHandGestureDetector with the reason string
         * that method received.
         */
        void initializeDetector(final String reason);
    }

    /**
     * Callback onInitializeHandGestureDetector
     * @param reason
     */
    @Override
    @Keep
    public final void onInitializeHandGestureDetector(final String reason) {
        // Uses handGestureListener rather than callbackListener, so the two listeners are set and
        // cleared independently.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (handGestureListener != null) {
                    handGestureListener.initializeDetector(reason);
                }
            }
        }, 0);
    }

    /**
     * Callback onFinalizeHandGestureDetector
     */
    @Override
    @Keep
    public final void onFinalizeHandGestureDetector() {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (handGestureListener != null) {
                    handGestureListener.finalizeDetector();
                }
            }
        }, 0);
    }

    /**
     * onPosterMediaItemError
     * @param error
     */
    @Override
    @Keep
    public final void onPosterMediaItemError(final YukiPosterMediaItem error) {
        // error is dereferenced for this log before posting, so it must be non-null when this
        // callback is made.
        DebugLog.logDebug(TAG, "onPosterMediaItemError: " + error.path + " : " + error.type);

        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (callbackListener != null) {
                    callbackListener.onPosterMediaItemError(error);
                }
            }
        }, 0);
    }

    /**
     * onChangedSegmentationBgStatus
     * @param intensity
     * @param is_segmentation_result_zero_image
     */
    @Override
    @Keep
    public final void onChangedSegmentationBgStatus(final float intensity, final boolean is_segmentation_result_zero_image) {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (callbackListener != null) {
                    callbackListener.onChangedSegmentationBgStatus(intensity, is_segmentation_result_zero_image);
                }
            }
        }, 0);
    }

    /**
     * onGenerateTextSampler
     * @param sticker
     */
    @Override
    @Keep
    public final TextureInfo onGenerateTextSampler(final TextSticker sticker) {
        // Builds a throwaway renderer for the sticker, draws its text into a new bitmap sized from
        // the sticker's width and height, uploads the bitmap as a texture and returns the id with
        // the bitmap.
        TextRenderer textRenderer = new TextRenderer(sticker);
        int width = DisplayUtils.dpToPixels(sticker.width);
        int height = DisplayUtils.dpToPixels(sticker.height);
        // ARGB_8888 keeps an alpha channel, and a new bitmap starts fully transparent, so areas
        // the renderer does not touch stay transparent.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        textRenderer.drawText(canvas, sticker.text);

        // The renderer's caches are emptied right after drawing, since this renderer is not used
        // again once the method returns.
        textRenderer.typefaceCache.clear();
        textRenderer.bitmapCache.clear();
        // Uploaded unflipped; onGenerateTextTexture instead flips while drawing.
        int texture_id = TextureUtils.loadTexture(bitmap, false);
        TextureInfo texture = new TextureInfo(texture_id, bitmap);

        // Recycling frees the pixels, so the bitmap reference inside the returned TextureInfo can
        // no longer be drawn from or read.
        bitmap.recycle();

        return texture;
    }

    /**
     * Draws text with the given attributes into a new transparent bitmap whose size comes from
     * StickerTextRenderer, and returns null when that size is empty. With selfie_mode_config true
     * the drawing is flipped vertically. The caller owns the result and recycles it.
     */
    @Nullable
    private Bitmap renderTextBitmap(final String text, final TextAttributes text_attr, boolean selfie_mode_config) {
        // Kept between calls so typefaces loaded for one text are reused for the next; release
        // clears it.
        if (cache == null) {
            cache = new TypefaceCache();
        }

        Bitmap bitmap = null;
        // The renderer's width and height fields set the bitmap size below.
        StickerTextRenderer textRenderer = new StickerTextRenderer(text_attr, cache, text);

        int width = textRenderer.width;
        int height = textRenderer.height;
        // A zero or negative dimension skips drawing and leaves bitmap null; the callers turn that
        // into false or an empty TextureInfo.
        if (width > 0 && height > 0) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // eraseColor sets the starting state explicitly, with every pixel fully transparent.
            bitmap.eraseColor(Color.TRANSPARENT);
            Canvas canvas = new Canvas(bitmap);

            if (selfie_mode_config) {
                // flip vertically
                Matrix m = new Matrix();
                // Mirrors on the y axis, then shifts down by height so the image lands back inside
                // the bitmap: with height 40, a point at y = 0 ends at 40 and one at y = 40 ends
                // at 0.
                m.setScale(1, -1);
                m.postTranslate(0, height);
                canvas.setMatrix(m);
            }
            textRenderer.draw(canvas);
            // Detaches the canvas from the bitmap once drawing is finished.
            canvas.setBitmap(null);
        }
        // Clears the renderer's loader reference; the shared cache itself stays.
        textRenderer.typefaceLoader = null;
        return bitmap;
    }

    /**
     * onGenerateTextImage
     * @param path
     * @param file_prefix
     * @param text_attr
     */
    @Override
    @Keep
    public final boolean onGenerateTextImage(final String path, final String file_prefix, final TextAttributes text_attr) {
        // file_prefix is rendered as the text, and it is drawn unflipped, unlike
        // onGenerateTextTexture.
        final Bitmap bitmap = renderTextBitmap(file_prefix, text_attr, false);
        if (bitmap == null) {
            return false;
        }

        OutputStream fout = null;
        final String filePath = path;
        try {
            // path names the PNG file directly, and FileOutputStream without append overwrites any
            // file already there.
            fout = new FileOutputStream(new File(filePath));
            // PNG is lossless, so Bitmap.compress ignores the quality of 90; the result of
            // compress becomes the return value.
            boolean compressResult = bitmap.compress(Bitmap.CompressFormat.PNG, 90, fout);
            return compressResult;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs after the return above as well as after an exception, so the stream is closed
            // and the bitmap recycled on every path; a failing close is ignored.
            try {
                if (fout != null) {
                    fout.close();
                }
            } catch (Exception e) {

            }
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
        // Reached only when opening or writing the file threw.
        return false;
    }

    /**
     * onGenerateTextTexture
     * @param text
     * @param text_attr
     */
    @Override
    @Keep
    public final TextureInfo onGenerateTextTexture(final String text, final TextAttributes text_attr) {
        // Flipped vertically before upload, the opposite of onGenerateTextImage.
        final Bitmap bitmap = renderTextBitmap(text, text_attr, true);
        if (bitmap == null) {
            // With no bitmap there is nothing to upload, so the no-argument TextureInfo is
            // returned instead of null.
            return new TextureInfo();
        }
        int texture_id = TextureUtils.loadTexture(bitmap, false);
        // Width and height are copied from the bitmap before it is recycled below.
        TextureInfo texture = new TextureInfo(texture_id, bitmap.getWidth(), bitmap.getHeight());

        bitmap.recycle();

        return texture;
    }

    @Override
    @Keep
    public final void onCallbackChangeStateForEditText(final boolean is_start) {
        // Edit-text state changes are re-posted to the main looper like the other events.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (callbackListener != null) {
                    callbackListener.onCallbackChangeStateForEditText(is_start);
                }
            }
        }, 0);
    }

    @Override
    @Keep
    public final void onCallbackReceiveEditableText(final String sticker_classname, final String effect_id, final int sticker_effect_id, final int text_data_id) {
        // All four identifiers are captured and delivered together on the main looper.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (callbackListener != null) {
                    callbackListener.onCallbackReceiveEditableText(sticker_classname, effect_id, sticker_effect_id, text_data_id);
                }
            }
        }, 0);
    }

    /**
     * Returns true when the sticker metadata JSON can be used: asset paths are accepted without a
     * look, and file paths must exist. On a miss it logs whether the folder exists and the name of
     * each entry in it, then returns false. An exception during the check also gives false.
     */
    private boolean checkMetaFileExists(final String path, final String meta_path) {
        if (meta_path != null && meta_path.startsWith("asset://")) {
            return true;
        } else {
            try {
                // A null meta_path makes this constructor throw, and the catch below turns that
                // into false.
                File mJsonFile = new File(meta_path);
                if (mJsonFile.exists()) {
                    return true;
                } else {
                    File dir = new File(path);
                    // The folder flag is logged as 1 or 0 so it fits the %d format.
                    String msg = String.format("checkStickerMetaFile, json file doesn't exist, folder:%d, path:%s", (dir.isDirectory() ? 1 : 0), meta_path);
                    DebugLog.logDebug(logTag(), msg);
                    if (true == dir.isDirectory()) {
                        // The directory listing is for the debug log only; the result stays false
                        // whatever the folder holds.
                        File[] lst = dir.listFiles();
                        for (int i = 0; i < lst.length; ++i) {
                            msg = String.format("checkStickerMetaFile, dir list, %d, %s", i, lst[i].getName());
                            DebugLog.logDebug(logTag(), msg);
                        }
                    }
                    return false;
                }
            } catch (Exception ex) {
                // Exceptions, such as a null path or a null listing, are reported the same way as
                // a missing file.
                return false;
            }
        }
    }

    /**
     * CurrentEffectState Class
     */
    final static class CurrentEffectState {
        /**
         * Package-visible so the outer callbacks can write them directly; those writers and the
         * getters all hold lock. 0 is both the initial value and what the clear callbacks write.
         */
        int stickerId = 0;
        float stickerIntensity = 0.0f;
        int filterId = 0;
        float filterIntensity = 0.0f;

        private int pendingStickerId = 0;
        private float pendingStickerIntensity = 0.0f;

        /**
         * Monitor guarding the four fields above; the outer class locks it itself when writing.
         */
        Object lock = new Object();

        /**
         * Private, so only the enclosing service creates the state it owns.
         */
        private CurrentEffectState() {
        }

        /**
         * Each getter takes the lock, so a value written by a callback on another thread is
         * visible to the reader.
         */
        public final int getStickerId() {
            synchronized (lock) {
                return stickerId;
            }
        }

        public final float getStickerIntensity() {
            synchronized (lock) {
                return stickerIntensity;
            }
        }

        public final int getFilterId()
        {
            synchronized (lock)
            {
                return filterId;
            }
        }

        public final float getFilterIntensity()
        {
            synchronized (lock)
            {
                return filterIntensity;
            }
        }
    }

    /**
     * CommandCompletionListener Class
     */
    @Keep
    public interface CommandCompletionListener {
        /**
         * Callback type accepted by clearSequenceStickerCache, carrying one success flag.
         */
        @Keep
        public abstract void onComplete(final boolean is_success);
    }
}
