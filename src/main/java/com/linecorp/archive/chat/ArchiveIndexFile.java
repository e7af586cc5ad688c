package com.linecorp.archive.chat;

import java.util.List;

/**
 * The index of an archived chat: the log files it is split into, in play order. Each log covers
 * the stream seconds from startTime to endTime and lies at path, relative to the archive base.
 */
public class ArchiveIndexFile {
    public List<LogInfo> logInfoList;

    public static class LogInfo {
        public String path;
        public long startTime;
        public long endTime;
    }
}
