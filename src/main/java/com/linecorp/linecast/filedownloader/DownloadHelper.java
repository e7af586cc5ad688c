/*
 * Wraps the Android DownloadManager system service. enqueue starts hidden downloads into the app's
 * external Downloads directory, or returns the id of a pending, running or paused download of the
 * same URL when that id was stored with the same file name. getDownloadedFile turns a download id
 * into a local File, and the two remove methods clear DownloadManager entries. The static
 * fileNames map is written by enqueue and emptied per id by notifyFailed. notifyFailed also tells
 * every registered DownloadListener about the failure.
 */
package com.linecorp.linecast.filedownloader;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.linecorp.linecast.logging.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Download file handler
 */
public class DownloadHelper {
    static final String TAG = "b";

    /**
     * Callbacks carry the DownloadManager id. onCompleted also receives the downloaded File.
     */
    public interface DownloadListener {
        void onCompleted(long id, File file);

        void onFailed(long id);
    }

    /**
     * Synchronized so listeners can be added while a notification loop runs elsewhere; the loops
     * iterate over a copy.
     */
    final List<DownloadListener> listeners = Collections.synchronizedList(new ArrayList<DownloadListener>());

    /**
     * Registers a listener unless it is already registered.
     * @param listener the listener to add
     */
    public final void addListener(DownloadListener listener) {
        // contains compares with equals, so registering an equal listener a second time has no
        // effect and it is called once per notification.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * The id is dropped from fileNames first, so a later enqueue of the same URL cannot return
     * this failed id. Listeners are called on a snapshot, so a callback that adds a listener does
     * not disturb the loop.
     */
    final void notifyFailed(long id) {
        Logger.debug(TAG, "notifyFailed:" + id);
        fileNames.remove(id);
        for (DownloadListener l : new ArrayList<DownloadListener>(listeners)) {
            l.onFailed(id);
        }
    }

    /**
     * Maps a DownloadManager id to the file name given at enqueue. Being static, it is shared by
     * every instance and lives as long as the process, so it only knows downloads enqueued since
     * the process started.
     */
    static final HashMap<Long, String> fileNames = new HashMap<>();

    /**
     * @param context a context for use
     * @param filename a filename of the download
     * @param url url to download the file
     * @return id of the download
     */
    public static long enqueue(final Context context, String filename, Uri url) {
        final DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // Returns -1 when no unfinished download has this URL. In that case fileNames.get(-1L) is
        // null and the reuse check below fails.
        final long id = getDownloadIdIfEnqueued(manager, url);
        String exists = fileNames.get(id);

        // Reuse needs an unfinished download of the same URL plus a recorded name that matches
        // ignoring case. Example: URL X running as id 42 with fileNames {42:"a.mp4"}.
        // enqueue("A.MP4", X) returns 42, while enqueue("b.mp4", X) or enqueue(null, X) enqueues a
        // second download.
        if (id >= 0 && exists != null && exists.equalsIgnoreCase(filename)) {
            Logger.debug(TAG, "enqueue already exists: " + url + " id:" + id + " filename:" + filename);
            return id;
        }
        try {
            final DownloadManager.Request request = new DownloadManager.Request(url);
            // A null or empty name becomes the current epoch milliseconds as a string. The reuse
            // check above ran with the original name, so such calls never reuse an id.
            if (TextUtils.isEmpty(filename)) {
                filename = String.valueOf(System.currentTimeMillis());
            }
            // This File only serves to create the target directory; DownloadManager is told the
            // same directory and name separately below.
            final File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/" + filename);
            if (!file.getParentFile().exists()) {
                // A failed mkdirs is only logged, and the request is still enqueued.
                if (!file.getParentFile().mkdirs()) {
                    Logger.debug(TAG, "parent mkdirs fail: " + file);
                }
            }

            request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, filename);
            // Bitwise OR allows both mobile and Wi-Fi. The next two lines keep the download out of
            // the Downloads app and show no system notification.
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE |
                    DownloadManager.Request.NETWORK_WIFI);
            request.setVisibleInDownloadsUi(false);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
            long downloadId = manager.enqueue(request);
            // Recording the name here is what lets a later enqueue of the same URL and name return
            // this id.
            fileNames.put(downloadId, filename);
            Logger.debug(TAG, "enqueue : " + url + " id:" + downloadId + " filename:" + filename);
            return downloadId;
        }
        catch (Exception e) {
            // Any exception from building or enqueuing the request ends here. The logged id is the
            // lookup result, not a new download, and the caller gets -1.
            Logger.debug(TAG, "enqueue : " + url + " id:" + id + " filename:" + filename);
        }
        return -1;
    }

    /**
     * Get a File object of downloaded id.
     * @param manager a download manager
     * @param id id of the download
     * @return a File object of the download
     */
    public static File getDownloadedFile(final DownloadManager manager, long id)
    {
        // Reads COLUMN_LOCAL_URI from the first row for this id. The result is null when there is
        // no row, the column is null, or the query throws.
        Cursor cursor = null;
        String uriString = null;
        try
        {
            final DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(id);
            cursor = manager.query(query);
            final int uriIndex = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
            if (cursor.moveToFirst())
            {
                uriString = cursor.getString(uriIndex);
            }
        }
        catch (Exception e)
        {
            Logger.error(TAG, "getDownloadedFile failed" + e);
        }
        finally
        {
            if (cursor != null)
            {
                // The cursor is closed before the URI is parsed, so the returned File depends only
                // on the copied string.
                cursor.close();
            }
        }

        if (uriString != null)
        {
            final File file = new File(Uri.parse(uriString).getPath());
            Logger.debug(TAG, "file : " + file);
            return file;
        }
        else
        {
            return null;
        }
    }

    /**
     * Return ID is download is enqueued. otherwise -1.
     * @param manager a download manager
     * @param url exact url of the download
     * @return id of the download
     */
    private static long getDownloadIdIfEnqueued(final DownloadManager manager, final Uri url) {
        // A null URL returns -1 without querying DownloadManager.
        if (url == null) {
            return -1;
        }
        long id = -1;
        final String urlString = url.toString();
        Cursor cursor = null;
        String downloadingUriString = null;
        try
        {
            final DownloadManager.Query query = new DownloadManager.Query();
            // The status filter is a bitmask of unfinished states. A URL whose download already
            // succeeded or failed is not matched, so enqueue starts it again.
            query.setFilterByStatus(DownloadManager.STATUS_RUNNING | DownloadManager.STATUS_PAUSED | DownloadManager.STATUS_PENDING);
            cursor = manager.query(query);
            final int uriIndex = cursor.getColumnIndex(DownloadManager.COLUMN_URI);
            final int idIndex = cursor.getColumnIndex(DownloadManager.COLUMN_ID);
            final int statusIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
            if (cursor.moveToFirst())
            {
                do
                {
                    final String uriString = cursor.getString(uriIndex);
                    final long cursorId = cursor.getLong(idIndex);
                    final int status = cursor.getInt(statusIndex);
                    // Matching is exact on the URI string, so a URL that differs only in query
                    // order or a trailing slash counts as a different download. The first matching
                    // row wins.
                    if (urlString.equals(uriString))
                    {
                        id = cursorId;
                        downloadingUriString = "downloading: " + uriString + " id:" + cursorId + " status:" + statusToString(status);
                        Logger.debug(TAG, downloadingUriString);
                        break;
                    }
                }
                while (cursor.moveToNext());
            }

        }
        catch (Exception e)
        {
            Logger.error(TAG, "getDownloadIdIfEnqueued failed" + e);
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return id;
    }


    /**
     * Remove all finished (successful or failed) download items
     * @param context a context for use.
     */
    public static void removeDownloadCompletedItems(final Context context) {
        // Collects the ids of every successful or failed entry, then removes them in one remove
        // call. DownloadManager.remove also deletes the downloaded files of those entries.
        final ArrayList<Long> ids = new ArrayList<Long>();
        Cursor cursor = null;
        String uriString = null;
        try
        {
            final DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            final DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL | DownloadManager.STATUS_FAILED);
            cursor = manager.query(query);
            final int uriIndex = cursor.getColumnIndex(DownloadManager.COLUMN_URI);
            final int idIndex = cursor.getColumnIndex(DownloadManager.COLUMN_ID);
            final int statusIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
            if (cursor.moveToFirst())
            {
                do
                {
                    uriString = cursor.getString(uriIndex);
                    final long id = cursor.getLong(idIndex);
                    final int status = cursor.getInt(statusIndex);
                    Logger.debug(TAG, "exists: " + uriString + " id:" + id + " status:" + statusToString(status));
                    ids.add(id);
                }
                while (cursor.moveToNext());

            }
            // The remove call is skipped when nothing finished was found.
            if (ids.size() > 0) {
                long[] removeIds = new long[ids.size()];
                for (int i = 0; i < ids.size(); i++) {
                    removeIds[i] = ids.get(i);
                }
                int removed = manager.remove(removeIds);
                uriString = TAG;
                Logger.debug(uriString, "remove items count:" + ids.size() + " removed:" + removed);
            }
        }
        catch (Exception e)
        {
            Logger.error(TAG, "removeDownloadCompletedItems failed" + e);
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
    }

    public static void removeItem(final Context context, long id) {
        final DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        boolean removed = false;
        try {
            // removed is true only when exactly one row was deleted. Exceptions are logged and the
            // caller gets no result.
            removed = manager.remove(id) == 1;
            Logger.debug(TAG, "remove item id:" + id + " removed:" + removed);
        }
        catch (Exception e) {
            Logger.error(TAG, "remove item failed(" + id + ")" + e);
        }
    }


    /**
     * Used only for log text. Unknown codes keep their value, e.g. 99 gives "STATUS_UNKNOWN(99)".
     */
    private static String statusToString(int code) {
        switch (code) {
            case DownloadManager.STATUS_RUNNING:
                return "STATUS_RUNNING";
            case DownloadManager.STATUS_PAUSED:
                return "STATUS_PAUSED";
            case DownloadManager.STATUS_PENDING:
                return "STATUS_PENDING";
            case DownloadManager.STATUS_SUCCESSFUL:
                return "STATUS_SUCCESSFUL";
            case DownloadManager.STATUS_FAILED:
                return "STATUS_FAILED";
            default:
                return "STATUS_UNKNOWN(" + code + ")";
        }
    }
}
