/*
 * Prunes the cache directory on a background thread, one pass at a time. A pass lists the files
 * that FileUtils.CacheFileFilter accepts, decides from the storage state and CacheConfig whether
 * to prune, sorts the files with the LockObject comparator and deletes the leading deleteRatio
 * share. Any exception is logged and ends the pass, and the thread reference is always cleared.
 */
package jp.quatenex.toybox.cache;

import java.io.File;
import java.util.Arrays;

import jp.quatenex.toybox.Loggers;
import jp.quatenex.toybox.support.io.FileUtils;
import jp.quatenex.toybox.support.io.LockObject;
import jp.quatenex.toybox.support.LogLevel;
import jp.quatenex.toybox.support.Logger;

/**
 * ソートしたファイルを上位から削除する
 */
public final class GarbageCollector implements Runnable {
    private final File directory;
    private final LockObject lock = new LockObject();
    final CacheConfig config;
    
    /**
     * Milliseconds slept after each deletion attempt; with the defaults, 135 attempts spend at
     * least 40.5 seconds sleeping.
     */
    int deleteDelay = 300;
    
    public GarbageCollector(String dirPath, CacheConfig config) {
        directory = new File(dirPath);
        this.config = config;
    }

    /**
     * Non-null while a pass runs; start() checks it without a lock, then again under the monitor,
     * so only one thread is created.
     */
    private volatile Thread thread;
    
    /**
     * Start async runnable
     */
    public final void start() {
        if (thread == null) {
            synchronized (this) {
                if (thread == null) {
                    thread = new Thread(this);
                    thread.start();
                }
            }
        }
    }
    
    volatile int fileCount = -1; //-1はキャッシュなし
    
    @Override
    public final void run() {
        Logger logger = Loggers.getLogger();
        try {
            if (logger.isLoggable(LogLevel.DEBUG)) {
                logger.logFormat("[GarbageCollector] gc start : {0}", directory.getAbsolutePath());
            }

            if (directory.isDirectory()) {
                File[] files = directory.listFiles(new FileUtils.CacheFileFilter());

                //ファイル数のチェック
                int state = FileCacheManager.checkStorageState();
                // A non-zero storage state forces deletion once the file count exceeds
                // minFileCount. Otherwise, with the defaults, at least 450 files are needed:
                // 449 files skip the pass, while 450 files lead to deleting 135.
                boolean checkFileCount = config.minFileCount < files.length && (state != 0 || config.maxFileCount <= files.length);

                if (checkFileCount) {
                    Arrays.sort(files, lock);

                    //上位のデータを削除する
                    int dCount = (int) (files.length * config.deleteRatio);//削除数
                    // The cast truncates, so at ratio 0.3 three files give 0 deletions and four
                    // give 1.
                    for (int i = 0; i < dCount; i++) {
                        if (files[i].isFile()) {
                            if (logger.isLoggable(LogLevel.DEBUG)) {
                                logger.logFormat("[GarbageCollector] delete : {0}" , files[i].getName());
                            }
                            files[i].delete();
                        }
                        // Entries that are no longer files still count toward dCount and still
                        // sleep; an interrupt here throws, and the outer catch logs it.
                        Thread.sleep(deleteDelay);
                    }

                    //ファイル数のキャッシュを削除する
                    fileCount = -1;
                    //削除後のファイル数のキャッシュを取得する
                    getFileCount();
                }
            }
            
            if (logger.isLoggable(LogLevel.DEBUG)) {
                logger.logFormat("[GarbageCollector] gc end : {0}" , directory.getAbsolutePath());
            }
        } catch (Exception e) {
            logger.logError("[GarbageCollector] run()", e);
        }
        // Cleared under the same monitor start() uses, so a later start() launches a fresh pass.
        synchronized (this) {
            thread = null;
        }
    }
    
    final int getFileCount() {
        // A negative value means not yet counted, so the reset in run() forces a recount.
        // directory.list() counts every entry, not only cache files, and if listing fails the
        // value stays -1.
        if (fileCount < 0) {
            if (directory.isDirectory()) {
                try {
                    fileCount = directory.list().length;
                } catch (Exception e) {
                    Loggers.getLogger().logError("[GarbageCollector] getFileCount()", e);
                }
            } else {
                fileCount = 0;
            }
        }
        return fileCount;
    }
}
