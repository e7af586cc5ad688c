/*
 * Writes text lines into size-capped log files under a fixed directory on external storage, and
 * lists the newest of those files. appendLog picks or rotates the target file on the caller's
 * thread, then queues a FileWriteTask on a single-thread executor. That task opens the shared
 * stream and appends the line, and the single thread keeps lines in call order. The class is a
 * process-wide singleton reached through getInstance.
 */
package com.linecorp.linecast.netlog;

import android.os.Environment;

import java.io.File;
import java.io.FilenameFilter;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

public final class FileLogger {
    public Executor executor = Executors.newSingleThreadExecutor();
    public File file;

    OutputStream stream;

    /**
     * 256 KiB, checked against the file's current length before each append, so lines that are
     * queued but not yet written are not counted.
     */
    final long maxFileSize = 256 * 1024;

    /**
     * Timestamp used in file names; with the year first, names in this format sort lexically in
     * time order, which listRecentLogs relies on.
     */
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMdd_HHmmss", Locale.getDefault());
    public boolean enabled = false;

    private FileLogger() {
    }

    /**
     * Returns everything before the last slash, e.g. /a/b/c.txt gives /a/b. A path with no slash
     * throws StringIndexOutOfBoundsException, because lastIndexOf returns -1.
     */
    public static String parentDirectory(String filePath) {
        int lastIndexOfSlash = filePath.lastIndexOf('/');
        return filePath.substring(0, lastIndexOfSlash);
    }

    private static FileLogger instance = new FileLogger();
    public static FileLogger getInstance() {
        return instance;
    }

    public static String logDirectory() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                + "ACME_P7_STREAM_"
                + "REAL".toUpperCase()
                + File.separator;
    }

    /**
     * Queues the line for the current log file, starting a new LL_<time>.txt file in logDirectory()
     * when there is none yet or the current one has reached maxFileSize.
     */
    public final void appendLog(String line) {
        if (file == null || file.length() >= maxFileSize) {
            File dir = new File(logDirectory());
            dir.mkdirs();
            // A new name is chosen only here. A task reads logger.file when it runs, not when it
            // is queued, so a line queued just before a rotation can land in the new file.
            file = new File(dir, "LL_" + dateFormat.format(new Date()) + ".txt");
        }
        executor.execute(new FileWriteTask(this, line));
    }

    public final String[] listRecentLogs(int count) {
        File dir = new File(logDirectory());

        String[] fileNames = dir.list(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return Pattern.matches("LL_.*\\.txt", name);
            }
        });

        String logDir = logDirectory();
        ArrayList<String> array = new ArrayList<>();
        if (fileNames != null) {
            Arrays.sort(fileNames);
            // Walks the sorted names from the end so the newest come first, stopping after count
            // names. A count of zero or less, or a missing or unreadable directory for which list
            // returns null, yields an empty array.
            for (int i = fileNames.length - 1; i >= 0 && count > 0; --i, --count) {
                array.add(logDir + fileNames[i]);
            }
        }

        return array.toArray(new String[array.size()]);
    }
}
