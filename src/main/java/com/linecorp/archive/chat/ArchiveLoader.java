package com.linecorp.archive.chat;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Replays an archived chat along with the video. prepare reads the archive index (base + path);
 * start hands the payloads up to the listener's play position over as past payloads, then (unless
 * only the past is asked for) follows the position once a second and hands over each newly
 * reached payload. stop ends the following; results of loads still running are dropped.
 *
 * The index is JSON {"logInfoList":[{"path":..., "startTime":s, "endTime":s}]}; each log file is a
 * JSON array [{"time":s, "payload":{...}}] in time order, times in stream seconds.
 */
public class ArchiveLoader {
    private static final long TICK_MS = 1000L;

    public OnPrepareListener onPrepareListener;
    public OnArchiveListener onArchiveListener;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /** Log entries by log path, kept across stop and start. */
    private final Map<String, List<LogEntry>> logs = new HashMap<>();

    private String base;
    private ArchiveIndexFile index;
    /** Payloads at or before this second have been handed over. */
    private long deliveredUntil = -1;
    /** Bumped by stop, so callbacks of an earlier start find themselves stale. */
    private int generation;
    private boolean following;

    public static class LogEntry {
        public long time;
        public String payload;
    }

    public void prepare(final String base, final String path) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final ArchiveIndexFile file = new Gson().fromJson(read(base + path), ArchiveIndexFile.class);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ArchiveLoader.this.base = base;
                            index = file;
                            logs.clear();
                            deliveredUntil = -1;
                            if (onPrepareListener != null) {
                                onPrepareListener.onPrepared(base, file);
                            }
                        }
                    });
                } catch (final Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (onPrepareListener != null) {
                                onPrepareListener.onPrepareError(e);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * @param fromBeginning hand over everything up to the position again, as after a clear
     * @param pastOnly      hand over the past payloads and do not follow the position afterwards
     */
    public void start(boolean fromBeginning, final boolean pastOnly) {
        if (index == null || index.logInfoList == null) {
            // not prepared yet: onPrepared starts the loading
            return;
        }
        stop();
        if (fromBeginning) {
            deliveredUntil = -1;
        }
        final int gen = generation;
        following = !pastOnly;
        if (onArchiveListener != null) {
            onArchiveListener.onStartLoading();
        }
        deliver(gen, true, new Runnable() {
            @Override
            public void run() {
                if (onArchiveListener != null) {
                    onArchiveListener.onFinishLoading();
                }
                if (following && gen == generation) {
                    if (onArchiveListener != null) {
                        onArchiveListener.onStartFindingTimer();
                    }
                    scheduleTick(gen);
                }
            }
        });
    }

    public void stop() {
        generation++;
        following = false;
    }

    private void scheduleTick(final int gen) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!following || gen != generation) {
                    return;
                }
                deliver(gen, false, new Runnable() {
                    @Override
                    public void run() {
                        if (following && gen == generation) {
                            scheduleTick(gen);
                        }
                    }
                });
            }
        }, TICK_MS);
    }

    /**
     * Hands over the payloads after deliveredUntil up to the current position, loading the logs
     * that cover them first; then runs next. Runs on the main thread.
     */
    private void deliver(final int gen, final boolean past, final Runnable next) {
        if (onArchiveListener == null) {
            return;
        }
        final long position = onArchiveListener.getVideoCurrentPosition();
        final long from = deliveredUntil;
        if (position <= from) {
            next.run();
            return;
        }
        final List<ArchiveIndexFile.LogInfo> needed = new ArrayList<>();
        for (ArchiveIndexFile.LogInfo info : index.logInfoList) {
            if (info.endTime > from && info.startTime <= position) {
                needed.add(info);
            }
        }
        final List<ArchiveIndexFile.LogInfo> missing = new ArrayList<>();
        for (ArchiveIndexFile.LogInfo info : needed) {
            if (!logs.containsKey(info.path)) {
                missing.add(info);
            }
        }
        if (missing.isEmpty()) {
            handOver(gen, needed, from, position, past, next);
            return;
        }
        final String logBase = base;
        final ArchiveIndexFile logIndex = index;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Map<String, List<LogEntry>> read = new HashMap<>();
                Exception error = null;
                try {
                    for (ArchiveIndexFile.LogInfo info : missing) {
                        read.put(info.path, readLog(logBase + info.path));
                    }
                } catch (Exception e) {
                    error = e;
                }
                final Exception failure = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (logIndex == index) {
                            logs.putAll(read);
                        }
                        if (gen != generation) {
                            return;
                        }
                        if (failure != null) {
                            following = false;
                            if (onArchiveListener != null) {
                                onArchiveListener.onLoadArchiveError(failure);
                            }
                            next.run();
                            return;
                        }
                        handOver(gen, needed, from, position, past, next);
                    }
                });
            }
        });
    }

    private void handOver(int gen, List<ArchiveIndexFile.LogInfo> infos, long from, long to, boolean past,
            Runnable next) {
        if (gen != generation) {
            return;
        }
        List<String> payloads = new ArrayList<>();
        for (ArchiveIndexFile.LogInfo info : infos) {
            List<LogEntry> entries = logs.get(info.path);
            if (entries == null) {
                continue;
            }
            for (LogEntry entry : entries) {
                if (entry.time > from && entry.time <= to) {
                    payloads.add(entry.payload);
                }
            }
        }
        deliveredUntil = to;
        if (!payloads.isEmpty() && onArchiveListener != null) {
            onArchiveListener.onReceivedPayloadList(payloads, past);
        }
        next.run();
    }

    /** Reads one log file: its entries with their payloads as raw JSON text. */
    public static List<LogEntry> readLog(String url) throws IOException {
        List<LogEntry> entries = new ArrayList<>();
        JsonArray array = new JsonParser().parse(read(url)).getAsJsonArray();
        for (JsonElement element : array) {
            JsonObject object = element.getAsJsonObject();
            LogEntry entry = new LogEntry();
            entry.time = object.get("time").getAsLong();
            entry.payload = object.get("payload").toString();
            entries.add(entry);
        }
        return entries;
    }

    static String read(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
