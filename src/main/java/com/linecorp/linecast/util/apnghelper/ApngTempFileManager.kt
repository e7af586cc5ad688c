/*
 * Manages downloaded APNG temp files, with a single-thread executor that runs cleanup and download
 * results one at a time. The callbacks map links each download id to a target file name and the
 * functions waiting for it. When a download completes, the file is moved into the downloads
 * directory under that name. Each waiting function then gets the file, or null if the move or the
 * download failed, and the map entry and download record are dropped.
 */
package com.linecorp.linecast.util.apnghelper

import android.content.Context
import android.os.Environment
import com.linecorp.linecast.LineCastApp
import com.linecorp.linecast.filedownloader.DownloadHelper
import com.linecorp.linecast.logging.Logger
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors

object ApngTempFileManager : DownloadHelper.DownloadListener {
    private const val TAG = "ApngTempFileManager"

    private val executor = Executors.newSingleThreadExecutor()

    /**
     *
     * @return <id, <fileName, callback list>>
     */
    internal val callbacks = ConcurrentHashMap<Long, Pair<String, List<(File?) -> Unit>>>()

    @JvmStatic
    fun getTempDir(context: Context): File? {
        return context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
    }

    /**
     * 예외 목록에 없고 유예 기간이 지난 임시 파일을 삭제함
     */
    @JvmStatic
    fun cleanupTempFiles(exceptionList: List<String>) {
        executor.execute {
            Logger.log(TAG, "gc start")
            val context = LineCastApp.getInstance()
            val tempDir = File(getTempDir(context), "tempAImage")

            if (!tempDir.exists() || !tempDir.isDirectory) {
                return@execute
            }

            // Fourteen days is 1,209,600,000 ms, and the 1000L makes the product a Long. Files
            // that are not in exceptionList and were last modified before this moment are deleted.
            val deadline = System.currentTimeMillis() - 14 * 24 * 60 * 60 * 1000L // 2주의 유예기간
            val deadFiles = tempDir.listFiles().filterNot { exceptionList.contains(it.name) }.filter { it.lastModified() < deadline }
            deadFiles.forEach {
                it.delete()
                Logger.log(TAG, "remove temp file - ${it.name}")
            }
        }
    }

    override fun onCompleted(id: Long, result: File) {
        executor.execute {
            Logger.log(TAG, "download success - id: $id, name: ${result.name}")
            // An unknown id stops here, so neither the map entry nor the download record is
            // removed.
            val callback = callbacks[id] ?: return@execute
            val context = LineCastApp.getInstance()
            val dest = File(getTempDir(context), callback.first)
            if (result.renameTo(dest)) {
                // Callbacks run on the executor thread, not on the thread that started the
                // download.
                callback.second.forEach { cb ->
                    cb(dest)
                }
            } else {
                callback.second.forEach { cb ->
                    cb(null)
                }
            }

            callbacks.remove(id)
            DownloadHelper.removeItem(LineCastApp.getInstance(), id)
        }
    }

    override fun onFailed(id: Long) {
        executor.execute {
            Logger.log(TAG, "download fail - id: $id")
            callbacks[id]?.second?.forEach { cb ->
                cb(null)
            }

            callbacks.remove(id)
            DownloadHelper.removeItem(LineCastApp.getInstance(), id)
        }
    }
}
