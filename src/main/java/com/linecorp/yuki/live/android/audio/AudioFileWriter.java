/*
 * Appends raw bytes to one file per stream name under AudioFileUtil in external storage, as an
 * enum singleton. One FileOutputStream per path stays open in a plain HashMap. The first write to
 * a path creates the file, or truncates it if it already exists.
 */
package com.linecorp.yuki.live.android.audio;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

public enum AudioFileWriter {
  INSTANCE;

  private static final String TAG = AudioFileWriter.class.getSimpleName();
  private static final String BASE_DIR = Environment.getExternalStorageDirectory() + "/AudioFileUtil";
  private HashMap<String, FileOutputStream> outputStreams = new HashMap<String, FileOutputStream>();
  private static final File baseDir = new File(BASE_DIR);

  private static String pathFor(String streamName) {
    return BASE_DIR + "/" + streamName;
  }

  private static void ensureDirectory() {
    if (!baseDir.exists()) {
      // mkdir creates only this last directory level.
      baseDir.mkdir();
    }
  }

  public final void write2(String streamName, byte[] data) {
    try {
      ensureDirectory();
      String audioPath = pathFor(streamName);
      if (!outputStreams.containsKey(audioPath)) {
        outputStreams.put(audioPath, new FileOutputStream(new File(audioPath)));
      }
      FileOutputStream outputStream = outputStreams.get(audioPath);
      outputStream.write(data, 0, data.length);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
