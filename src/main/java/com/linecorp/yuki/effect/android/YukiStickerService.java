/*
 * Wraps one native sticker-content instance: each instance method forwards to
 * YukiContentNativeService with the STICKER type and the handle made in the constructor. The
 * native side reports back through the ContentCallback methods, which re-post each event to the
 * main thread for the single registered listener. Release frees the native handle and drops the
 * callback registration. When debug mode is on, stickers found in folders under external storage
 * are read from disk and merged into every sticker-info response as a leading MY category. The
 * static id helpers let callers tell those local stickers apart from server ones.
 */
package com.linecorp.yuki.effect.android;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Keep;

import com.linecorp.yuki.effect.android.sticker.YukiSticker;
import com.linecorp.yuki.effect.android.sticker.YukiStickerCategory;
import com.linecorp.yuki.effect.android.sticker.YukiStickerInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class YukiStickerService implements YukiContentSingletonService.ContentCallback {
    /**
     * Created lazily by getMainHandler and bound to the main looper; every callback posts through
     * it.
     */
    private Handler mainHandler;
    /**
     * Native instance id from the constructor; every native call and the callback registration are
     * keyed by it.
     */
    private long nativeHandle = 0;
    private String clientKey;
    private StickerServiceEventListener eventListener;
    /**
     * Set by setStickerServiceEventListener's sibling setStickerDebugEnabled; only when true does
     * onResponseContentInfo merge the local MY stickers into the response.
     */
    private boolean debugEnabled = false;

    /**
     * Creates the native instance first, then registers this object as the ContentCallback for
     * that handle, so responses and download events for it reach the callback methods below.
     */
    YukiStickerService() {
        nativeHandle = YukiContentNativeService.instance().create(YukiHostApp.ContentType2.STICKER);

        YukiContentSingletonService.instance().register(nativeHandle, this);
    }

    @Override
    public final void finalize() {
        release();
    }

    /**
     * Frees the native instance and removes the callback registration for the same handle;
     * finalize also calls it when the object is collected.
     */
    @Keep
    public final void release() {
        if (nativeHandle == 0) {
            return;
        }
        YukiContentNativeService.instance().release(YukiHostApp.ContentType2.STICKER, nativeHandle);
        YukiContentSingletonService.instance().unregister(nativeHandle);
        nativeHandle = 0;
    }

    /**
     * Replaces any earlier listener; setting null stops delivery, including events already posted
     * but not yet run, because each posted task re-reads the field.
     */
    @Keep
    public final void setStickerServiceEventListener(StickerServiceEventListener listener) {
        this.eventListener = listener;
    }

    /**
     * Keeps the client key on this object and hands it with the context to the native instance.
     */
    @Keep
    public final void initialize(String clientKey, Context context) {
        this.clientKey = clientKey;
        YukiContentNativeService.instance().initialize(YukiHostApp.ContentType2.STICKER, nativeHandle, this.clientKey, context);
    }

    /**
     * Set CMS Service
     */
    @Keep
    public final void setContentCMS(YukiHostApp host) {
        // Only the host's serviceCode reaches native code, so LINE sends 1.
        YukiContentNativeService.instance().setContentCMS(YukiHostApp.ContentType2.STICKER, nativeHandle, host.serviceCode);
    }

    /**
     * コンテンツの更新があったかを知らせる関数
     */
    @Keep
    public final boolean hasNewContents() {
        return YukiContentNativeService.instance().hasNewContents(YukiHostApp.ContentType2.STICKER, nativeHandle);
    }

    @Keep
    public final void setPreferredCountryCode(String countryCode) {
        YukiContentNativeService.instance().setPreferredCountryCode(YukiHostApp.ContentType2.STICKER, nativeHandle, countryCode);
    }

    /**
     * サーバーからステッカー情報を非同期で取得する
     *
     * @return 非同期で処理を実行する場合はtrue、処理が始まらない場合はfalse
     */
    @Keep
    public final boolean requestStickerInfoAsync() {
        // The result arrives later through onResponseContentInfo, which posts it to the listener
        // on the main thread.
        return YukiContentNativeService.instance().requestContentInfoAsync(YukiHostApp.ContentType2.STICKER, nativeHandle);
    }

    /**
     * ローカルからステッカー情報をGetする
     *
     * @return ローカルに保存されているステッカー情報を返す
     */
    @Keep
    public final YukiStickerInfo getCachedStickerInfo() {
        // Parses the cached JSON with the same fromJson used for live responses; the MY category
        // is never merged in on this path.
        return YukiStickerInfo.fromJson(YukiContentNativeService.instance().getCachedContentInfo(YukiHostApp.ContentType2.STICKER, nativeHandle));
    }

    /**
     * ダウンロードを非同期で行う
     *
     * @param stickerId ダウンロード対象のステッカーＩＤ
     * @return ダウンロードを開始した場合はtrue、開始しない場合はfalse
     */
    @Keep
    public final boolean downloadStickerAsync(int stickerId) {
        // Completion and progress come back later through onContentDownloadEnded and
        // onContentDownloadProgress.
        boolean started = YukiContentNativeService.instance().downloadContentAsync(YukiHostApp.ContentType2.STICKER, nativeHandle, stickerId);
        YukiLog2.debug("YukiStickerService", "downloadStickerAsync(sticker: " + stickerId + "): " + started);
        return started;
    }

    /**
     * ダウンロードをキャンセルする
     *
     * @param stickerId キャンセル対象のステッカーＩＤ
     */
    @Keep
    public final void cancelDownload(int stickerId) {
        YukiContentNativeService.instance().cancelDownload(YukiHostApp.ContentType2.STICKER, nativeHandle, stickerId);
    }

    /**
     * ステッカーがダウンロード済みかを返す
     *
     * @param stickerId 対象ステッカーＩＤ
     * @return ダウンロード済みの場合はtrue、ダウンロードされていない場合はfalse
     */
    @Keep
    public final boolean isStickerDownloaded(int stickerId) {
        // Local stickers are read straight from folders on external storage, so they count as
        // downloaded without asking the native side.
        if (YukiStickerService.isMySticker(stickerId)) {
            return true;
        }
        return YukiContentNativeService.instance().isContentDownloaded(YukiHostApp.ContentType2.STICKER, nativeHandle, stickerId);
    }

    /**
     * Get Sticker Path
     */
    @Keep
    public static String buildStickerPath(YukiSticker sticker) {
        // Static and not tied to a handle; local ids get the external-storage folder path,
        // everything else is built natively from service type, id and modified date.
        if (isMySticker(sticker.getStickerId())) {
            return buildMyStickerPath(sticker);
        }
        String stickerPath = YukiContentNativeService.instance().buildContentPath(YukiHostApp.ContentType2.STICKER, sticker.getServiceType(), sticker.getStickerId(), (int) sticker.getModifiedDate());
        YukiLog2.debug("YukiStickerService", "buildStickerPath(sticker: " + sticker.getStickerId() + "): " + stickerPath);
        return stickerPath;
    }

    /**
     * スタンプを削除する
     *
     * @param stickerId 対象ステッカーＩＤ
     */
    @Keep
    public final boolean removeSticker(int stickerId) {
        YukiLog2.debug("YukiStickerService", "removeSticker called, id:" + stickerId);
        return YukiContentNativeService.instance().removeContent(YukiHostApp.ContentType2.STICKER, nativeHandle, stickerId);
    }

    /**
     * ステッカーの完全な削除
     */
    @Keep
    public final boolean clearAll() {
        YukiLog2.debug("YukiStickerService", "clearAll called");
        return YukiContentNativeService.instance().clearAll(YukiHostApp.ContentType2.STICKER, nativeHandle);
    }

    /**
     * ローカルキャッシュの利用可否を指定する
     *
     * @param isUse ローカルキャッシュを使う場合はtrue、使わない場合はfalse
     */
    @Keep
    public final void useLocalCache(boolean isUse) {
        YukiContentNativeService.instance().useLocalCache(YukiHostApp.ContentType2.STICKER, nativeHandle, isUse);
    }

    /**
     * サーバーへのアクセス間隔を設定する
     *
     * @param interval アクセス間隔
     */
    @Keep
    public final void setIntervalToPreventRequest(int interval) {
        YukiContentNativeService.instance().setIntervalToPreventRequest(YukiHostApp.ContentType2.STICKER, nativeHandle, interval);
    }

    /**
     * バージョンレベル設定の可否を指定する
     *
     * @param isUse バージョンレベル設定を使う場合はtrue、使わない場合はfalse
     */
    @Keep
    public final void enableContentPublishLevel(boolean isUse) {
        YukiContentNativeService.instance().enableContentPublishLevel(YukiHostApp.ContentType2.STICKER, nativeHandle, isUse);
    }

    /**
     * 内部使用メソッド。メインスレッドにイベントを発行する時に使うメインスレッド用ハンドラーを取得する
     *
     * @return このクラス内の全処理で使用する単一のメインスレッド用ハンドラ
     */
    private Handler getMainHandler() {
        // The first call creates the handler and later calls reuse it.
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    /**
     * Parses on the calling thread; the same object, extended in place by initMyCategory in debug
     * mode, is what the listener receives. Empty or unparsable responses have their raw text
     * logged.
     */
    @Override
    @Keep
    public final void onResponseContentInfo(final int code, final String response) {
        YukiLog2.debug("YukiStickerService", "onResponseStickerInfo code:" + code);

        YukiStickerInfo parsed = YukiStickerInfo.fromJson(response);
        if (parsed == null || parsed.getCategories() == null || parsed.getCategories().size() == 0) {
            YukiLog2.debug("YukiStickerService", "onResponseStickerInfo response:" + response);
        }
        if (debugEnabled) {
            if (parsed == null) {
                parsed = new YukiStickerInfo();
            }
            initMyCategory(parsed);
        }
        final YukiStickerInfo data = parsed;
        // The outer check skips posting when nobody listens; the inner one is still needed because
        // the listener can be changed or cleared between posting and running.
        if (eventListener != null) {
            // メインスレッドでコールバックを実行する。
            getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (eventListener != null) {
                        eventListener.onResponseStickerInfo(code, data);
                    }
                }
            });
        }
    }

    @Override
    @Keep
    public final void onContentDownloadEnded(final int stickerId, final int code, final String stickerPath) {
        YukiLog2.debug("YukiStickerService", "onDownloadEnded stickerId:" + stickerId + " code:" + code + " url:" + stickerPath);

        // Same two-step null check as onResponseContentInfo; id, code and path are captured as
        // finals for the posted task.
        if (eventListener != null) {
            // メインスレッドでコールバックを実行する。
            getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (eventListener != null) {
                        eventListener.onStickerDownloadEnded(stickerId, code, stickerPath);
                    }
                }
            });
        }
    }

    @Override
    @Keep
    public final void onContentDownloadProgress(final int stickerId, final int percent, final String stickerPath) {
        // Every progress report queues its own task on the main looper, and progress is not
        // logged.
        if (eventListener != null) {
            // メインスレッドでコールバックを実行する。
            getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (eventListener != null) {
                        eventListener.onStickerDownloadProgress(stickerId, percent, stickerPath);
                    }
                }
            });
        }
    }

    @Keep
    public final void setStickerDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    /**
     * Builds <external storage>/Yuki/sticker/my/<title>/ with a trailing slash; since
     * loadStickerFromFolder sets the title to the folder name, this points back at the folder the
     * sticker was read from. Null for a null sticker or unresolved storage.
     */
    private static String buildMyStickerPath(YukiSticker sticker) {
        if (sticker == null) return null;

        File externalDir = null;
        // Exceptions here are printed and swallowed, so a failure ends in the null check below
        // instead of propagating.
        try {
            externalDir = Environment.getExternalStorageDirectory();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (externalDir == null) {
            YukiLog2.warn("YukiStickerService", "buildMyStickerPath : external storage is null");
            return null;
        }

        final File stickerDir = new File(externalDir, "Yuki/sticker/my/" + sticker.getTitle());

        return stickerDir.getPath() + "/";
    }

    /**
     * Mutates stickerInfo in place, putting the MY category before the server categories and the
     * local stickers before the server stickers, creating either list when missing. Leaves it
     * unchanged when no local sticker loads.
     */
    private void initMyCategory(YukiStickerInfo stickerInfo) {
        ArrayList<YukiSticker> mySticker = loadMyStickers();
        if (mySticker == null || mySticker.isEmpty()) {
            YukiLog2.debug("YukiStickerService", "initMyCategory : sticker is not exist.");
            return;
        }
        ArrayList<YukiStickerCategory> categoryList = stickerInfo.getCategories();
        if (categoryList == null) {
            categoryList = new ArrayList<>();
        }

        final YukiStickerCategory category = new YukiStickerCategory();
        // isMyCategory tests for this exact id, so both must stay equal.
        category.setId(-100663295);
        YukiLog2.debug("YukiStickerService", "initMyCategory : category id=-100663295");
        category.setTitle("MY");
        category.setStickerIds(collectStickerIds(mySticker));
        category.setIconUrl(getMyCategoryIconUrl());

        categoryList.add(0, category);
        stickerInfo.setCategories(categoryList);

        ArrayList<YukiSticker> stickers = stickerInfo.getStickers();
        if (stickers == null) {
            stickers = new ArrayList<>();
        }
        stickers.addAll(0, mySticker);
        stickerInfo.setStickers(stickers);
    }

    /**
     * Keeps first-seen order and drops repeated ids, so ids 3, 5, 3 give [3, 5]; list.contains
     * makes it quadratic in the sticker count. Null input gives null.
     */
    private static ArrayList<Integer> collectStickerIds(ArrayList<YukiSticker> stickers) {
        if (stickers != null) {
            final ArrayList<Integer> stickerIds = new ArrayList<>();
            for (YukiSticker sticker : stickers) {
                if (!stickerIds.contains(sticker.getStickerId())) {
                    stickerIds.add(sticker.getStickerId());
                }
            }
            return stickerIds;
        }
        return null;
    }

    private static String getMyCategoryIconUrl() {
        File externalDir = null;
        try {
            externalDir = Environment.getExternalStorageDirectory();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (externalDir == null) {
            YukiLog2.warn("YukiStickerService", "getMyCategoryIconUrl : external storage is null");
            return null;
        }
        final File dir = new File(externalDir, "Yuki/sticker/my");
        if (!dir.exists() || !dir.isDirectory()) {
            YukiLog2.warn("YukiStickerService", "getMyCategoryIconUrl : my folder is not exist.");
            return null;
        }
        final File[] files = dir.listFiles();
        if (files != null && files.length > 0) {
            for (File file : files) {
                if (file.isFile() && file.getName().toLowerCase().endsWith(".png")) {
                    StringBuilder builder = new StringBuilder();
                    builder.append("file://").append(file.getAbsolutePath());
                    return builder.toString();
                }
            }
        }
        return "";
    }

    /**
     * The service holds at most one listener, and all three methods are reached only through tasks
     * posted to the main handler.
     */
    @Keep
    public interface StickerServiceEventListener {

        /**
         * ステッカー情報取得完了イベント
         * このイベントはアプリケーションのメインスレッドで発行されるため、
         * 呼び出し元のスレッドを意識しなくてよい。
         *
         * @param status サーバーから返された結果のステータス
         * @param data   取得したステッカーデータ
         */
        void onResponseStickerInfo(int status, YukiStickerInfo data);

        /**
         * ステッカーダウンロード完了イベント
         * このイベントはアプリケーションのメインスレッドで発行されるため、
         * 呼び出し元のスレッドを意識しなくてよい。
         *
         * @param stickerId ダウンロード完了したステッカーＩＤ
         * @param status    ダウンロード結果のステータス
         * @param filePath  ステッカーダウンロードのパス
         */
        void onStickerDownloadEnded(int stickerId, int status, String filePath);

        /**
         * ステッカーダウンロードステータスイベント
         * このイベントはアプリケーションのメインスレッドで発行されるため、
         * 呼び出し元のスレッドを意識しなくてよい。
         *
         * @param stickerId ダウンロード中のステッカーＩＤ
         * @param progress  ダウンロードステータス
         * @param filePath  ステッカーダウンロードのパス
         */
        void onStickerDownloadProgress(int stickerId, int progress, String filePath);
    }

    /**
     * True only for the id initMyCategory gives the MY category.
     */
    @Keep
    public static boolean isMyCategory(int categoryId) {
        return categoryId == -100663295;
    }

    /**
     * True when every bit of 0xfa000000 is also set in the id. loadStickerFromFolder subtracts
     * 100663296 from the JSON id, so JSON id 5 becomes -100663291, which is 0xfa000005 and passes;
     * a plain positive id such as 5 fails because its top bits are clear.
     */
    @Keep
    public static boolean isMySticker(int stickerId) {
        return (stickerId & 0xfa000000) == 0xfa000000;
    }

    /**
     * Masks off the high bits: 0xfa000005 & 0x5ffffff gives 5, the id read from the JSON.
     */
    @Keep
    public static int parseMyStickerId(int stickerId) {
        return stickerId & 0x5ffffff;
    }

    /**
     * Each subdirectory of the my folder becomes at most one sticker and plain files there are
     * ignored. When two folders yield the same id, only the first one listFiles returns is kept.
     * Returns null rather than an empty list when storage, the folder or any valid sticker is
     * missing.
     */
    private static ArrayList<YukiSticker> loadMyStickers() {
        File externalDir = null;
        try {
            externalDir = Environment.getExternalStorageDirectory();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (externalDir == null) {
            YukiLog2.warn("YukiStickerService", "loadMySticker : external storage is null");
            return null;
        }
        final File dir = new File(externalDir, "Yuki/sticker/my");
        if (dir.exists() && dir.isDirectory()) {
            final File[] folders = dir.listFiles();
            if (folders != null && folders.length > 0) {
                ArrayList<YukiSticker> stickers = new ArrayList<>();
                final ArrayList<Integer> stickerIds = new ArrayList<Integer>();
                for (File folder : folders) {
                    if (folder.isDirectory()) {
                        YukiSticker sticker = loadStickerFromFolder(folder);
                        if (sticker != null && !stickerIds.contains(sticker.getStickerId())) {
                            stickers.add(sticker);
                            stickerIds.add(sticker.getStickerId());
                        }
                    }
                }
                stickerIds.clear();
                if (!stickers.isEmpty()) {
                    return stickers;
                }
            }
        } else {
            YukiLog2.warn("YukiStickerService", "loadMySticker : my folder is not exist.");
        }
        return null;
    }

    private static YukiSticker loadStickerFromFolder(File stickerDir) {
        final File[] files = stickerDir.listFiles();
        if (files != null && files.length > 0) {
            YukiSticker sticker = new YukiSticker();
            for (File file : files) {
                String fileName = file.getName().toLowerCase();
                if (fileName.endsWith(".json")) {
                    final String content = readFileText(file);
                    if (content != null) {
                        try {
                            JSONObject object = new JSONObject(content);
                            if (object.has("result")) {
                                JSONObject result = object.getJSONObject("result");
                                if (result.has("stickerId")) {
                                    // Subtracting 100663296 moves the id into the range
                                    // isMySticker accepts, as in its example.
                                    sticker.setStickerId(result.getInt("stickerId") - 100663296);
                                } else {
                                    return null;
                                }
                                if (result.has("modifiedDate")) {
                                    sticker.setModifiedDate(result.getLong("modifiedDate"));
                                }
                                if (result.has("name")) {
                                    sticker.setName(result.getString("name"));
                                }
                                // The folder name becomes the title, which buildMyStickerPath uses
                                // to rebuild this folder's path.
                                sticker.setTitle(stickerDir.getName());
                            }
                        } catch (JSONException e) {
                            // A malformed JSON file is only printed; the loop goes on to the
                            // folder's other files.
                            e.printStackTrace();
                        }
                    }
                } else if (fileName.matches("\\w*(thumb)\\w*(.png)")) {
                    StringBuilder builder = new StringBuilder();
                    builder.append("file://").append(file.getAbsolutePath());
                    sticker.setThumbnailUrl(builder.toString());
                }
            }
            if (sticker.getStickerId() != -1) {
                return sticker;
            }
        }
        return null;
    }

    /**
     * Reads with the platform default charset and joins lines with their line breaks dropped. On
     * any failure it prints the exception and returns what was read so far, possibly an empty
     * string but never null; the reader is closed in finally either way.
     */
    private static String readFileText(File file) {
        String result = "";
        BufferedReader in = null;
        try {
            in = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
            String line;
            while ((line = in.readLine()) != null) {
                result += line;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }
}
