/*
 * Runnable that reduces a list of decoration resources to those whose local file is missing,
 * queues those for download through the manager, and then clears the manager's downloading flag.
 */
package com.linecorp.linecast.filedownloader;

import com.linecorp.linecast.apiclient.p7model.DecorationResourceInfoView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class DecorationDownloadQueueTask implements Runnable {
    final DecorationFileManager manager;
    final List<DecorationResourceInfoView> decorations;

    public DecorationDownloadQueueTask(DecorationFileManager manager, List<DecorationResourceInfoView> decorations) {
        this.manager = manager;
        this.decorations = decorations;
    }

    @Override
    public final void run() {
        // getResourceFile also creates each resource's directory as a side effect of this check.
        List<DecorationResourceInfoView> needDownloadDecorations = new ArrayList<>();
        for (DecorationResourceInfoView decorationResourceInfoView : decorations) {
            File file = manager.getResourceFile(decorationResourceInfoView);
            // A null file only comes from a null entry, which is then queued as well.
            if (file == null || !file.exists()) {
                needDownloadDecorations.add(decorationResourceInfoView);
            }
        }

        // Queueing itself continues on the manager's executor, so downloading is cleared before
        // any download is enqueued, let alone finished.
        DecorationFileManager.queueDownloads(manager, needDownloadDecorations);
        DecorationFileManager.clearDownloading(manager);
    }
}
