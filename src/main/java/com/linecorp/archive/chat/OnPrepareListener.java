package com.linecorp.archive.chat;

/**
 * Told on the main thread once ArchiveLoader.prepare has read the archive index, or failed to.
 */
public interface OnPrepareListener {
    void onPrepared(String base, ArchiveIndexFile index);

    void onPrepareError(Exception exception);
}
