/*
 * Finds files for an item's resource type, preferring one downloaded from a URL and falling back
 * to a PNG bundled under item/ in the app assets. prepareAssets, requestDownload, onCompleted and
 * onFailed each queue their work on one single-thread executor, so those tasks run in submission
 * order and downloadItemIds is only touched from that thread. getItemFile reads the concurrent
 * downloadedFiles map, and assetFileNames under that map's own lock, from the calling thread. A
 * download is requested under a "-temp" name inside the item's directory, and onCompleted renames
 * it to "<updatedTime>_<resourceType>" and registers its path. Default item metadata and the
 * id-to-asset mapping are read lazily from JSON assets, and a failed read is retried on the next
 * call.
 */
package com.linecorp.linecast.item;

import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;

import com.google.gson.reflect.TypeToken;
import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.p7model.ItemMetaView;
import com.linecorp.linecast.filedownloader.DownloadHelper;
import com.linecorp.linecast.item.model.ItemMappingModel;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.util.AssetFileUtils;
import com.linecorp.linecast.util.JsonUtils;
import com.symelor.core.Nelo2Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ItemRepository implements DownloadHelper.DownloadListener {
    private static ItemRepository instance = new ItemRepository();
    /**
     * A single worker thread means a prepareAssets task queued before a requestDownload task
     * finishes before that download is checked or enqueued.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Keyed by buildKey(itemId, resourceType); each value is the path of a downloaded file that
     * existed when registerFile stored it.
     */
    private @NonNull ConcurrentHashMap<String, String> downloadedFiles = new ConcurrentHashMap<>();
    /**
     * Same keys as downloadedFiles; each value is an asset base name without ".png". It is written
     * under its own lock in prepareAssets and read under it in getItemFile.
     */
    private @NonNull ArrayMap<String, String> assetFileNames = new ArrayMap<>();
    @Nullable
    private List<ItemMetaView> defaultItemMetas;
    @Nullable
    private Collection<ItemMappingModel> itemMappingModels;

    /**
     * Maps a DownloadHelper download id to the item id it was requested for; an entry is removed
     * when a completion or failure callback for that id runs.
     */
    private Map<Long, Long> downloadItemIds = new HashMap<>();

    public static ItemRepository getInstance() {
        if (instance == null) {
            synchronized (ItemRepository.class) {
                if (instance == null) {
                    instance = new ItemRepository();
                }
            }
        }
        return instance;
    }

    private ItemRepository() {
        LineCastApp.getFileDownloader().addListener(this);
    }

    /**
     * Every call queues a full pass: the mapping JSON is parsed only while the field is still
     * null, but all keys are put again, and ArrayMap.put replaces existing values. Afterwards each
     * mapped asset is checked in external storage and passed to getAssetFile when absent.
     */
    final void prepareAssets() {
        // 비동기 작업 실행
        executor.execute(() -> {
            // 기본 아이템 메타 정보를 불러온다.
            loadDefaultItemMetas();

            // itemId와 assetFileName을 매칭 시키기 위해
            // assets/item/item_resource_mapping.json 을 사용한다.
            if (itemMappingModels == null) {
                // The class lock makes sure the mapping JSON is parsed once, even if this runs off
                // the executor; a parse failure leaves the field null, so the next prepareAssets
                // retries.
                synchronized (ItemRepository.class) {
                    if (itemMappingModels == null) {
                        itemMappingModels = JsonUtils.loadJsonList(LineCastApp.getInstance(),
                            ITEM_ASSET_MAPPING_JSON_FILE_PATH,
                            new ItemMappingListToken(this).getType());

                        if (itemMappingModels == null) {
                            Logger.error("Failed load mapping model..");
                        } else {
                            Logger.info("Success load mapping model..");
                        }
                    }
                }
            }

            // With no mapping, no asset names are registered, and getItemFile can then only return
            // downloaded files.
            if (itemMappingModels == null) {
                Logger.warn("ItemRepository", "Can not item mapping model..");
                return;
            }

            Logger.debug("ItemRepository", "Start adding the assetFileName..");
            // Example: itemId 42 with a small frame asset "abc" gives key "42small" mapped to
            // "abc".
            synchronized (assetFileNames) {
            for (ItemMappingModel itemMapping : itemMappingModels) {
                long itemId = itemMapping.getItemId();
                ItemMappingModel.FrameAssetResource frameAssetResource = itemMapping.getFrameAsset();
                if (frameAssetResource != null) {
                    // Null or empty names add no key, so getItemFile returns null for that size
                    // unless a download is registered.
                    if (!TextUtils.isEmpty(frameAssetResource.getSmall())) {
                        assetFileNames.put(buildKey(itemId, "small"), frameAssetResource.getSmall());
                    }
                    if (!TextUtils.isEmpty(frameAssetResource.getMedium())) {
                        assetFileNames.put(buildKey(itemId, "medium"), frameAssetResource.getMedium());
                    }
                    if (!TextUtils.isEmpty(frameAssetResource.getLarge())) {
                        assetFileNames.put(buildKey(itemId, "large"), frameAssetResource.getLarge());
                    }
                    if (!TextUtils.isEmpty(frameAssetResource.getAnimation())) {
                        assetFileNames.put(buildKey(itemId, "animation"), frameAssetResource.getAnimation());
                    }
                    if (!TextUtils.isEmpty(frameAssetResource.getParticle())) {
                        assetFileNames.put(buildKey(itemId, "particle"), frameAssetResource.getParticle());
                    }
                }
                ItemMappingModel.EntranceAssetResource entranceAssetResource = itemMapping.getEntranceAsset();
                if (entranceAssetResource != null) {
                    if (!TextUtils.isEmpty(entranceAssetResource.getBg())) {
                        assetFileNames.put(buildKey(itemId, "entranceBg"), entranceAssetResource.getBg());
                    }
                    if (!TextUtils.isEmpty(entranceAssetResource.getLayerImage())) {
                        assetFileNames.put(buildKey(itemId, "layerImage"), entranceAssetResource.getLayerImage());
                    }
                }
                ItemMappingModel.ChatAssetResource chatAssetResource = itemMapping.getChatAsset();
                if (chatAssetResource != null) {
                    if (!TextUtils.isEmpty(chatAssetResource.getBg())) {
                        assetFileNames.put(buildKey(itemId, "chatBg"), chatAssetResource.getBg());
                    }
                }
            }
            }
            Logger.debug("ItemRepository", "Finished adding the assetFileName..");

            Logger.debug("ItemRepository", "Start copying the asset file..");
            if (assetFileNames.size() > 0) {
                for (String fileName : assetFileNames.values()) {
                    if (itemMappingModels != null && !TextUtils.isEmpty(fileName)) {
                        // Example: fileName "abc" is checked at <external downloads
                        // dir>/item/abc.png.
                        final File file = new File(LineCastApp.getInstance().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), getAssetPngPath(fileName));
                        boolean exists = file.exists();
                        if (!exists) {
                            Logger.debug("ItemRepository", "The file does not exist...file=" + file);
                        }
                        // Only missing files reach getAssetFile; an existing file is left as is
                        // and not replaced here.
                        if (!exists) {
                            final File assetFile = getAssetFile(fileName);
                            if (assetFile != null && assetFile.exists()) {
                                Logger.debug("ItemRepository", "Copy Success..");
                            } else {
                                Logger.debug("ItemRepository", "Copy Failed..");
                            }
                            Logger.debug("ItemRepository", "copy..fileName=" + fileName + ", file=" + assetFile);
                        }
                    }
                }
            } else {
                Logger.warn("ItemRepository", "Can not copy asset file..");
            }
            Logger.debug("ItemRepository", "Finished copying the asset..");
        });
    }

    /**
     * Runs on the calling thread, loading the default list on first use. It returns the first
     * entry with a matching id, or null when the JSON could not be read or no entry matches.
     */
    public final @Nullable
    ItemMetaView getItemMetaView(long itemId) {
        loadDefaultItemMetas();

        if (defaultItemMetas == null) {
            return null;
        }
        ItemMetaView itemMetaView = null;
        for (ItemMetaView defaultItemMetaView : defaultItemMetas) {
            if (defaultItemMetaView.getItemId() == itemId) {
                itemMetaView = defaultItemMetaView;
                break;
            }
        }

        return itemMetaView;
    }

    /**
     * Lookup order: a registered downloaded path whose file still exists, then the mapped asset
     * name through getAssetFile, then null. A registered path whose file is gone stays in
     * downloadedFiles, so this check repeats on every call.
     */
    public final @Nullable
    File getItemFile(long itemId, @NonNull String resourceType) {
        // 서버로 부터 downloadedFiles에 담길수도 있고 안담길수도 있다
        // assetFileNames와 relation이 있다
        String key = buildKey(itemId, resourceType);
        String downloadedFilePath = downloadedFiles.get(key);
        if (!TextUtils.isEmpty(downloadedFilePath)) {
            File downloadedFile = new File(downloadedFilePath);
            boolean existFile = downloadedFile.exists();
            Logger.debug("ItemRepository", "Getting file.. existFile=" + existFile);
            if (existFile) {
                return downloadedFile;
            } else {
                Logger.debug("ItemRepository", "No downloaded file.. try find asset file..");
            }
        }
        // try asset file
        String assetFileName;
        synchronized (assetFileNames) {
            assetFileName = assetFileNames.get(key);
        }
        // Asset names exist only after prepareAssets has finished its mapping step; before that,
        // asset-only resources yield null.
        if (!TextUtils.isEmpty(assetFileName)) {
            Logger.debug("ItemRepository", "Getting asset file.. assetFileName=" + assetFileName);
            return getAssetFile(assetFileName);
        }

        // no file
        return null;
    }

    /**
     * True only when a registered downloaded file exists and its path contains none of
     * item/entrance, item/chat or item/frame; a path ending in item/42/100_small returns true.
     */
    public final boolean isPlainDownloadFile(long itemId, @NonNull String resourceType) {
        String downloadedFilePath = downloadedFiles.get(buildKey(itemId, resourceType));

        if (TextUtils.isEmpty(downloadedFilePath)) {
            return false;
        }
        File downloadedFile = new File(downloadedFilePath);
        if (downloadedFile.exists()) {
            String downloadedFilePathName = downloadedFile.getPath();
            boolean isAssetDefaultDownloadFile = downloadedFilePathName.contains(ITEM_DEFAULT_ENTRANCE_DIR) ||
                downloadedFilePathName.contains(ITEM_DEFAULT_CHAT_DIR) ||
                downloadedFilePathName.contains(ITEM_DEFAULT_FRAME_DIR);
            return !isAssetDefaultDownloadFile;
        }
        return false;
    }

    /**
     * A null or empty url returns before anything is queued. Otherwise the item directory is
     * scanned on the executor, and a download is enqueued unless a finished file for this
     * updatedTime is found.
     */
    public final void requestDownload(@NonNull final ItemMetaView itemMetaView, @NonNull final String resourceType, @Nullable final String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        executor.execute(() -> {
            final long itemId = itemMetaView.getItemId();

            boolean isEqualToLast = false;
            File existDir = getItemDir(itemId);
            if (existDir.exists()) {
                String[] children = existDir.list();
                if (children != null && children.length != 0) {
                    for (String child : children) {
                        File childFile = new File(existDir, child);
                        // Files whose parsed type differs, including other resource types of the
                        // same item, are left alone.
                        final String childFileResourceType = parseResourceType(childFile);
                        if (resourceType.equals(childFileResourceType)) {
                            // The number before the last underscore (0 when it is not numeric) is
                            // compared with updatedTime. Example for updatedTime 100: "100_small"
                            // is registered and ends the scan, "100_small-temp" is skipped, and
                            // "90_small" or "90_small-temp" is deleted.
                            Long itemIdInFilename = parseItemId(childFile);
                            // 이미 최신 버전의 파일이 존재하면
                            if (itemIdInFilename > 0 && itemIdInFilename == itemMetaView.getUpdatedTime() && childFile.exists()) {
                                // An unfinished download of this version is neither taken nor
                                // deleted; the enqueue below finds it if it is still running.
                                if (child.endsWith("-temp")) {
                                    continue;
                                }
                                // Registering lets getItemFile return this file at once; the break
                                // means files listed after it are not examined on this pass.
                                registerFile(itemId, childFileResourceType, childFile.getPath());
                                isEqualToLast = true;
                                break;
                            } else {
                                // 이전버전의 파일이 존재하면 삭제
                                boolean success = childFile.delete();
                                Logger.debug("ItemRepository", "Delete old file.. success=" + success + ", childFile=" + childFile);
                            }
                        }
                    }
                }
            }
            // 다운로드 받을 필요가 없는 상황이면 return
            if (isEqualToLast) {
                return;
            }

            // 임시 파일명
            final String localTemporaryFilename = (ItemRepository.ITEM_DIR + File.separator + itemId + File.separator + itemMetaView.getUpdatedTime()) + "_" + resourceType + "-temp";

            // Example: item 42, updatedTime 100 and type "small" give "item/42/100_small-temp",
            // which onCompleted later parses for the type and number. A download id of 0 or less
            // is not recorded, so callbacks for it are ignored.
            long downloadId = DownloadHelper.enqueue(LineCastApp.getInstance(), localTemporaryFilename, Uri.parse(url));
            if (downloadId > 0) {
                downloadItemIds.put(downloadId, itemId);
            }
            Logger.debug("ItemRepository", "request type=" + resourceType + ", localTemporaryFilename=" + localTemporaryFilename + ", url " + url);
        });
    }

    /**
     * Plain concatenation with no separator: 42 and "small" give "42small".
     */
    private static String buildKey(long itemId, @NonNull String resourceType) {
        return itemId + resourceType;
    }

    private static final String ITEM_ASSET_MAPPING_JSON_FILE_PATH = "item/item_resource_mapping.json";
    /**
     * Asset path read by loadDefaultItemMetas.
     */
    static final String DEFAULT_DATA_FILE_PATH = "item/default_data.json";
    /**
     * The three default directories are matched as substrings of downloaded paths in
     * isPlainDownloadFile.
     */
    static final String ITEM_DEFAULT_FRAME_DIR = "item/frame";
    private static final String ITEM_DEFAULT_CHAT_DIR = "item/chat";
    private static final String ITEM_DEFAULT_ENTRANCE_DIR = "item/entrance";
    private static final String ITEM_DIR = "item";

    /**
     * Loads only while the list is null; a failed read leaves it null, so the next call tries
     * again. The parsed collection is copied into an ArrayList.
     */
    private void loadDefaultItemMetas() {
        if (this.defaultItemMetas == null) {
            Collection<ItemMetaView> itemMetaViews = JsonUtils.loadJsonList(
                LineCastApp.getInstance(),
                DEFAULT_DATA_FILE_PATH,
                new TypeToken<List<ItemMetaView>>() {
                }.getType());

            if (itemMetaViews != null) {
                this.defaultItemMetas = new ArrayList<>(itemMetaViews);
            }

            Logger.debug("ItemRepository", "loadDefaultItemMetaList second defaultItemMetaList=" + this.defaultItemMetas);
        }
    }

    /**
     * A path whose file does not exist is dropped, so the map only gains paths that existed at
     * that moment; a new path replaces the old one for the same key.
     */
    private void registerFile(long itemId, @NonNull String resourceType, @NonNull String downloadFilePath) {
        String key = buildKey(itemId, resourceType);
        if (!new File(downloadFilePath).exists()) {
            return;
        }
        downloadedFiles.put(key, downloadFilePath);
    }

    /**
     * Example: "abc" becomes "item/abc.png", used both for the asset lookup and for the external
     * storage check.
     */
    private static String getAssetPngPath(String fileName) {
        return ITEM_DIR + File.separator + fileName + ".png";
    }

    private static @Nullable
    File getAssetFile(String fileName) {
        return AssetFileUtils.extractAsset(LineCastApp.getInstance(), getAssetPngPath(fileName));
    }

    /**
     * Returns the text after the last underscore, cut at "-temp" when present. "100_small-temp"
     * and "100_small" both give "small"; a name with no underscore, or with nothing between the
     * underscore and "-temp", gives "".
     */
    private static String parseResourceType(File file) {
        String fileName = file.getName();
        int lastDelimiterIndex = fileName.lastIndexOf("_");
        int firstDelimiterIndex = lastDelimiterIndex + 1;
        int lastDelimiterTemporaryRemoveIndex = fileName.contains("-temp") ? fileName.lastIndexOf("-temp") : fileName.length();

        if (firstDelimiterIndex > 0 && lastDelimiterTemporaryRemoveIndex > 0 && firstDelimiterIndex < lastDelimiterTemporaryRemoveIndex) {
            if (lastDelimiterTemporaryRemoveIndex <= fileName.length()) {
                return fileName.substring(firstDelimiterIndex, lastDelimiterTemporaryRemoveIndex);
            }

            return "";
        }

        return "";
    }

    /**
     * The parent directory name must parse as the item id. Example: ".../item/42/100_small-temp"
     * becomes ".../item/42/100_small"; a negative parsed number or an empty directory name returns
     * null.
     */
    private static @Nullable
    File moveDownloadedFile(File file, String resourceType) {
        Long itemIdInFilePath = parseItemId(file);
        if (itemIdInFilePath < 0) {
            return null;
        }

        final File parent = file.getParentFile();
        final String dir = parent.getName();

        if (TextUtils.isEmpty(dir)) {
            return null;
        }

        File itemDir = null;
        try {
            // A non-numeric directory name is reported through Nelo2Log and leads to a null
            // return, so the file keeps its temporary name.
            itemDir = getItemDir(Long.parseLong(dir));
        } catch (NumberFormatException e) {
            Nelo2Log.warnSimple("ItemRepository", "error(parseLong):" + e.toString() + " " +
                "(itemId:" + dir + " downloadFile:" + file.getAbsolutePath() + " resourceType: " + resourceType);
        }

        if (itemDir == null) {
            return null;
        }

        File dest = new File(itemDir, itemIdInFilePath.toString() + "_" + resourceType);
        return !renameAndCleanup(file, dest, resourceType) ? null : dest;
    }

    private static @Nullable
    File getItemDir(long itemId) {
        // Example: item 42 gives <external downloads dir>/item/42.
        return new File(LineCastApp.getInstance().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + File.separator + ItemRepository.ITEM_DIR, String.valueOf(itemId));
    }

    /**
     * Parses everything before the last underscore, or the whole name when there is none:
     * "100_small" gives 100, while "abc_small" logs the exception and gives 0.
     */
    private static Long parseItemId(File file) {
        String fileName = file.getName();

        int lastDelimiterIndex = fileName.lastIndexOf("_");
        if (lastDelimiterIndex >= 0) {
            fileName = fileName.substring(0, lastDelimiterIndex);
        }

        Long itemIdInFilePath = 0L;
        try {
            itemIdInFilePath = Long.parseLong(fileName);
        } catch (NumberFormatException e) {
            Logger.logException(e);
        }
        return itemIdInFilePath;
    }

    /**
     * After a successful rename, every file in the destination directory whose path ends with
     * "-temp" and contains the resource type is deleted. If the rename fails, the temporary file
     * stays and false is returned.
     */
    private static boolean renameAndCleanup(File tempFile, File dest, String resourceType) {
        if (tempFile.renameTo(dest)) {
            File[] listOfFiles = dest.getParentFile().listFiles();
            for (File file2 : listOfFiles) {
                final String filePath = file2.getPath();
                if (filePath.endsWith("-temp") && filePath.contains(resourceType)) {
                    file2.delete();
                }
            }
            return true;
        } else {
            Logger.warn("ItemRepository", "Failed to rename file..-> " + tempFile.getPath());
            return false;
        }
    }

    @Override
    public final void onCompleted(long downloadId, File downloadedFile) {
        // Here itemId holds the download id; downloads this repository did not record, or recorded
        // with a non-positive item id, are ignored.
        executor.execute(() -> {
            // 다운로드 아이템 이외 처리 하지 않음
            final long itemId = downloadId;
            final Long storedItemId = downloadItemIds.get(itemId);
            if (storedItemId == null || storedItemId <= 0) {
                return;
            }
            // The type comes from the temporary name, so "100_small-temp" is registered under the
            // stored item id plus "small".
            final String resourceType = parseResourceType(downloadedFile);
            File renamedFile = moveDownloadedFile(downloadedFile, resourceType);
            Logger.debug("ItemRepository", "Download Success..file=" + downloadedFile + ", renamedFile=" + renamedFile);
            if (renamedFile != null) {
                // Registration uses the stored item id, not the directory name parsed in
                // moveDownloadedFile.
                registerFile(storedItemId, resourceType, renamedFile.getPath());
            }
            // DownloadHelper.removeItem and the map removal run whether or not the rename
            // succeeded, so each recorded download is finished here once.
            DownloadHelper.removeItem(LineCastApp.getInstance(), itemId);
            downloadItemIds.remove(downloadId);
        });
    }

    @Override
    public final void onFailed(long downloadId) {
        // Only the bookkeeping is cleared. A leftover "-temp" file is deleted by requestDownload
        // once its number differs from updatedTime, or by renameAndCleanup after the next
        // successful download of that type.
        executor.execute(() -> {
            final long itemId = downloadId;
            final Long storedItemId = downloadItemIds.get(itemId);
            if (storedItemId == null || storedItemId <= 0) {
                return;
            }

            Logger.debug("ItemRepository", "Failed to download file..itemId=" + storedItemId);
            DownloadHelper.removeItem(LineCastApp.getInstance(), itemId);
            downloadItemIds.remove(downloadId);
        });
    }
}
