package com.linecorp.yuki.content.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.linecorp.yuki.base.android.DebugLog;
import com.linecorp.yuki.content.android.modelfile.YukiModelFile;
import com.linecorp.yuki.content.android.modelfile.YukiModelFileInfo;
import com.linecorp.yuki.content.android.util.JsonHelper;

/**
 * Service to get information and manage ModelFile
 *
 * Example)
 *      ...
 *      modelFileService = new YukiModelFileService();
 *      modelFileService.setModelFileServiceEventListener(listener);
 *      modelFileService.initialize(contentService, appKey, context);
 *      modelFileService.requestModelFileInfoAsync();
 *
 * All listener callbacks are posted to the main thread.
 */
public final class YukiModelFileService implements YukiContentSingletonService.ContentCallback {
    /**
     * Every native call from this service passes this type together with nativeHandle, so the
     * handle is only meaningful for the MODELFILE type it was created with.
     */
    private static final ContentService.ContentType2 contentType = ContentService.ContentType2.MODELFILE;
    private static final String TAG = "YukiModelFileService";
    private String appKey;
    @SuppressWarnings("FieldMayBeFinal")
    private long nativeHandle = 0;
    private Handler mainHandler;
    private ModelFileServiceEventListener eventListener;

    public YukiModelFileService() {
        // The native instance is created before registration so the singleton can route native
        // callbacks for this handle back to this object.
        nativeHandle = YukiContentNativeService.getInstance().createInstance(contentType);
        YukiContentSingletonService.instance().registerService(this.nativeHandle, this);
    }

    @Override
    public final void finalize() {
        this.release();
    }

    @Keep
    public final void release() {
        if (nativeHandle == 0) {
            return;
        }
        // The native instance is released before the handle is unregistered, so a callback
        // arriving in between can still find this service in the singleton.
        YukiContentNativeService.getInstance().releaseInstance(contentType, this.nativeHandle);
        YukiContentSingletonService.instance().unregisterService(this.nativeHandle);
        nativeHandle = 0;
    }

    @Keep
    public final void setModelFileServiceEventListener(ModelFileServiceEventListener eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * Initialize the service
     *
     * @param contentService Target CMS service
     * @param applicationId  Target application id
     * @param context        application context
     */
    @Keep
    public final void initialize(ContentService contentService, String applicationId, Context context) {
        // The service type is set before native initialize so that initialization runs against the
        // chosen CMS.
        this.appKey = applicationId;
        YukiContentNativeService.getInstance().setServiceType(contentType, this.nativeHandle, contentService.code);
        YukiContentNativeService.getInstance().initialize(contentType, this.nativeHandle, applicationId, context);
    }

    @Keep
    public final void setContentCMS(ContentService contentService) {
        YukiContentNativeService.getInstance().setServiceType(contentType, this.nativeHandle, contentService.code);
    }

    /**
     * Returns true if there is a new content.
     *
     * For example,
     * YukiModelFileService modelFileService = new YukiModelFileService();
     * modelFileService.initialize(contentService, applicationId, context);
     * modelFileService.setModelFileServiceEventListener(listener);
     * modelFileService.requestModelFileInfoAsync();
     * modelFileService.hasNewContents();
     */
    @Keep
    final public boolean hasNewContents() {
        return YukiContentNativeService.getInstance().hasNewContents(contentType, this.nativeHandle);
    }

    /**
     * Set the code of the country to be primarily downloaded
     *
     * @param countryCode e.g. Set "JP" to download the resources corresponding to Japan first.
     */
    @Keep
    final public void setPreferredCountryCode(String countryCode) {
        YukiContentNativeService.getInstance().setPreferredCountryCode(contentType, this.nativeHandle, countryCode);
    }

    /**
     * Request ModelFile information
     *
     * When request is finished, service will call onResponseContentInfo
     * If request is started successfully, return true
     * These methods are wrapper of YukiContentNativeService.
     */
    @Keep
    public final boolean requestModelFileInfoAsync() {
        return YukiContentNativeService.getInstance().requestContentInfoAsync(contentType, this.nativeHandle);
    }

    /**
     * Skip calling onResponseContentInfo
     */
    @Keep
    final public void skipModelFileInfoCallback() {
        YukiContentNativeService.getInstance().skipContentInfoCallback(contentType, this.nativeHandle);
    }

    /**
     * Synchronously returns ModelFile information from cache
     *
     * @return recent ModelFileInfo
     */
    @Keep
    public final YukiModelFileInfo getCachedModelFileInfo() {
        // The cached JSON is read through the same native accessor the package service uses, keyed
        // by contentType, so it returns model file data here.
        String json = YukiContentNativeService.getInstance().getCachedStickerInfo(contentType, this.nativeHandle);
        return YukiModelFileInfo.fromJson(json);
    }

    /**
     * Make async request to download ModelFile
     *
     * When request is finished, service will call onContentDownloadEnded
     * If request is started successfully, return true
     */
    @Keep
    final public boolean downloadModelFileAsync(int modelFileId) {
        final boolean result = YukiContentNativeService.getInstance().downloadContentAsync2(contentType, this.nativeHandle, modelFileId);
        DebugLog.logDebug(TAG, "downloadModelFileAsync(modelFileId: " + modelFileId + "): " + result);
        return result;
    }

    /**
     * Cancel downloading
     */
    @Keep
    public final void cancelDownloadModelFile(int modelFileId) {
        YukiContentNativeService.getInstance().cancelDownload(contentType, this.nativeHandle, modelFileId);
    }

    /**
     * Skip calling onContentDownloadEnded
     */
    @Keep
    final public void skipDownloadCallback(int modelFileId) {
        YukiContentNativeService.getInstance().skipDownloadCallback(contentType, this.nativeHandle, modelFileId);
    }

    /**
     * Check ModelFile is downloaded
     *
     * @return true if downloaded ModelFile files are found
     */
    @Keep
    @SuppressWarnings("WeakerAccess")
    public final boolean isModelFileDownloaded(int modelFileId) {
        boolean result = YukiContentNativeService.getInstance().isContentDownloaded(contentType, this.nativeHandle, modelFileId);
        DebugLog.logDebug(TAG, "isModelFileDownloaded(modelFileId: " + modelFileId + "): " + result);
        return result;
    }

    /**
     * Build full path of the downloaded ModelFile
     *
     * @return Full path of the downloaded ModelFile.
     */
    @Keep
    public static String buildModelFilePath(YukiModelFile modelFile) {
        String result =
                YukiContentNativeService.getInstance().buildContentPath2(
                        contentType, modelFile.getServiceType(), modelFile.getId(), (int) modelFile.getModifiedDate());
        DebugLog.logDebug(TAG, "buildModelFilePath(modelFile: " + modelFile.getId() + "): " + result);
        return result;
    }

    /**
     * Get downloaded path of ModelFile
     *
     * @return Full path of the downloaded ModelFile.
     */
    @Keep
    public final String getDownloadedModelFilePath(int modelFileId) {
        return YukiContentNativeService.getInstance().getDownloadedContentFilePath_native(contentType.typeCode,
                this.nativeHandle, modelFileId);
    }

    /**
     * Remove downloaded ModelFile
     *
     * @return true if ModelFile is removed successfully
     */
    @Keep
    public final boolean removeModelFile(int modelFileId) {
        return YukiContentNativeService.getInstance().removeContent(contentType, this.nativeHandle, modelFileId);
    }

    /**
     * Remove all downloaded ModelFile files
     *
     * @return true if ModelFile is cleared successfully
     */
    @Keep
    public final boolean clearAll() {
        return YukiContentNativeService.getInstance().clearAll(contentType, this.nativeHandle);
    }

    /**
     * Enable caching ModelFileInfo locally
     *
     * @param useLocalCache true to enable
     */
    @Keep
    public final void useLocalCache(boolean useLocalCache) {
        YukiContentNativeService.getInstance().useLocalCache(contentType, this.nativeHandle, useLocalCache);
    }

    /**
     * Sets the interval of retries to prevent the same request
     *
     * @param seconds interval seconds
     */
    @Keep
    public final void setIntervalToPreventRequest(int seconds) {
        YukiContentNativeService.getInstance().setIntervalToPreventRequest(contentType, this.nativeHandle, seconds);
    }

    /**
     * The handler is created lazily on first callback and bound to the main looper, so listener
     * calls always run on the main thread whichever thread the native side calls from.
     */
    private Handler getMainHandler() {
        if (this.mainHandler == null) {
            this.mainHandler = new Handler(Looper.getMainLooper());
        }
        return this.mainHandler;
    }

    @Override
    @Keep
    public final void onResponseContentInfo(final int code, final String responseString) {
        DebugLog.logDebug(TAG, "onResponseContentInfo code:" + code);

        // An empty response is treated as no data and is never parsed, so the listener receives a
        // null info object.
        final YukiModelFileInfo modelFileInfo = responseString.isEmpty() ? null : JsonHelper.fromJson(responseString, YukiModelFileInfo.class);

        // Null, missing or empty category lists are logged with the raw response to make empty or
        // failed fetches visible in debug logs.
        if (modelFileInfo == null || modelFileInfo.getCategories() == null || modelFileInfo.getCategories().size() == 0) {
            DebugLog.logDebug(TAG, "onResponseContentInfo response:" + responseString);
        }

        // The listener is checked again inside the posted Runnable because it can be cleared with
        // setModelFileServiceEventListener(null) between posting and running.
        if (this.eventListener != null) {
            getMainHandler().post(new Runnable() {
                public void run() {
                    // The Runnable reads the current eventListener field rather than a captured
                    // copy, so a listener replaced before the post runs receives the event.
                    if (eventListener != null) {
                        eventListener.onResponseContentInfo(code, modelFileInfo);
                    }
                }
            });
        }
    }

    @Override
    @Keep
    public final void onContentDownloadEnded(final int modelFileId, final int result, final String currentLanguage) {
        DebugLog.logDebug(TAG, "onDownloadEnded modelFileId:" + modelFileId + " code:" + result + " url:" + currentLanguage);

        if (this.eventListener != null) {
            getMainHandler().post(new Runnable() {
                public void run() {
                    if (eventListener != null) {
                        eventListener.onContentDownloadEnded(modelFileId, result, currentLanguage);
                    }
                }
            });
        }
    }

    @Override
    @Keep
    public final void onContentDownloadProgress(final int modelFileId, final int percentage, final String currentLanguage) {
        DebugLog.logDebug(TAG, "onDownloadProgress modelFileId:" + modelFileId + " progress:" + percentage + " url:" + currentLanguage);

        if (this.eventListener != null) {
            getMainHandler().post(new Runnable() {
                public void run() {
                    if (eventListener != null) {
                        eventListener.onContentDownloadProgress(modelFileId, percentage, currentLanguage);
                    }
                }
            });
        }
    }

    /**
     * Implementations are always called on the main thread, so they must not block it.
     */
    @Keep
    public interface ModelFileServiceEventListener {

        /**
         * ModelFile information response has arrived
         *
         * @param code          response code
         * @param modelFileInfo response data
         */
        void onResponseContentInfo(int code, @Nullable YukiModelFileInfo modelFileInfo);

        /**
         * ModelFile downloading is finished.
         *
         * @param modelFileId         target ModelFile id
         * @param result              download result.
         * @param currentLanguage     Current target of downloading
         */
        void onContentDownloadEnded(int modelFileId, int result, @NonNull String currentLanguage);

        /**
         * ModelFile downloading is processing
         *
         * @param modelFileId         target ModelFile id
         * @param percentage          Download progress
         * @param currentLanguage     Current target of downloading
         */
        void onContentDownloadProgress(int modelFileId, int percentage, @NonNull String currentLanguage);
    }
}
