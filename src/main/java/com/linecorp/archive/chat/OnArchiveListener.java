package com.linecorp.archive.chat;

import java.util.List;

/**
 * Receives the archived chat payloads (raw JSON strings) from ArchiveLoader on the main thread.
 * getVideoCurrentPosition gives the play position in seconds that the loader follows.
 */
public interface OnArchiveListener {
    void onStartLoading();

    void onFinishLoading();

    void onStartFindingTimer();

    void onReceivedPayloadList(List<String> payloadList, boolean isPastPayloadList);

    void onLoadArchiveError(Exception exception);

    long getVideoCurrentPosition();
}
