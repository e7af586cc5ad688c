/*
 * Singleton giving a fixed directory under external storage for audio files, with helpers to build
 * paths inside it and to create it, plus a shared map of named output streams.
 */
package com.linecorp.yuki.live.android.audio;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

public enum AudioFileUtil {
    INSTANCE;

    private static final String TAG = AudioFileUtil.class.getSimpleName();

    private static final String BASE_DIR_PATH =
            Environment.getExternalStorageDirectory()
    + "/AudioFileUtil";
    public static String getFilePath(String fileName) {
        return BASE_DIR_PATH +"/" + fileName;
    }


    private static final File baseDir = new File(BASE_DIR_PATH);

    public static void ensureDirectory() {
        if (!baseDir.exists()) {
            // Creates only the last path segment, and a failed mkdir is not reported.
            baseDir.mkdir();
        }
    }

    public HashMap<String, FileOutputStream> outputStreams = new HashMap<>();
}
