/*
 * Keeps a registry of gift definitions by item id, downloads each gift's asset files into a
 * per-item folder under the app's external downloads directory, and attaches a GiftCache listing
 * the local files to each definition. registerGifts fills the registry, then on one background
 * thread wipes assets older than the server's update time and queues downloads for gifts that lack
 * assets. Download callbacks on that same thread rename the finished temp file into place and
 * update the cache. Asset file names encode the update timestamp and the asset index, and loading,
 * staleness checks and callbacks read both back from them. It also counts gifts the user sent and
 * posts send and display events on its own EventBus, checking the animation manager's pending
 * queue before it announces a display.
 */
package com.linecorp.linecast.gift;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.linecorp.linecast.FileNames;
import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.p7model.GiftListView;
import com.linecorp.linecast.apiclient.p7model.GiftViewBase;
import com.linecorp.linecast.filedownloader.DownloadHelper;
import com.linecorp.linecast.gift.cache.GiftCache;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.p7chat.model.Payload;
import com.linecorp.linecast.p7chat.model.data.GiftDataBase;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GiftAssetManager implements DownloadHelper.DownloadListener {
    
    private static final String TAG = "a";

    /**
     * Used to resolve the external downloads directory and for every DownloadHelper call.
     */
    private Context context;
    
    /**
     * The outer key is the asset index, the inner key is the id returned by
     * DownloadHelper.enqueue, and the value is the gift being fetched. Every read and write
     * happens inside a task on executor, whose single thread runs tasks one at a time, so the
     * plain HashMaps are never touched by two tasks at once.
     */
    private HashMap<Integer, HashMap<Long, GiftViewBase>> pendingDownloads = new HashMap<>();
    
    /**
     * Tasks run one at a time in submission order, so a download queued from inside a running task
     * starts only after that task returns.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Held weakly; when it is unset or has been collected, notifyDisplay posts no display event at
     * all.
     */
    public WeakReference<GiftMessageAnimationManager> animationManagerRef;

    /**
     * Only registerGifts writes entries, under the manager's lock; the concurrent map lets other
     * threads read without that lock.
     */
    private ConcurrentHashMap<String, GiftViewBase> gifts = new ConcurrentHashMap<>();

    /**
     * Each manager posts on its own bus instance, handed out by getEventBus.
     */
    public EventBus eventBus = new EventBus();

    public final EventBus getEventBus() {
        return eventBus;
    }


    /**
     * Holds the number of sends for each item id that no display has yet followed; an entry exists
     * only between recordSend and notifyDisplay or clearDisplayCounts, which is what hasSent
     * tests.
     */
    private HashMap<String, Integer> displayCounts = new HashMap<>();

    /**
     * Increments the item's count and posts a send event with the new total. For example, a
     * missing entry becomes 1, and a second call before any display posts 2.
     */
    public final void recordSend(String itemId) {

        Integer integer = this.displayCounts.get(itemId);
        int count = (integer == null ? 0 : integer.intValue()) + 1;
        this.displayCounts.put(itemId, Integer.valueOf(count));
        if (this.eventBus != null) {
            this.eventBus.post(GiftEvent.create(GiftEvent.EventType.send, itemId, count));
        }
    }

    /**
     * Drops the item's count, then posts a display event only when the animation manager is still
     * reachable and no queued batch begins with this item sent by the current session user. Only
     * the first payload of each batch is compared, so a match later inside a batch does not hold
     * the event back.
     */
    final void notifyDisplay(String itemID) {

        if (this.displayCounts.get(itemID) != null) {
            this.displayCounts.remove(itemID);
        }
        if (this.animationManagerRef == null) {
            return;
        }
        GiftMessageAnimationManager giftMessageAnimationManager = this.animationManagerRef.get();
        if (giftMessageAnimationManager == null) {
            return;
        }
        if (this.eventBus != null) {
            Iterator<LinkedList<Payload<GiftDataBase>>> it = giftMessageAnimationManager.pendingQueue.iterator();
            boolean hasSended = false;
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                LinkedList<Payload<GiftDataBase>> next = it.next();
                if (next.size() != 0) {
                    // Both comparisons ignore case; the sender's hashed id is matched against the
                    // session's user id.
                    if (next.getFirst().getData().getItemId().equalsIgnoreCase(itemID) && next.getFirst().getData().getSender().getHashedId().equalsIgnoreCase(LineCastApp.getSession().getUserId())) {
                        hasSended = true;
                        break;
                    }
                }
            }
            if (!hasSended) {
                // Display events always carry a count of 0; the running total travels only on send
                // events.
                this.eventBus.post(GiftEvent.create(GiftEvent.EventType.display, itemID, 0));
            }
        }
    }

    /**
     * Empties every count and posts a single display event whose itemId is null, rather than one
     * event per cleared item.
     */
    public final void clearDisplayCounts() {
        this.displayCounts.clear();
        if (this.eventBus != null) {
            this.eventBus.post(GiftEvent.create(GiftEvent.EventType.display, null, 0));
        }
    }

    /**
     * True from recordSend until notifyDisplay or clearDisplayCounts removes the entry.
     */
    public final boolean hasSent(String str) {
        return this.displayCounts.get(str) != null;
    }


    public GiftAssetManager(Context context) {
        this.context = context;
    }


    /**
     * Runs on executor so it is ordered with the tasks that fill pendingDownloads. For each of
     * asset indices 0, 1 and 2 whose map holds this id, it reads the item id from the file's
     * parent folder and the timestamp from the file name. It then gets or creates the gift's
     * cache, renames the temp file to its final path and swaps the file into the cache. Only these
     * three indices are checked here.
     */
    @Override
    public final void onCompleted(final long downloadId, final File file) {
        executor.execute(new Runnable() {
            @Override
            public final void run() {

                if( pendingDownloads.get(0) != null && pendingDownloads.get(0).get(downloadId) != null) {
                    synchronized (GiftAssetManager.this) {
                        // The download was enqueued at Gift/<itemId>/<timestamp>.<index>-temp, so
                        // the parent folder name is the item id.
                        final String key = file.getParentFile().getName();
                        GiftViewBase giftViewBase = gifts.get(key);
                        if( giftViewBase != null) {
                            synchronized (giftViewBase) {
                                final Context context = GiftAssetManager.this.context;
                                final String itemId = file.getParentFile().getName();
                                // For a temp file named 1234.0-temp, parseUpdatedAt cuts at the
                                // last dot and yields 1234. A result of 0 means the name did not
                                // parse, and the cache step is skipped.
                                long updatedAt = parseUpdatedAt(file);
                                final GiftCache giftCache = updatedAt > 0L ? getCache(itemId, updatedAt) : null;
                                if( giftCache != null ) {
                                    // The target takes the cache's timestamp, which may differ
                                    // from the one in the downloaded name when the cache already
                                    // existed. For example, a cache timestamp of 1234 gives
                                    // Gift/abc/1234.0.
                                    String assetPath = buildAssetPath(giftCache.itemId, giftCache.timestamp, 0);
                                    File to = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), assetPath);
                                    if( file.renameTo(to) ) {
                                        // An older file for this index at a different path,
                                        // compared ignoring case, is deleted only after the rename
                                        // succeeds; a failed rename leaves the previous file in
                                        // place.
                                        if( giftCache.files.get(0) != null && giftCache.files.get(0).getPath().compareToIgnoreCase(to.getPath()) != 0 ) {
                                            giftCache.files.get(0).delete();
                                        }
                                        giftCache.files.put(0, to);
                                    } else {
                                        Logger.error("Failed to rename gift item. " + to);
                                    }
                                }
                                if( giftCache != null) {
                                    giftViewBase.setGiftApng(giftCache);
                                }
                            }
                        }
                    }
                    // Bookkeeping is cleared even when the gift is not registered or nothing was
                    // renamed, so a repeated callback for this id finds nothing to do.
                    DownloadHelper.removeItem(context, downloadId);
                    pendingDownloads.get(0).remove(downloadId);
                }
                // Same steps as the block above, for asset index 1.
                if( pendingDownloads.get(1) != null && pendingDownloads.get(1).get(downloadId) != null) {
                    synchronized (GiftAssetManager.this) {
                        final String key = file.getParentFile().getName();
                        GiftViewBase giftViewBase = gifts.get(key);
                        if( giftViewBase != null) {
                            synchronized (giftViewBase) {
                                final Context context = GiftAssetManager.this.context;
                                final String itemId = file.getParentFile().getName();
                                long updatedAt = parseUpdatedAt(file);
                                final GiftCache giftCache = updatedAt > 0L ? getCache(itemId, updatedAt) : null;
                                if( giftCache != null ) {
                                    String assetPath = buildAssetPath(giftCache.itemId, giftCache.timestamp, 1);
                                    File to = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), assetPath);
                                    if( file.renameTo(to) ) {
                                        if( giftCache.files.get(1) != null && giftCache.files.get(1).getPath().compareToIgnoreCase(to.getPath()) != 0 ) {
                                            giftCache.files.get(1).delete();
                                        }
                                        giftCache.files.put(1, to);
                                    } else {
                                        Logger.error("Failed to rename gift item. " + to);
                                    }
                                }
                                if( giftCache != null) {
                                    giftViewBase.setGiftApng(giftCache);
                                }
                            }
                        }
                    }
                    DownloadHelper.removeItem(context, downloadId);
                    pendingDownloads.get(1).remove(downloadId);
                }
                // Same steps again, for asset index 2.
                if( pendingDownloads.get(2) != null && pendingDownloads.get(2).get(downloadId) != null) {
                    synchronized (GiftAssetManager.this) {
                        final String key = file.getParentFile().getName();
                        GiftViewBase giftViewBase = gifts.get(key);
                        if( giftViewBase != null) {
                            synchronized (giftViewBase) {
                                final Context context = GiftAssetManager.this.context;
                                final String itemId = file.getParentFile().getName();
                                long updatedAt = parseUpdatedAt(file);
                                final GiftCache giftCache = updatedAt > 0L ? getCache(itemId, updatedAt) : null;
                                if( giftCache != null ) {
                                    String assetPath = buildAssetPath(giftCache.itemId, giftCache.timestamp, 2);
                                    File to = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), assetPath);
                                    if( file.renameTo(to) ) {
                                        if( giftCache.files.get(2) != null && giftCache.files.get(2).getPath().compareToIgnoreCase(to.getPath()) != 0 ) {
                                            giftCache.files.get(2).delete();
                                        }
                                        giftCache.files.put(2, to);
                                    } else {
                                        Logger.error("Failed to rename gift item. " + to);
                                    }
                                }
                                if( giftCache != null) {
                                    giftViewBase.setGiftApng(giftCache);
                                }
                            }
                        }
                    }
                    DownloadHelper.removeItem(context, downloadId);
                    pendingDownloads.get(2).remove(downloadId);
                }
            }
        });
    }

    /**
     * Also runs on executor: it drops the failed download from DownloadHelper and forgets its id
     * in whichever index map holds it, so onCompleted will never rename anything for it. No retry
     * is started here.
     */
    @Override
    public final void onFailed(final long downloadId) {
        executor.execute(new Runnable() {
            @Override
            public final void run() {

                DownloadHelper.removeItem(context, downloadId);

                DownloadHelper.removeItem(context, downloadId);
                if(pendingDownloads.get(0) != null) {
                    if(pendingDownloads.get(0).get(downloadId) != null) {
                        pendingDownloads.get(0).remove(downloadId);
                    }
                }
                DownloadHelper.removeItem(context, downloadId);
                if(pendingDownloads.get(1) != null) {
                    if(pendingDownloads.get(1).get(downloadId) != null) {
                        pendingDownloads.get(1).remove(downloadId);
                    }
                }
                DownloadHelper.removeItem(context, downloadId);
                if(pendingDownloads.get(2) != null) {
                    if(pendingDownloads.get(2).get(downloadId) != null) {
                        pendingDownloads.get(2).remove(downloadId);
                    }
                }
            }
        });
    }

    /**
     * Returns null for an item id that registerGifts has not stored.
     */
    public final GiftViewBase getGiftView(String itemId) {
        GiftViewBase giftViewBase = gifts.get(itemId);
        return giftViewBase;
    }

    /**
     * Starts one download for each non-null, non-empty URL and uses the URL's position in
     * getDownloadUrls as the asset index. For example, URLs [a, null, c] enqueue indices 0 and 2.
     * A null gift, or one whose canDownloadAssets is false, starts nothing.
     */
    public final void downloadAssets(GiftViewBase giftViewBase) {

        if(giftViewBase == null) return;

        if(!giftViewBase.canDownloadAssets()) {
            return;
        }

        int i  = 0;
        for(i = 0; i < giftViewBase.getDownloadUrls().size(); i++) {
            if(giftViewBase.getDownloadUrls().get(i) == null) {
                continue;
            }
            if(giftViewBase.getDownloadUrls().get(i).toString().isEmpty()) {
                continue;
            }
            downloadAsset(giftViewBase, i, giftViewBase.getDownloadUrls().get(i));
        }
    }

    @SuppressLint("UseSparseArrays")
    private void downloadAsset(final GiftViewBase giftViewBase, final int index, final Uri downloadUrl) {

        if(downloadUrl == null) return;

        executor.execute(new Runnable() {
            @Override
            public final void run() {
                String path = buildAssetPath(giftViewBase.getItemId(), giftViewBase.getUpdatedTime(), index) + "-temp";
                if (path.isEmpty()) {
                    return;
                }
                // Each index gets its own inner map the first time it is used.
                if (pendingDownloads.get(Integer.valueOf(index)) == null) {
                    pendingDownloads.put(index, new HashMap());
                }
                long downloadId = DownloadHelper.enqueue(context, path, downloadUrl);
                if (downloadId != -1) {
                    pendingDownloads.get(index).put(downloadId, giftViewBase);
                }
            }
        });
    }

    /**
     * Returns the registered gift as soon as it has a cache. Otherwise, if the gift's folder holds
     * a file ending in 0 (the index 0 asset), it reads the timestamp from that name, builds a
     * fresh cache from the folder and attaches it to the registered gift. With no folder or no
     * such file it returns the registry entry as it stands, which may be null, and it returns null
     * when the timestamp does not parse. The context argument is used only to locate the folder;
     * createGiftApng uses the manager's own context.
     */
    public final GiftViewBase loadGift(Context context, String itemId) {

        if( gifts.containsKey(itemId) && gifts.get(itemId).getGiftApng() != null ) {
            return gifts.get(itemId);
        }

        File dir = getGiftDir(context, itemId);
        if( !dir.exists() ) {
            return gifts.get(itemId);
        }

        File[] frameFiles = dir.listFiles(new FilenameFilter() {
            @Override
            public final boolean accept(File dir, String filename) {
                // Matches names such as 1234.0, while a name ending in -temp never matches.
                return filename.endsWith("0");
            }
        });

        if(frameFiles == null || frameFiles.length == 0) {
            return gifts.get(itemId);
        }

        if(frameFiles.length > 0) {
            Long timestamp = parseUpdatedAt(frameFiles[0]);
            if( timestamp > 0L ) {
                GiftViewBase giftViewBase = gifts.get(itemId);
                if (giftViewBase != null) {
                    synchronized (giftViewBase) {
                        GiftCache cache = createGiftApng(itemId, timestamp);
                        giftViewBase.setGiftApng(cache);
                    }
                }
                return giftViewBase;
            }
        }

        return null;
    }

    /**
     * Returns the first file in dir whose name ends with the index digits, e.g. 1234.1 for index
     * 1. When there is none and the registered gift has a non-empty URL at that index, it queues
     * the download and still returns null. The caller then stores null for now, and onCompleted
     * later puts the renamed file into the gift's cache.
     */
    private File findAssetFile(File dir, final String itemId, final int index) {

        File[] assetFiles = dir.listFiles(new FilenameFilter() {
            @Override
            public final boolean accept(File dir, String filename) {
                return filename.endsWith(Integer.toString(index));
            }
        });

        if (assetFiles != null && assetFiles.length > 0) {
            return assetFiles[0];
        }

        GiftViewBase giftViewBase = gifts.get(itemId);
        if( giftViewBase != null) {
            if(giftViewBase.canDownloadAssets() && index < giftViewBase.getDownloadUrls().size() && giftViewBase.getDownloadUrls().get(index) != null) {
                if(!giftViewBase.getDownloadUrls().get(index).toString().isEmpty()) {
                    downloadAsset(giftViewBase, index, giftViewBase.getDownloadUrls().get(index));
                }
            }
        }
        return null;
    }

    // Returns the gift's current cache, creating and attaching one when it has none yet.
    private GiftCache getCache(String itemId, long updatedAt) {
        // Expects itemId to be registered; onCompleted checks this before it calls.
        GiftViewBase giftViewBase = gifts.get(itemId);
        GiftCache giftCache = giftViewBase.getGiftApng();
        if (giftCache == null) {
            giftCache = createGiftApng(itemId, updatedAt);
            giftViewBase.setGiftApng(giftCache);
        }
        return giftCache;
    }

    /**
     * Builds a cache with one files entry for each index from 0 to GiftCache.getLimit() - 1,
     * holding the found file or null. If the folder is missing, files is left as the GiftCache
     * constructor made it. Looking up a missing index may queue its download as a side effect.
     */
    private GiftCache createGiftApng(String key, Long timestamp) {
        GiftCache apng = new GiftCache(key);
        apng.itemId = key;
        apng.timestamp = timestamp;

        File dir = getGiftDir(context, key);
        if( !dir.exists() ) {
            return apng;
        }

        for(int i = 0; i < GiftCache.getLimit(); i++) {
            File file = findAssetFile(dir, key, i);
            apng.files.put(i, file);
        }
        return apng;
    }

    /**
     * Gives the path relative to the downloads directory; for example, item abc, timestamp 1234
     * and index 2 give Gift/abc/1234.2. parseUpdatedAt reads back the timestamp part, and the file
     * filters read the index suffix.
     */
    private static String buildAssetPath(String itemId, long timestamp, int index) {
        StringBuilder sb = new StringBuilder();
        sb.append("Gift/");
        sb.append(itemId);
        sb.append("/");
        sb.append(timestamp);
        sb.append(".");
        sb.append(Integer.toString(index));
        return sb.toString();
    }

    /**
     * Takes the part before the last dot, or the whole name when there is no dot, passes it
     * through FileNames.normalize and parses it as a long. It logs and returns 0 when that is not
     * a number, and callers treat 0 as no usable timestamp.
     */
    private static long parseUpdatedAt(File file) {
        String filename = file.getName();
        int idx = filename.lastIndexOf('.');
        if( idx != -1 ) {
            filename = filename.substring(0, idx);
        }
        long timestamp = 0;
        try {
            filename = FileNames.normalize(filename);
            timestamp = Long.valueOf(filename);
        } catch( NumberFormatException e ) {
            Logger.error("Failed to parse updateAt. Illegal filename: " + filename);
        }
        return timestamp;
    }

    /**
     * Builds <external downloads dir>/Gift/<key>, the same folder that buildAssetPath points to
     * relative to that directory.
     */
    private static File getGiftDir(Context context, String key) {
        String dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/Gift";
        File giftDataDir = new File(dir, key);
        return giftDataDir;
    }

    /**
     * First, under the manager's lock, stores every gift from the item list, the gift list and the
     * premium list; an id found in several lists ends up with the entry from the last of them. A
     * background task then matches the files on disk against the new definitions.
     */
    public final void registerGifts(final GiftListView giftListData) {

        if (giftListData == null) {
            return;
        }

        synchronized (this) {
            if (giftListData.getGiftItems() != null) {
                for (GiftViewBase giftViewBase : giftListData.getGiftItems()) {

                    if (!gifts.containsKey(giftViewBase.getItemId())) {
                        gifts.put(giftViewBase.getItemId(), giftViewBase);
                    } else {
                        gifts.remove(giftViewBase.getItemId());
                        gifts.put(giftViewBase.getItemId(), giftViewBase);
                    }
                }
            }
            if (giftListData.getGiftList() != null) {
                for (GiftViewBase giftViewBase : giftListData.getGiftList()) {

                    if (!gifts.containsKey(giftViewBase.getItemId())) {
                        gifts.put(giftViewBase.getItemId(), giftViewBase);
                    } else {
                        gifts.remove(giftViewBase.getItemId());
                        gifts.put(giftViewBase.getItemId(), giftViewBase);
                    }
                }
            }
            if (giftListData.getPremiumGifts() != null) {
                for (GiftViewBase giftViewBase : giftListData.getPremiumGifts()) {

                    if (!gifts.containsKey(giftViewBase.getItemId())) {
                        gifts.put(giftViewBase.getItemId(), giftViewBase);
                    } else {
                        gifts.remove(giftViewBase.getItemId());
                        gifts.put(giftViewBase.getItemId(), giftViewBase);
                    }
                }
            }
        }

        executor.execute(new Runnable() {
            @Override
            public final void run() {
                // Collects caches older than the server's update time for their gift, e.g. a cache
                // at 1000 against an updated time of 2000.
                List<GiftCache> ts = new ArrayList<>();

                for( Map.Entry<String, GiftViewBase> entry : gifts.entrySet() ) {
                    final GiftViewBase giftViewData = entry.getValue();
                    // loadGift may rebuild a cache from disk here, and that can queue downloads
                    // for indices that are missing.
                    GiftViewBase giftViewBase = loadGift(LineCastApp.getInstance(), giftViewData.getItemId());
                    if( giftViewBase != null ) {
                        GiftCache giftCache = giftViewBase.getGiftApng();
                        if( giftCache != null ) {
                            if (giftViewData.getUpdatedTime() > giftCache.timestamp) {
                                ts.add(giftCache);
                            }
                        }
                    }
                }

                if( ts.size() > 0 ) {
                    if (ts != null) {
                        for (GiftCache apng : ts) {
                            // Deletes every file in the stale gift's folder but keeps the cache
                            // object: its timestamp moves to the new update time and its file list
                            // is emptied, so the next pass sees it as needing downloads.
                            File[] files = getGiftDir(context, apng.itemId).listFiles();
                            if (files != null) {
                                for (File file : files) {
                                    file.delete();
                                }
                            }

                            GiftViewBase giftViewBase = null;
                            giftViewBase = gifts.get(apng.itemId);
                            if( giftViewBase != null && giftViewBase.getGiftApng() != null) {
                                giftViewBase.getGiftApng().timestamp = giftViewBase.getUpdatedTime();
                                giftViewBase.getGiftApng().files.clear();
                            }
                        }
                    }
                }

                DownloadHelper.removeDownloadCompletedItems(context);
                List<GiftViewBase> newGiftViews = new ArrayList<>();

                for (Map.Entry<String, GiftViewBase> entry : gifts.entrySet()) {
                    final GiftViewBase giftViewData = entry.getValue();

                    // A null result from loadGift is treated as having no cache.
                    GiftViewBase loaded = loadGift(LineCastApp.getInstance(), giftViewData.getItemId());
                    GiftCache cache = loaded != null ? loaded.getGiftApng() : null;
                    // A gift is fetched again when it has no cache or lists more URLs than its
                    // cache has entries, e.g. three URLs against an emptied files map.
                    if (cache == null || giftViewData.getDownloadUrls().size() > cache.files.size()) {
                        newGiftViews.add(giftViewData);
                    }
                }

                // downloadAssets only queues more tasks, and those run on this same thread after
                // the current task ends.
                for(GiftViewBase giftViewBase : newGiftViews) {
                    downloadAssets(giftViewBase);
                }
            }
        });
    }

    /**
     * Event posted on the manager's EventBus. Send events carry the item's running count, display
     * events carry 0, and a display event with a null itemId follows clearDisplayCounts.
     */
    public static final class GiftEvent {
        public final GiftEvent.EventType type;
        public final int displayCount;
        public final String itemId;

        public enum EventType {
            send,
            display;
        }

        private GiftEvent(GiftEvent.EventType eventType, String str, int i) {
            this.type = eventType;
            this.itemId = str;
            this.displayCount = i;
        }

        protected static GiftEvent create(GiftEvent.EventType eventType, String str, int i) {
            return new GiftEvent(eventType, str, i);
        }


        @Override
        public final String toString() {
            return String.format("type:" + this.type + ",itemId:" + this.itemId + ", displayCount:" + this.displayCount);
        }

    }
}
