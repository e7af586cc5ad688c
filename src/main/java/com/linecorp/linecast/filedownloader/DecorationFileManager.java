/*
 * Singleton that keeps decoration animation files in external storage, one directory per resource
 * id with the file named by the resource's update time, and downloads missing ones through
 * DownloadHelper. Enqueueing and completion handling both run on one single-thread executor, which
 * serializes every access to the download-id map. On completion the downloaded file is renamed
 * into place, and observers are notified on the main thread. checkResource starts downloads on
 * demand, and the static lookups search the decoration list built by the decoration revision
 * updater.
 */
package com.linecorp.linecast.filedownloader;

import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LongSparseArray;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.p7model.DecorationInfoView;
import com.linecorp.linecast.apiclient.p7model.DecorationResourceInfoView;
import com.linecorp.linecast.apiclient.p7model.DecorationResourceInfoViewList;
import com.linecorp.linecast.config2.GlobalConfigManager;
import com.linecorp.linecast.logging.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class DecorationFileManager extends Observable implements DownloadHelper.DownloadListener {
    private static final String TAG = "DecorationFileManager";

    /**
     * volatile so that the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile DecorationFileManager instance;

    /**
     * Every read and write of downloadIdToView happens in tasks on this single thread, so the map
     * needs no lock and tasks run in submission order.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Observer notifications are posted here, so observers always run on the main thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Maps a download id to the resource it was enqueued for; an entry is removed when that
     * download completes or fails.
     */
    private LongSparseArray<DecorationResourceInfoView> downloadIdToView = new LongSparseArray<>();

    /**
     * volatile so that a write from a queue task is seen by other threads; clearDownloading sets
     * it to false.
     */
    public volatile boolean downloading = false;

    // Accessors used by DecorationDownloadQueueTask.
    static void queueDownloads(DecorationFileManager manager, List<DecorationResourceInfoView> list) {
        manager.addToDownloader(list);
    }

    /**
     * Always returns false.
     */
    static boolean clearDownloading(DecorationFileManager manager) {
        manager.downloading = false;
        return false;
    }

    public static DecorationFileManager getInstance() {
        if (instance == null) {
            synchronized (DecorationFileManager.class) {
                if (instance == null) {
                    //noinspection ConstantConditions
                    instance = new DecorationFileManager();
                }
            }
        }

        return instance;
    }

    private final File baseDir;

    private DecorationFileManager() {
        // Files end up under the app's external Downloads directory in a "decorations" folder.
        baseDir = new File(LineCastApp.getInstance().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "decorations");
        // Registering as a listener routes DownloadHelper's onCompleted and onFailed events for
        // all downloads here.
        LineCastApp.getFileDownloader().addListener(this);
    }

    /*
     * the local File of DecorationResourceInfoView
     */
    final File getResourceFile(DecorationResourceInfoView decorationResourceInfoView) {
        if (decorationResourceInfoView == null) {
            Logger.error(TAG, "getResourceFile decorationResourceInfoView == null!!");
            return null;
        }
        // Example: resource id "abc" with update time 1500 maps to decorations/abc/1500. A new
        // update time gives a new path, so the older file no longer counts as present.
        File file = new File(baseDir, decorationResourceInfoView.getResourceId());
        if (!file.exists()) {
            //noinspection ResultOfMethodCallIgnored
            file.mkdirs();
        }
        String fileName = String.valueOf(decorationResourceInfoView.getUpdateTime());
        Logger.debug(TAG, "getResourceFile updatedTime " + decorationResourceInfoView.getUpdateTime());
        Logger.debug(TAG, "getResourceFile name " + fileName);
        return new File(file, fileName);
    }

    /**
     * A null or empty list is logged and ignored; otherwise enqueueing happens on the executor,
     * off the caller's thread.
     */
    private void addToDownloader(final List<DecorationResourceInfoView> decorations) {
        if (decorations == null || decorations.size() <= 0) {
            Logger.error(TAG, "addListToFileDownloader decorationResourceInfoViews == null || decorationResourceInfoViews.size() <= 0!!!!");
            return;
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                for (DecorationResourceInfoView decorationResourceInfoView : decorations) {
                    // Text decorations have no file to fetch.
                    if ("text".equals(decorationResourceInfoView.getType())) {
                        Logger.debug(TAG, "addListToFileDownloader TYPE_TEXT need not to download");
                        continue;
                    }
                    // The download goes to a temporary name such as "abc_1500"; onCompleted moves
                    // it to its final path.
                    String fileName = getResourceTempName(decorationResourceInfoView);

                    String url = decorationResourceInfoView.getAssets().getAnimationUrl();
                    Uri uri = Uri.parse(url);
                    Logger.debug(TAG, "addListToFileDownloader uri " + uri);
                    long downloadId = DownloadHelper.enqueue(LineCastApp.getInstance(), fileName, uri);
                    Logger.debug(TAG, "addListToFileDownloader downloadId " + downloadId);
                    // A -1 id means the download was not enqueued, so nothing is tracked for it.
                    if (downloadId != -1) {
                        downloadIdToView.put(downloadId, decorationResourceInfoView);
                    }
                }
            }
        });
    }

    private static String getResourceTempName(DecorationResourceInfoView decorationResourceInfoView) {
        // "error" is returned only for a null resource.
        String fileName = "error";
        if (decorationResourceInfoView == null) {
            Logger.error(TAG, "getResourceTempName decorationResourceInfoView == null!!");
            return fileName;
        }
        fileName = decorationResourceInfoView.getResourceId()
                + "_"
                + decorationResourceInfoView.getUpdateTime();
        return fileName;
    }

    /**
     * Completions for ids that are not in the map are ignored; that return also skips removeItem
     * and the observer notification.
     */
    @Override
    public void onCompleted(final long downloadId, final File downloadedFile) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Logger.debug(TAG, "onFileDownloadComplete downloadId " + downloadId);
                Logger.debug(TAG, "onFileDownloadComplete file " + downloadedFile);
                final DecorationResourceInfoView decorationResourceInfoView = downloadIdToView.get(downloadId);
                if (decorationResourceInfoView == null) {
                    Logger.error(TAG, "onFileDownloadComplete decorationResourceInfoView == null ");
                    return;
                }
                downloadIdToView.remove(downloadId);

                final File fileOut = getResourceFile(decorationResourceInfoView);
                if (fileOut == null) {
                    Logger.error(TAG, "onFileDownloadComplete fileOut == null!!!");
                    return;
                }

                // An existing target is deleted first so that the rename can replace it.
                if (fileOut.exists()) {
                    //noinspection ResultOfMethodCallIgnored
                    fileOut.delete();
                }

                boolean success = downloadedFile.renameTo(fileOut);
                if (!success) {
                    Logger.error(TAG, "onFileDownloadComplete renameTo failed!!!! ");
                }

                // The DownloadHelper entry is removed and observers are notified even when the
                // rename failed.
                DownloadHelper.removeItem(LineCastApp.getInstance(), downloadId);

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Logger.debug(TAG, "notifyAllDownloaded download file finished!");
                        DecorationFileManager.this.setChanged();
                        DecorationFileManager.this.notifyObservers();
                    }
                });
            }
        });
    }

    /**
     * Failures are not checked against the map. Observers are notified so they can re-check, and a
     * later checkResource would enqueue the resource again.
     */
    @Override
    public void onFailed(final long downloadId) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Logger.debug(TAG, "onFileDownloadFailed " + downloadId);
                downloadIdToView.remove(downloadId);
                DownloadHelper.removeItem(LineCastApp.getInstance(), downloadId);

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Logger.debug(TAG, "notifyAllDownloaded download file finished!");
                        DecorationFileManager.this.setChanged();
                        DecorationFileManager.this.notifyObservers();
                    }
                });
            }
        });
    }

    /**
     * Returns a file only when it already exists on disk; it does not start a download.
     */
    public final File getResource(DecorationResourceInfoView decorationResourceInfoView) {
        if (decorationResourceInfoView == null) {
            Logger.error(TAG, "getResource decorationResourceInfoView == null!!");
            return null;
        }
        final File destFile = getResourceFile(decorationResourceInfoView);
        if (destFile != null && destFile.exists()) {
            return destFile;
        }
        return null;
    }

    /**
     * true means usable now (a text decoration or an existing file). false means a download was
     * just queued, and each such call queues another, even while one is pending.
     */
    public final boolean checkResource(DecorationResourceInfoView decorationResourceInfoView) {
        if (decorationResourceInfoView == null) {
            Logger.debug(TAG, "checkResource decorationResourceInfoView == null!!!");
            return false;
        }
        if ("text".equals(decorationResourceInfoView.getType())) {
            Logger.debug(TAG, "checkResource TYPE_TEXT not check");
            return true;
        }
        File file = getResource(decorationResourceInfoView);
        if (file != null) {
            return true;
        }
        Logger.debug(TAG, "checkResource addListToFileDownloader " + decorationResourceInfoView);
        List<DecorationResourceInfoView> l = new ArrayList<>();
        l.add(decorationResourceInfoView);
        addToDownloader(l);
        return false;
    }

    /*
     * get decorationResourceInfoView by decorationResourceId from decorationList
     */
    public static DecorationResourceInfoView getDecorationResourceInfo(DecorationInfoView decorationInfoView) {
        if (decorationInfoView == null) {
            Logger.error(TAG, "getDecorationResourceInfo decorationInfoView == null !!!!!!!!");
            return null;
        }
        DecorationResourceInfoView decorationResourceInfoView = null;
        DecorationResourceInfoViewList decorationResourceInfoViewList = GlobalConfigManager.getInstance().revisionUpdator.decorationRevisionUpdator.buildDecorationList();
        if (decorationResourceInfoViewList != null && decorationResourceInfoViewList.getDecorationList() != null) {
            for (DecorationResourceInfoView d : decorationResourceInfoViewList.getDecorationList()) {
                if (d.getResourceId().equals(decorationInfoView.getDecorationResourceId())) {
                    decorationResourceInfoView = d;
                }
            }
            Logger.debug(TAG, "getDecorationResourceInfo decorationResourceInfoView " + decorationResourceInfoView);
            return decorationResourceInfoView;
        } else {
            Logger.error(TAG, "getDecorationResourceInfo decorationResourceInfoViewList == null || decorationResourceInfoViewList.getDecorationList() == null !!!!!!!!");
        }
        return null;
    }

    /**
     * Same search keyed by a resource id string; a null or empty id returns null at once.
     */
    public static DecorationResourceInfoView getDecorationResourceInfoById(String id) {
        if (TextUtils.isEmpty(id)) {
            Logger.error(TAG, "getDecorationResourceInfo resourceId == null !!!!!!!!");
            return null;
        }
        DecorationResourceInfoView decorationResourceInfoView = null;
        DecorationResourceInfoViewList decorationResourceInfoViewList = GlobalConfigManager.getInstance().revisionUpdator.decorationRevisionUpdator.buildDecorationList();
        if (decorationResourceInfoViewList != null && decorationResourceInfoViewList.getDecorationList() != null) {
            for (DecorationResourceInfoView d : decorationResourceInfoViewList.getDecorationList()) {
                if (d.getResourceId().equals(id)) {
                    decorationResourceInfoView = d;
                }
            }
            Logger.debug(TAG, "getDecorationResourceInfo decorationResourceInfoView " + decorationResourceInfoView);
            return decorationResourceInfoView;
        } else {
            Logger.error(TAG, "getDecorationResourceInfo decorationResourceInfoViewList == null || decorationResourceInfoViewList.getDecorationList() == null !!!!!!!!");
        }
        return null;
    }
}
