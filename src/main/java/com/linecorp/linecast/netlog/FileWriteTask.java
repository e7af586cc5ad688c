/*
 * Appends one line plus CRLF to the FileLogger's current file on the logger's executor thread,
 * reusing the shared stream from one task to the next.
 */
package com.linecorp.linecast.netlog;

import java.io.FileOutputStream;
import java.nio.charset.Charset;

public final class FileWriteTask implements Runnable {

    final FileLogger logger;
    final String line;

    public FileWriteTask(FileLogger logger, String line) {
        this.logger = logger;
        this.line = line;
    }

    @Override
    public void run() {
        try {
            // A file that does not exist yet means appendLog has rotated to a new name, so a fresh
            // append stream is opened for that file here instead of writing through the stream on
            // the previous file.
            if (!logger.file.exists()) {
                logger.file.createNewFile();
                logger.stream = new FileOutputStream(logger.file, true);
            }

            if (logger.stream == null) {
                logger.stream = new FileOutputStream(logger.file, true);
            }

            logger.stream.write(line.getBytes(Charset.defaultCharset()));
            logger.stream.write("\r\n".getBytes(Charset.defaultCharset()));
            logger.stream.flush();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
