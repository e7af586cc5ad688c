/*
 * loadLogsFrom picks the index logs that end at or after a position and reads them on a background
 * AsyncTask, keeping only gift and VIP payloads. Back on the main thread, gifts are appended to
 * loadedLogs and VIP events are replayed into chatSession; then isDataAvailable turns true and the
 * listener is called. indexFile and lastLogInfo must be set before a load. getRankingUsers
 * rebuilds the ranking from loadedLogs on each call, reusing rankingUsers and rankingUsersById as
 * scratch space.
 */
package com.linecorp.linecast.p7chat;

import android.os.AsyncTask;

import com.linecorp.archive.chat.ArchiveIndexFile;
import com.linecorp.archive.chat.ArchiveLoader;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.p7chat.model.Payload;
import com.linecorp.linecast.p7chat.model.ActivityType;
import com.linecorp.linecast.p7chat.model.PayloadType;
import com.linecorp.linecast.p7chat.model.data.GiftDataBase;
import com.linecorp.linecast.p7chat.model.data.RankingUser;
import com.linecorp.linecast.p7chat.model.data.User;
import com.linecorp.linecast.p7chat.model.data.VIPUserActivityData;
import com.linecorp.linecast.p7chat.model.data.VIPUserListData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the gift logs of an archived chat so the fan ranking can be given for any play position,
 * and the VIP viewers present at each position (chatSession, in archive mode). loadLogsFrom reads
 * the logs of the index set by the archive chat fragment, in the background; getRankingUsers then
 * sums the gifts up to a position.
 */
public final class ArchiveLogManager {
    private static final String TAG = "ArchiveLogManager";

    public interface ArchiveLogListener {
        void onArchiveLogLoaded();
    }

    /** One gift or VIP event of the log, at its stream second. */
    static final class LogEvent {
        final long time;
        final GiftDataBase gift;
        final Payload<?> vipEvent;

        LogEvent(long time, GiftDataBase gift, Payload<?> vipEvent) {
            this.time = time;
            this.gift = gift;
            this.vipEvent = vipEvent;
        }
    }

    public ArchiveLogListener archiveLogListener;
    /**
     * mayArchiveLogNotExist is set when a load fails and isDataAvailable when one succeeds; the
     * latter gates getRankingUsers.
     */
    public boolean mayArchiveLogNotExist;
    public boolean isDataAvailable;
    public AsyncTask<Void, Void, List<LogEvent>> loadTask;
    public String indexPath;
    public ArchiveIndexFile indexFile;
    public ArchiveIndexFile.LogInfo lastLogInfo;
    public long loadedPosition;
    public final List<LogEvent> loadedLogs = new ArrayList<>();
    public final List<RankingUser> rankingUsers = new ArrayList<>();
    public final Map<String, RankingUser> rankingUsersById = new HashMap<>();
    /** The VIP viewers by stream second. */
    public final VipActiveUserManager chatSession = new VipActiveUserManager(true);

    public void loadLogsFrom(final long position) {
        // Only one load runs at a time. A cancelled AsyncTask never reaches onPostExecute, so the
        // old task's results are dropped.
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
        }
        // indexPath is copied now so that a later change does not alter the paths the running task
        // reads.
        final String base = indexPath;
        final List<ArchiveIndexFile.LogInfo> infos = new ArrayList<>();
        for (ArchiveIndexFile.LogInfo info : indexFile.logInfoList) {
            // Logs that end before the position are skipped; for position 300, a log ending at 120
            // is dropped and one spanning 240 to 360 is kept.
            if (info.endTime >= position) {
                infos.add(info);
            }
        }
        loadTask = new AsyncTask<Void, Void, List<LogEvent>>() {
            @Override
            protected List<LogEvent> doInBackground(Void... params) {
                List<LogEvent> gifts = new ArrayList<>();
                try {
                    for (ArchiveIndexFile.LogInfo info : infos) {
                        // Checked once per log file, so a cancel takes effect between files.
                        if (isCancelled()) {
                            return null;
                        }
                        for (ArchiveLoader.LogEntry entry : ArchiveLoader.readLog(base + info.path)) {
                            Payload<?> payload = Payload.fromJson(entry.payload);
                            // Both gift payload types become gift events and both VIP types become
                            // VIP events; other types and a null parse result are dropped.
                            if (payload != null && (payload.getType() == PayloadType.GIFT_MESSAGE
                                    || payload.getType() == PayloadType.premiumGiftMessage)) {
                                gifts.add(new LogEvent(entry.time, (GiftDataBase) payload.getData(), null));
                            } else if (payload != null && (payload.getType() == PayloadType.VIPUserList
                                    || payload.getType() == PayloadType.VIPUserActivity)) {
                                gifts.add(new LogEvent(entry.time, null, payload));
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any read or parse error discards the whole batch, not just the bad file, and
                    // signals failure by returning null.
                    Logger.logException(e, "loadLogsFrom");
                    return null;
                }
                return gifts;
            }

            @Override
            protected void onPostExecute(List<LogEvent> gifts) {
                loadTask = null;
                // A failed load leaves isDataAvailable and loadedPosition as they were.
                if (gifts == null) {
                    mayArchiveLogNotExist = true;
                    return;
                }
                for (LogEvent log : gifts) {
                    if (log.vipEvent == null) {
                        loadedLogs.add(log);
                    } else if (log.vipEvent.getType() == PayloadType.VIPUserList) {
                        for (User user : ((VIPUserListData) log.vipEvent.getData()).getUserList()) {
                            chatSession.updateUser(user, ActivityType.JOIN, log.time);
                        }
                    } else {
                        VIPUserActivityData activity = (VIPUserActivityData) log.vipEvent.getData();
                        chatSession.updateUser(activity.getSender(), activity.getActivityType(), log.time);
                    }
                }
                // Throws if lastLogInfo was not set before the load finished.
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
     * then the senders by score (RankingUserComparator order). Null while the logs are not loaded.
     */
    public List<RankingUser> getRankingUsers(long seconds) {
        if (!isDataAvailable) {
            return null;
        }
        rankingUsersById.clear();
        rankingUsers.clear();
        RankingUser all = new RankingUser();
        for (LogEvent log : loadedLogs) {
            // Gifts after the requested second, or without a sender, do not count, and the total
            // entry skips them too.
            if (log.time > seconds || log.gift.getSender() == null) {
                continue;
            }
            String id = log.gift.getSender().getHashedId();
            RankingUser user = rankingUsersById.get(id);
            // The first counted gift of a sender creates that sender's entry, keyed by hashed id,
            // so later gifts add to it.
            if (user == null) {
                user = new RankingUser().copy(log.gift.getSender());
                rankingUsersById.put(id, user);
                rankingUsers.add(user);
            }
            // Worked example: A sends 10 at second 5, B sends 30 at 8 and A sends 25 at 20. For
            // seconds = 10, A scores 10, B scores 30 and the total entry 40; A's third gift is
            // skipped.
            user.setRankingScore(user.getRankingScore() + log.gift.getRubyAmount());
            // Keeps the latest sentAt among the counted gifts.
            user.setLastSendGiftTime(Math.max(user.getLastSendGiftTime(), log.gift.getSentAt()));
            all.setRankingScore(all.getRankingScore() + log.gift.getRubyAmount());
        }
        Collections.sort(rankingUsers, new RankingUserComparator(this));
        List<RankingUser> result = new ArrayList<>();
        // The total entry is always first and is never sorted with the senders.
        result.add(all);
        result.addAll(rankingUsers);
        return result;
    }
}
