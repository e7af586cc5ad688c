/*
 * Wraps one native content instance of type STICKER and forwards each public call with its handle
 * to YukiContentNativeService. Content-info and download events come in through the
 * ContentCallback methods. Content info is parsed into YukiStickerInfo, and in debug mode a "MY"
 * category is merged in, built from sticker folders under Yuki/sticker/my on external storage.
 * Every event is then reposted to the main thread for the registered listener. The handle is
 * created in the constructor and given back in release().
 */
package com.linecorp.yuki.content.android;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.linecorp.yuki.base.android.DebugLog;
import com.linecorp.yuki.content.android.ContentService.ContentType2;
import com.linecorp.yuki.content.android.sticker.YukiSticker;
import com.linecorp.yuki.content.android.sticker.YukiStickerCategory;
import com.linecorp.yuki.content.android.sticker.YukiStickerInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public final class YukiStickerService implements YukiContentSingletonService.ContentCallback {
    private Handler mainHandler;
    /**
     * 0 marks a released instance; release() checks this so repeated calls do nothing.
     */
    private long nativeHandle = 0L;
    private String serviceKey;
    private StickerServiceEventListener listener;
    /**
     * When true, each content-info response gets the local "MY" stickers prepended; false by
     * default.
     */
    private boolean debugEnabled = false;

    @Keep
    public interface StickerServiceEventListener {
        void onResponseStickerInfo(int i, YukiStickerInfo yukiStickerInfo);

        void onStickerDownloadEnded(int i, int i2, String str);

        void onStickerDownloadProgress(int i, int i2, String str);
    }

    public YukiStickerService() {
        // Creates the native sticker instance, then registers this object under the new handle
        // with YukiContentSingletonService.
        this.nativeHandle = YukiContentNativeService.getInstance().createInstance(ContentType2.STICKER);
        YukiContentSingletonService.instance().registerService(this.nativeHandle, this);
    }

    @Override
    public final void finalize() {
        // Lets an instance that was never released still free its native handle; after an explicit
        // release() this does nothing.
        release();
    }

    @Keep
    public final void release() {
        // Guard makes release idempotent, including the finalize() call that follows an explicit
        // release.
        if (this.nativeHandle == 0L) {
            return;
        }
        YukiContentNativeService.getInstance().releaseInstance(ContentType2.STICKER, this.nativeHandle);
        // The native instance is released before the handle is unregistered, and the field is
        // zeroed last so the guard above sees the released state.
        YukiContentSingletonService.instance().unregisterService(this.nativeHandle);
        this.nativeHandle = 0L;
    }

    @Keep
    public final void setStickerServiceEventListener(StickerServiceEventListener stickerServiceEventListener) {
        this.listener = stickerServiceEventListener;
    }

    @Keep
    public final void initialize(String str, Context context) {
        // The key is kept in serviceKey and also handed, with the context, to the native instance
        // for this handle.
        this.serviceKey = str;
        YukiContentNativeService.getInstance().initialize(ContentType2.STICKER, this.nativeHandle, str, context);
    }

    @Keep
    public final void setContentCMS(ContentService contentService) {
        // Sends only the numeric code, e.g. SNOW sends 7 and RED sends 12.
        YukiContentNativeService.getInstance().setServiceType(ContentType2.STICKER, this.nativeHandle, contentService.code);
    }

    @Keep
    public final boolean hasNewContents() {
        return YukiContentNativeService.getInstance().hasNewContents(ContentType2.STICKER, this.nativeHandle);
    }

    @Keep
    public final void setPreferredCountryCode(String str) {
        YukiContentNativeService.getInstance().setPreferredCountryCode(ContentType2.STICKER, this.nativeHandle, str);
    }

    @Keep
    public final boolean requestStickerInfoAsync() {
        return YukiContentNativeService.getInstance().requestContentInfoAsync(ContentType2.STICKER, this.nativeHandle);
    }

    @Keep
    public final YukiStickerInfo getCachedStickerInfo() {
        // Parses the native cached JSON through YukiStickerInfo.fromJson; the local "MY" merge
        // done in onResponseContentInfo is not applied here.
        return YukiStickerInfo.fromJson(YukiContentNativeService.getInstance().getCachedStickerInfo(ContentType2.STICKER, this.nativeHandle));
    }

    @Keep
    public final boolean downloadStickerAsync(int i) {
        boolean downloadContentAsync2 = YukiContentNativeService.getInstance().downloadContentAsync2(ContentType2.STICKER, this.nativeHandle, i);
        DebugLog.logDebug("YukiStickerService", "downloadStickerAsync(sticker: " + i + "): " + downloadContentAsync2);
        return downloadContentAsync2;
    }

    @Keep
    public final void cancelDownload(int i) {
        YukiContentNativeService.getInstance().cancelDownload(ContentType2.STICKER, this.nativeHandle, i);
    }

    public static boolean isLocalSticker(YukiSticker yukiSticker) {
        // A sticker counts as local only when it has a non-empty path and service type -1; its
        // path is then used as is.
        return !TextUtils.isEmpty(yukiSticker.getPath()) && yukiSticker.getServiceType() == -1;
    }

    @Keep
    public final boolean isStickerDownloaded(int i) {
        // "My" stickers live on external storage, so they count as downloaded without asking the
        // native side.
        if (isMySticker(i)) {
            return true;
        }
        return YukiContentNativeService.getInstance().isContentDownloaded(ContentType2.STICKER, this.nativeHandle, i);
    }

    @Keep
    public static String buildStickerPath(YukiSticker yukiSticker) {
        // Order matters: "my" ids are checked first, then local stickers, and only the rest get a
        // path from the native layer.
        if (isMySticker(yukiSticker.getStickerId())) {
            return buildMyStickerPath(yukiSticker);
        }
        if (isLocalSticker(yukiSticker)) {
            return yukiSticker.getPath();
        }
        // modifiedDate is a long narrowed to int by the cast, keeping only its low 32 bits.
        String buildContentPath2 = YukiContentNativeService.getInstance().buildContentPath2(ContentType2.STICKER, yukiSticker.getServiceType(), yukiSticker.getStickerId(), (int) yukiSticker.getModifiedDate());
        DebugLog.logDebug("YukiStickerService", "buildStickerPath(sticker: " + yukiSticker.getStickerId() + "): " + buildContentPath2);
        return buildContentPath2;
    }

    @Keep
    public final boolean removeSticker(int i) {
        DebugLog.logDebug("YukiStickerService", "removeSticker called, id:" + String.valueOf(i));
        return YukiContentNativeService.getInstance().removeContent(ContentType2.STICKER, this.nativeHandle, i);
    }

    @Keep
    public final boolean clearAll() {
        DebugLog.logDebug("YukiStickerService", "clearAll called");
        return YukiContentNativeService.getInstance().clearAll(ContentType2.STICKER, this.nativeHandle);
    }

    @Keep
    public final void useLocalCache(boolean z) {
        YukiContentNativeService.getInstance().useLocalCache(ContentType2.STICKER, this.nativeHandle, z);
    }

    @Keep
    public final void setIntervalToPreventRequest(int i) {
        YukiContentNativeService.getInstance().setIntervalToPreventRequest(ContentType2.STICKER, this.nativeHandle, i);
    }

    @Keep
    public final void enableContentPublishLevel(boolean z) {
        YukiContentNativeService.getInstance().enableContentPublishLevel(ContentType2.STICKER, this.nativeHandle, z);
    }

    private Handler getMainHandler() {
        // The handler is created lazily on first use and always targets the main looper, whichever
        // thread the callback comes in on.
        if (this.mainHandler == null) {
            this.mainHandler = new Handler(Looper.getMainLooper());
        }
        return this.mainHandler;
    }

    @Override
    @Keep
    public final void onResponseContentInfo(int i, String str) {
        DebugLog.logDebug("YukiStickerService", "onResponseStickerInfo code:" + String.valueOf(i));
        final int i2 = i;
        // fromJson may yield null; that null is passed on to the listener unless debug mode
        // replaces it.
        final YukiStickerInfo fromJson = YukiStickerInfo.fromJson(str);
        // A one-element array lets the debug branch swap in a new result while the Runnable still
        // captures a final reference.
        final YukiStickerInfo[] result = {fromJson};
        // The raw response is logged only when it parsed to null or has no categories, to help
        // diagnose empty results.
        if (fromJson == null || fromJson.getCategories() == null || fromJson.getCategories().size() == 0) {
            DebugLog.logDebug("YukiStickerService", "onResponseStickerInfo response:" + String.valueOf(str));
        }
        if (this.debugEnabled) {
            // Debug mode prepends a "MY" category built from stickers on external storage
            YukiStickerInfo stickerInfo;
            // With no parsed info, a fresh YukiStickerInfo is built so local stickers can still be
            // shown on their own.
            if (fromJson == null) {
                stickerInfo = new YukiStickerInfo();
            } else {
                stickerInfo = fromJson;
            }
            ArrayList<YukiSticker> loadMyStickers = loadMyStickers();
            // With no local stickers the branch leaves result[0] as the parsed info, possibly
            // null.
            if (loadMyStickers == null || loadMyStickers.isEmpty()) {
                DebugLog.logDebug("YukiStickerService", "initMyCategory : sticker is not exist.");
            } else {
                ArrayList<YukiStickerCategory> categories = stickerInfo.getCategories();
                if (categories == null) {
                    categories = new ArrayList<>();
                }
                YukiStickerCategory yukiStickerCategory = new YukiStickerCategory();
                // The "MY" category id is -100663295 (0xFA000001), the value isMyCategory tests
                // for.
                yukiStickerCategory.setId(-100663295);
                DebugLog.logDebug("YukiStickerService", "initMyCategory : category id=-100663295");
                yukiStickerCategory.setTitle("MY");
                yukiStickerCategory.setStickerIds(extractStickerIds(loadMyStickers));
                yukiStickerCategory.setIconUrl(getMyCategoryIconUrl());
                // Inserted at index 0 so the "MY" category comes before every server category; its
                // sticker list is prepended in the same way below.
                categories.add(0, yukiStickerCategory);
                stickerInfo.setCategories(categories);
                ArrayList<YukiSticker> stickers = stickerInfo.getStickers();
                if (stickers == null) {
                    stickers = new ArrayList<>();
                }
                stickers.addAll(0, loadMyStickers);
                stickerInfo.setStickers(stickers);
                result[0] = stickerInfo;
            }
        }
        // The listener is checked again inside run() because it may be cleared between posting and
        // running on the main thread.
        if (this.listener != null) {
            getMainHandler().post(new Runnable() {
                @Override
                public final void run() {
                    if (YukiStickerService.this.listener != null) {
                        YukiStickerService.this.listener.onResponseStickerInfo(i2, result[0]);
                    }
                }
            });
        }
    }

    @Override
    @Keep
    public final void onContentDownloadEnded(int i, int i2, String str) {
        // Logs every end event, then forwards sticker id, result code and URL unchanged to the
        // listener on the main thread.
        DebugLog.logDebug("YukiStickerService", "onDownloadEnded stickerId:" + i + " code:" + i2 + " url:" + String.valueOf(str));
        final int i3 = i;
        final int i4 = i2;
        final String str2 = str;
        if (this.listener != null) {
            getMainHandler().post(new Runnable() {
                @Override
                public final void run() {
                    if (YukiStickerService.this.listener != null) {
                        YukiStickerService.this.listener.onStickerDownloadEnded(i3, i4, str2);
                    }
                }
            });
        }
    }

    @Override
    @Keep
    public final void onContentDownloadProgress(int i, int i2, String str) {
        // Unlike the end event, progress is not logged, since it can fire many times per download.
        final int i3 = i;
        final int i4 = i2;
        final String str2 = str;
        if (this.listener != null) {
            getMainHandler().post(new Runnable() {
                @Override
                public final void run() {
                    if (YukiStickerService.this.listener != null) {
                        YukiStickerService.this.listener.onStickerDownloadProgress(i3, i4, str2);
                    }
                }
            });
        }
    }

    @Keep
    public final void setStickerDebugEnabled(boolean z) {
        this.debugEnabled = z;
    }

    @Keep
    public static boolean isMyCategory(int i) {
        // -100663295 is 0xFA000001, so this id also passes isMySticker.
        return i == -100663295;
    }

    // "My" sticker ids carry the 0xfa000000 prefix in their high bits
    @Keep
    public static boolean isMySticker(int i) {
        // -100663296 is 0xFA000000, so this requires every bit of the mask to be set in i. For
        // example 0xFA000005 passes and 5 does not; bits outside the mask are ignored.
        return (i & 0xfa000000) == -100663296;
    }

    @Keep
    public static int parseMyStickerId(int i) {
        // Keeps the bits outside the isMySticker mask, e.g. 0xFA000005 & 0x05FFFFFF gives 5, the
        // id from the sticker's JSON.
        return i & 0x5ffffff;
    }

    /**
     * Returns the sticker's folder under Yuki/sticker/my, named by its title. loadMyStickerFromDir
     * sets that title to the folder name.
     */
    private static String buildMyStickerPath(YukiSticker yukiSticker) {
        File file;
        if (yukiSticker == null) {
            return null;
        }
        try {
            // Any exception here is treated like missing storage, and the method returns null.
            file = Environment.getExternalStorageDirectory();
        } catch (Exception e) {
            e.printStackTrace();
            file = null;
        }
        if (file == null) {
            DebugLog.logInfo("YukiStickerService", "buildMyStickerPath : external storage is null");
            return null;
        }
        // With title "cat" the result is "<storage>/Yuki/sticker/my/cat/", always ending in a
        // separator.
        return new File(file, "Yuki/sticker/my/" + yukiSticker.getTitle()).getPath() + "/";
    }

    /**
     * Returns ids in list order with duplicates dropped, e.g. [7, 3, 7] gives [7, 3]; a null list
     * gives null.
     */
    private static ArrayList<Integer> extractStickerIds(ArrayList<YukiSticker> arrayList) {
        if (arrayList != null) {
            ArrayList<Integer> arrayList2 = new ArrayList<>();
            Iterator<YukiSticker> it = arrayList.iterator();
            while (it.hasNext()) {
                YukiSticker next = it.next();
                if (!arrayList2.contains(Integer.valueOf(next.getStickerId()))) {
                    arrayList2.add(Integer.valueOf(next.getStickerId()));
                }
            }
            return arrayList2;
        }
        return null;
    }

    private static String getMyCategoryIconUrl() {
        File file;
        try {
            file = Environment.getExternalStorageDirectory();
        } catch (Exception e) {
            e.printStackTrace();
            file = null;
        }
        if (file == null) {
            DebugLog.logInfo("YukiStickerService", "getMyCategoryIconUrl : external storage is null");
            return null;
        }
        File file2 = new File(file, "Yuki/sticker/my");
        if (!file2.exists() || !file2.isDirectory()) {
            DebugLog.logInfo("YukiStickerService", "getMyCategoryIconUrl : my folder is not exist.");
            return null;
        }
        File[] listFiles = file2.listFiles();
        if (listFiles != null && listFiles.length > 0) {
            for (File file3 : listFiles) {
                if (file3.isFile() && file3.getName().toLowerCase().endsWith(".png")) {
                    return "file://" + file3.getAbsolutePath();
                }
            }
            return "";
        }
        return "";
    }

    /**
     * Builds one YukiSticker per subfolder of Yuki/sticker/my. It returns null, never an empty
     * list, when storage, the folder or every sticker is missing.
     */
    private static ArrayList<YukiSticker> loadMyStickers() {
        File file;
        try {
            file = Environment.getExternalStorageDirectory();
        } catch (Exception e) {
            e.printStackTrace();
            file = null;
        }
        if (file == null) {
            DebugLog.logInfo("YukiStickerService", "loadMySticker : external storage is null");
            return null;
        }
        File file2 = new File(file, "Yuki/sticker/my");
        if (!file2.exists() || !file2.isDirectory()) {
            DebugLog.logInfo("YukiStickerService", "loadMySticker : my folder is not exist.");
            return null;
        }
        File[] listFiles = file2.listFiles();
        if (listFiles != null && listFiles.length > 0) {
            ArrayList<YukiSticker> arrayList = new ArrayList<>();
            ArrayList<Integer> arrayList2 = new ArrayList<>();
            for (File file3 : listFiles) {
                if (file3.isDirectory()) {
                    YukiSticker loadMyStickerFromDir = loadMyStickerFromDir(file3);
                    // Duplicate ids keep the first folder listed; later folders with the same id
                    // are skipped.
                    if (loadMyStickerFromDir != null && !arrayList2.contains(Integer.valueOf(loadMyStickerFromDir.getStickerId()))) {
                        arrayList.add(loadMyStickerFromDir);
                        arrayList2.add(Integer.valueOf(loadMyStickerFromDir.getStickerId()));
                    }
                }
            }
            arrayList2.clear();
            if (!arrayList.isEmpty()) {
                return arrayList;
            }
        }
        return null;
    }

    private static YukiSticker loadMyStickerFromDir(File file) {
        // Reads every .json file and thumbnail in the folder into one sticker; when several .json
        // files are present, later ones overwrite earlier fields.
        File[] listFiles = file.listFiles();
        if (listFiles != null && listFiles.length > 0) {
            YukiSticker yukiSticker = new YukiSticker();
            for (File file2 : listFiles) {
                String lowerCase = file2.getName().toLowerCase();
                if (lowerCase.endsWith(".json")) {
                    String readFileContent = readFileContent(file2);
                    if (readFileContent != null) {
                        try {
                            JSONObject jSONObject = new JSONObject(readFileContent);
                            if (jSONObject.has("result")) {
                                JSONObject jSONObject2 = jSONObject.getJSONObject("result");
                                // A "result" object without "stickerId" rejects the whole folder
                                // at once.
                                if (!jSONObject2.has("stickerId")) {
                                    return null;
                                }
                                // Subtracting 100663296 puts the id into the "my" range, e.g. JSON
                                // id 5 becomes 0xFA000005, which isMySticker accepts and
                                // parseMyStickerId maps back to 5.
                                yukiSticker.setStickerId(jSONObject2.getInt("stickerId") - 100663296);
                                if (jSONObject2.has("modifiedDate")) {
                                    yukiSticker.setModifiedDate(jSONObject2.getLong("modifiedDate"));
                                }
                                if (jSONObject2.has("name")) {
                                    yukiSticker.setName(jSONObject2.getString("name"));
                                }
                                // The title is the folder name, which buildMyStickerPath relies on
                                // to find the folder again.
                                yukiSticker.setTitle(file.getName());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (lowerCase.matches("\\w*(thumb)\\w*(.png)")) {
                    yukiSticker.setThumbnailUrl("file://" + file2.getAbsolutePath());
                }
            }
            // The sticker is kept only when its id is not -1, so a folder whose JSON set no id is
            // dropped.
            if (yukiSticker.getStickerId() != -1) {
                return yukiSticker;
            }
        }
        return null;
    }

    private static String readFileContent(File file) {
        // Starts at "" and only ever grows, so the result is never null. A read failure returns
        // whatever was read so far.
        String str = "";
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    break;
                }
                // Lines are joined with no separator, so line breaks are lost; the JSON parser
                // does not need them.
                str = str + readLine;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The reader is closed in finally so the file is released even after a read error.
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
        return str;
    }
}
