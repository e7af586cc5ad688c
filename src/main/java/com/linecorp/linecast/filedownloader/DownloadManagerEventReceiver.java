/*
 * Turns the system DownloadManager's completion broadcasts into DownloadHelper listener callbacks.
 * When the download id resolves to an existing file, the id's file-name entry is dropped and every
 * registered listener gets onCompleted. Otherwise DownloadHelper's failure path runs, and
 * broadcasts with other actions are ignored.
 */
package com.linecorp.linecast.filedownloader;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.logging.Logger;

import java.io.File;
import java.util.ArrayList;

public class DownloadManagerEventReceiver extends BroadcastReceiver {
    public DownloadManagerEventReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
            // 0 is used when the broadcast carries no id, which then resolves like any other id.
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);

            File file = DownloadHelper.getDownloadedFile(downloadManager, downloadId);

            if (file != null && file.exists()) {
                DownloadHelper fileDownloader = LineCastApp.getFileDownloader();
                Logger.debug(DownloadHelper.TAG, "notifyComplete:" + downloadId + " file:" + file.getPath());
                DownloadHelper.fileNames.remove(Long.valueOf(downloadId));
                // Iterates over a copy so that listeners can add or remove themselves during the
                // callback without breaking the loop.
                for (DownloadHelper.DownloadListener listener : new ArrayList<DownloadHelper.DownloadListener>(fileDownloader.listeners)) {
                    listener.onCompleted(downloadId, file);
                }
            } else {
                // A missing or unresolved file counts as a failure, so listeners get onFailed
                // instead.
                LineCastApp.getFileDownloader().notifyFailed(downloadId);
            }
        }
    }
}
