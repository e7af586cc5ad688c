package com.cyvevik.sdk.crash.queue;

import com.cyvevik.crash.exception.NeloException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.LinkedList;

/**
 * A queue of serializable events kept in one file, oldest first; meta tells its size and the
 * file-size limit that trim() enforces by dropping the oldest events.
 */
public final class FileQueue<T> {
    public final Meta meta = new Meta();
    private final File file;
    private LinkedList<T> entries = new LinkedList<T>();

    @SuppressWarnings("unchecked")
    public FileQueue(File file) throws NeloException {
        this.file = file;
        if (file.exists() && file.length() > 0) {
            try {
                ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
                try {
                    entries = (LinkedList<T>) in.readObject();
                } finally {
                    in.close();
                }
            } catch (IOException | ClassNotFoundException e) {
                throw new NeloException("[FileQueue] ", "could not read " + file + ": " + e);
            }
        }
        meta.fileSize = file.length();
    }

    /** The oldest event, or null when the queue is empty. */
    public T pollEvent() throws NeloException {
        return entries.peek();
    }

    /** Drops the oldest event. */
    public void discardHead() throws NeloException {
        if (!entries.isEmpty()) {
            entries.removeFirst();
            save();
        }
    }

    /** Drops the oldest events while the file is larger than meta.maxFileSize. */
    public void trim() throws NeloException {
        while (meta.maxFileSize > 0 && meta.fileSize > meta.maxFileSize && !entries.isEmpty()) {
            entries.removeFirst();
            save();
        }
    }

    private void save() throws NeloException {
        try {
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
            try {
                out.writeObject(entries);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            throw new NeloException("[FileQueue] ", "could not write " + file + ": " + e);
        }
        meta.fileSize = file.length();
    }

    public final class Meta {
        public int maxFileSize = 1048576;
        public long fileSize;

        public int count() {
            return entries.size();
        }
    }

    @Override
    public String toString() {
        return "FileQueue{file=" + file + ", count=" + entries.size() + ", fileSize=" + meta.fileSize + '}';
    }
}
