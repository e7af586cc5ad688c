/*
 * Persists log events to a per-project queue file on the device and moves them back into the
 * in-memory send queue. The constructor opens the file through QueueFile with a converter that
 * writes and reads each LogEvent in Thrift compact encoding; if opening fails, the file is deleted
 * and the handler stays inert with a null queueFile. saveEvent appends an event and then drains
 * Nelo2Log's LogQueue into the file, while removeStoredLogs does the reverse, offering each stored
 * event to that LogQueue and removing it from the file. Both read Nelo2Log's current LogQueue,
 * which exists only after Nelo2Log.init.
 */
package com.symelor.core;

import com.symelor.core.exception.Nelo2Exception;
import com.symelor.core.queue.QueueFile;
import com.e.a.a.device.StringUtils;
import com.fenrivan.event.LogEvent;

import org.apache.thrift.TDeserializer;
import org.apache.thrift.TException;
import org.apache.thrift.TSerializer;
import org.apache.thrift.protocol.TCompactProtocol;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.NoSuchElementException;

public final class FileLogHandler {
    // nelo file queue
    private QueueFile<LogEvent> queueFile = null;
    /**
     * Passed on to QueueFile when the file is opened.
     */
    private final boolean debugMode;


    public FileLogHandler(boolean debugMode) {
        this.debugMode = debugMode;

        // queueFile 설정하기
        String path = null;
        // path stays null if building it throws, and the catch blocks then have no file to delete.
        try {
            // The file name is built from project name and version, falling back to "symelor" and
            // "project" when either is null, so each project/version pair gets its own queue file.
            path = Nelo2Log.getFilesDirPath() + File.separator + StringUtils.defaultIfEmpty(Nelo2Log.getProjectName(), "symelor") + "_" + StringUtils.defaultIfEmpty(Nelo2Log.getProjectVersion(), "project") + ".nelocrash";
            File file = new File(path);
            // The converter fixes the on-disk format: each entry is one LogEvent in Thrift compact
            // protocol bytes.
            queueFile = new QueueFile<LogEvent>(file, new QueueFile.Converter<LogEvent>() {
                @Override
                public final LogEvent deserialize(byte[] bytes) throws IOException {
                    // A fresh LogEvent is filled for every entry read.
                    LogEvent event = new LogEvent();
                    TDeserializer deserializer = new TDeserializer(new TCompactProtocol.Factory());
                    try {
                        // The deserializer clears its input buffer and resets the protocol even
                        // when reading throws, so it holds no reference to the bytes afterwards.
                        deserializer.deserialize(event, bytes);
                        return event;
                    } catch (TException e) {
                        // An entry that cannot be decoded comes back as null, which
                        // removeStoredLogs then discards.
                        return null;
                    }
                }

                @Override
                public final void serialize(LogEvent event, OutputStream stream) throws IOException {
                    // A new serializer is made for each event written.
                    TSerializer serializer = new TSerializer(new TCompactProtocol.Factory());
                    try {
                        stream.write(serializer.serialize(event));
                    } catch (TException e) {
                        // serialization failed: nothing is written
                    }
                }
            }, debugMode);
            new StringBuilder("[FileHandler] queue Header : ").append(queueFile.header);
        } catch (IOException ioex) {
            new StringBuilder("[FileHandler] init failed : ").append(ioex).append(" / message : ").append(ioex.getMessage());
            // Deleting the file means a later FileLogHandler starts with a new file instead of
            // reopening this one.
            queueFile = null;
            if(path != null) {
                try {
                    File file = new File(path);
                    if(file.exists()) {
                        file.delete();
                    }
                } catch (Exception e) {
                    new StringBuilder("[FileHandler] init failed and failed to delete file : ").append(e.getMessage());
                }
            }
        } catch (Exception ex) {
            new StringBuilder("[FileHandler] init failed : ").append(ex).append(" / message : ").append(ex.getMessage());
            // Same recovery as for IOException: no queue, and the file is removed.
            queueFile = null;
            if(path != null) {
                try {
                    File file = new File(path);
                    if(file.exists()) {
                        file.delete();
                    }
                } catch (Exception e) {
                    new StringBuilder("[FileHandler] init failed and failed to delete file : ").append(e.getMessage());
                }
            }
        }
    }

    /**
     * Writes straight into the queue header; it does nothing when the file could not be opened.
     */
    public final void setMaxFileSize(int maxFileSize) {
        if(queueFile != null) {
            queueFile.header.maxFileSize = maxFileSize;
        }
    }

    /**
     * A null logEvent is skipped, but the in-memory queue is still drained into the file.
     */
    public final void saveEvent(LogEvent logEvent) {
        try {
            if(queueFile == null) return;

            if(logEvent != null) {
                queueFile.add(logEvent);
            }
            LogQueue logQueue = Nelo2Log.getLogQueue();
            // Size is checked before each take because take blocks while the queue is empty;
            // events offered during the loop are drained too.
            while (logQueue.size() != 0) {
                LogEvent event =  logQueue.take();
                queueFile.add(event);
            }
            new StringBuilder("[saveThriftEventToDevice] queue : ").append(queueFile.header);
        } catch (Nelo2Exception e) {
            new StringBuilder("[FileHandler] saveThriftEventToDevice error occur : ").append(e);
        }
    }

    /**
     * The entry count is read once at the start, e.g. a header size of 3 gives exactly three
     * peek/remove rounds.
     */
    public final void removeStoredLogs() {
        int fileSize;
        if(queueFile != null && (fileSize = queueFile.header.size()) > 0) {
            for (int i = 0; i < fileSize; i++) {
                try {
                    LogEvent storedLog = queueFile.peek();
                    // A null entry cannot be decoded; it is removed without being offered, so the
                    // next pass reaches the entry after it.
                    if(storedLog != null) {
                        LogQueue logQueue = Nelo2Log.getLogQueue();
                        // LogQueue holds at most 500 events, so if the send thread takes none
                        // meanwhile, replaying 600 stored entries leaves only the newest 500 in
                        // memory.
                        logQueue.offer(storedLog);
                    }
                    // The entry leaves the file only after it has been offered, or after it proved
                    // undecodable.
                    queueFile.remove();
                } catch (Nelo2Exception e) {
                    new StringBuilder("[FileHandler] checkExistingLog error occur : ").append(e);
                }
            }
        }
    }
}
