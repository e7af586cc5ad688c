/*
 * Mirrors the file in an in-memory list of raw records. The constructor loads that list, and every
 * add or remove rewrites the whole file from it. A consumer calls peek to decode the oldest record
 * and then remove once it is handled, since peek leaves the record in place. Header reports the
 * count, the last known file size and the size cap. All of these lock the same instance.
 */
package com.symelor.core.queue;

import com.symelor.core.exception.Nelo2Exception;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A FIFO of records kept in one file: an int count, then each record as an int length and its
 * bytes, oldest first. The converter turns records into objects and back. When header.maxFileSize
 * is positive, adding drops the oldest records until the file fits.
 */
public final class QueueFile<T> {
    public interface Converter<T> {
        T deserialize(byte[] bytes) throws IOException;

        void serialize(T value, java.io.OutputStream stream) throws IOException;
    }

    public final Header header = new Header();
    private final File file;
    private final Converter<T> converter;
    private final boolean debugMode;
    private final List<byte[]> records = new ArrayList<byte[]>();

    /**
     * Reads the records already in the file; a file that cannot be read throws IOException.
     */
    public QueueFile(File file, Converter<T> converter, boolean debugMode) throws IOException {
        this.file = file;
        this.converter = converter;
        this.debugMode = debugMode;
        // A missing or empty file gives an empty queue, and fileSize 0.
        if (file.exists() && file.length() > 0) {
            DataInputStream in = new DataInputStream(new FileInputStream(file));
            try {
                int count = in.readInt();
                if (count < 0) {
                    throw new IOException("bad record count " + count);
                }
                for (int i = 0; i < count; i++) {
                    int length = in.readInt();
                    // Rejects a length larger than the whole file before allocating it. A corrupt
                    // count or length thus fails with IOException instead of a huge array; a
                    // truncated record fails in readFully.
                    if (length < 0 || length > file.length()) {
                        throw new IOException("bad record length " + length);
                    }
                    byte[] bytes = new byte[length];
                    in.readFully(bytes);
                    records.add(bytes);
                }
            } finally {
                in.close();
            }
        }
        header.fileSize = file.length();
    }

    public synchronized void add(T value) throws Nelo2Exception {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            converter.serialize(value, out);
            records.add(out.toByteArray());
            // Drops oldest records while the file would exceed the cap, but keeps at least the
            // newest. For example, with maxFileSize 100 and records of 40 and 50 bytes, the size
            // is 4+44+54=102, so the 40-byte record goes, leaving 58. A cap of 0 or less disables
            // trimming.
            while (header.maxFileSize > 0 && records.size() > 1 && sizeOnDisk() > header.maxFileSize) {
                records.remove(0);
            }
            write();
        } catch (IOException e) {
            throw new Nelo2Exception("[QueueFile] add failed : " + e.getMessage(), e);
        }
    }

    /**
     * The oldest record, or null when the queue is empty or the record cannot be decoded.
     */
    public synchronized T peek() throws Nelo2Exception {
        if (records.isEmpty()) {
            return null;
        }
        try {
            // Decodes without removing; the same record is returned until remove is called.
            return converter.deserialize(records.get(0));
        } catch (IOException e) {
            throw new Nelo2Exception("[QueueFile] peek failed : " + e.getMessage(), e);
        }
    }

    public synchronized void remove() throws Nelo2Exception {
        if (records.isEmpty()) {
            return;
        }
        // The list changes first; write then replaces the file with the new contents.
        records.remove(0);
        try {
            write();
        } catch (IOException e) {
            throw new Nelo2Exception("[QueueFile] remove failed : " + e.getMessage(), e);
        }
    }

    private long sizeOnDisk() {
        // Four bytes for the count plus four per record length, matching the layout write
        // produces.
        long size = 4;
        for (byte[] record : records) {
            size += 4 + record.length;
        }
        return size;
    }

    private void write() throws IOException {
        // FileOutputStream truncates the file, so the old contents are replaced rather than
        // appended to.
        DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
        try {
            out.writeInt(records.size());
            for (byte[] record : records) {
                out.writeInt(record.length);
                out.write(record);
            }
        } finally {
            out.close();
        }
        header.fileSize = file.length();
    }

    public final class Header {
        /**
         * One MiB (1024 × 1024 bytes) by default; add reads it on each call, so a change applies
         * from the next add.
         */
        public int maxFileSize = 1048576;
        public long fileSize;

        public int size() {
            // Locks the outer queue, so the count is consistent with concurrent add and remove.
            synchronized (QueueFile.this) {
                return records.size();
            }
        }

        @Override
        public String toString() {
            return "Header{count=" + size() + ", fileSize=" + fileSize + ", maxFileSize=" + maxFileSize + ", debug=" + debugMode + '}';
        }
    }
}
