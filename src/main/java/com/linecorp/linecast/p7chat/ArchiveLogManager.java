package com.linecorp.linecast.p7chat;

import android.os.AsyncTask;

import com.linecorp.archive.chat.ArchiveIndexFile;
import com.linecorp.archive.chat.ArchiveLoader;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.p7chat.model.Payload;
import com.linecorp.linecast.p7chat.model.PayloadType;
import com.linecorp.linecast.p7chat.model.data.GiftDataBase;
import com.linecorp.linecast.p7chat.model.data.RankingUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the gift logs of an archived chat so the fan ranking can be given for any play position.
 * loadLogsFrom reads the logs of the index set by the archive chat fragment, in the background;
 * getRankingUsers then sums the gifts up to a position.
 */
public final class ArchiveLogManager {
    private static final String TAG = "ArchiveLogManager";

    public interface ArchiveLogListener {
        void onArchiveLogLoaded();
    }

    /** One gift of the log, at its stream second. */
    static final class GiftLog {
        final long time;
        final GiftDataBase gift;

        GiftLog(long time, GiftDataBase gift) {
            this.time = time;
            this.gift = gift;
        }
    }

    public ArchiveLogListener archiveLogListener;
    public boolean mayArchiveLogNotExist;
    public boolean isDataAvailable;
    public AsyncTask<Void, Void, List<GiftLog>> loadTask;
    public String indexPath;
    public ArchiveIndexFile indexFile;
    public ArchiveIndexFile.LogInfo lastLogInfo;
    public long loadedPosition;
    public final List<GiftLog> loadedLogs = new ArrayList<>();
    public final List<RankingUser> rankingUsers = new ArrayList<>();
    public final Map<String, RankingUser> rankingUsersById = new HashMap<>();

    public void loadLogsFrom(final long position) {
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
        }
        final String base = indexPath;
        final List<ArchiveIndexFile.LogInfo> infos = new ArrayList<>();
        for (ArchiveIndexFile.LogInfo info : indexFile.logInfoList) {
            if (info.endTime >= position) {
                infos.add(info);
            }
        }
        loadTask = new AsyncTask<Void, Void, List<GiftLog>>() {
            @Override
            protected List<GiftLog> doInBackground(Void... params) {
                List<GiftLog> gifts = new ArrayList<>();
                try {
                    for (ArchiveIndexFile.LogInfo info : infos) {
                        if (isCancelled()) {
                            return null;
                        }
                        for (ArchiveLoader.LogEntry entry : ArchiveLoader.readLog(base + info.path)) {
                            Payload<?> payload = Payload.fromJson(entry.payload);
                            if (payload != null && (payload.getType() == PayloadType.GIFT_MESSAGE
                                    || payload.getType() == PayloadType.premiumGiftMessage)) {
                                gifts.add(new GiftLog(entry.time, (GiftDataBase) payload.getData()));
                            }
                        }
                    }
                } catch (Exception e) {
                    Logger.logException(e, "loadLogsFrom");
                    return null;
                }
                return gifts;
            }

            @Override
            protected void onPostExecute(List<GiftLog> gifts) {
                loadTask = null;
                if (gifts == null) {
                    mayArchiveLogNotExist = true;
                    return;
                }
                loadedLogs.addAll(gifts);
                loadedPosition = lastLogInfo.endTime;
                isDataAvailable = true;
                if (archiveLogListener != null) {
                    archiveLogListener.onArchiveLogLoaded();
                }
            }
        };
        loadTask.execute();
    }

    /**
     * The fan ranking at the given stream second: first an entry holding the sum of all gifts,
     * then the senders by score (B2Closure order). Null while the logs are not loaded.
     */
    public List<RankingUser> getRankingUsers(long seconds) {
        if (!isDataAvailable) {
            return null;
        }
        rankingUsersById.clear();
        rankingUsers.clear();
        RankingUser all = new RankingUser();
        for (GiftLog log : loadedLogs) {
            if (log.time > seconds || log.gift.getSender() == null) {
                continue;
            }
            String id = log.gift.getSender().getHashedId();
            RankingUser user = rankingUsersById.get(id);
            if (user == null) {
                user = new RankingUser().copy(log.gift.getSender());
                rankingUsersById.put(id, user);
                rankingUsers.add(user);
            }
            user.setRankingScore(user.getRankingScore() + log.gift.getRubyAmount());
            user.setLastSendGiftTime(Math.max(user.getLastSendGiftTime(), log.gift.getSentAt()));
            all.setRankingScore(all.getRankingScore() + log.gift.getRubyAmount());
        }
        Collections.sort(rankingUsers, new B2Closure(this));
        List<RankingUser> result = new ArrayList<>();
        result.add(all);
        result.addAll(rankingUsers);
        return result;
    }
}
