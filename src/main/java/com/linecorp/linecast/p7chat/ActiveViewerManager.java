/*
 * Keeps the stream's viewer list for display, with ranked fans first in ranking order and other
 * active viewers after them, newest in front. updateFanRankings and addViewer edit the shared
 * viewers list and its id map. A single background loop, started by startUpdater, wakes on
 * notifyUpdate or every 10 seconds. When the dirty flag is set, the loop posts a copy of at most
 * the first 100 entries to the listing through the handler. updateFanRankings also posts a
 * TopViewerEvent on the event bus for the rank-1 fan.
 */
package com.linecorp.linecast.p7chat;

import android.os.Handler;

import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.p7chat.model.data.RankingUser;
import com.linecorp.linecast.p7chat.model.data.User;
import com.linecorp.linecast.ui.common.listing.ItemView;
import com.linecorp.linecast.ui.common.listing.ListingAdapter2;
import com.linecorp.linecast.ui.common.listing.itemview.ActiveViewerItem;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ActiveViewerManager {

    private static final String TAG = "a";

    /**
     * Null until startUpdater runs and again after stopUpdater; while it is non-null, a second
     * startUpdater call only wakes the existing loop.
     */
    private ExecutorService executor;
    /**
     * Set when the viewer list changed; the updater loop checks and clears it while holding lock
     * before posting a refresh.
     */
    private boolean dirty = false;
    /**
     * Monitor for the updater loop, which waits on it for up to 10 seconds; notifyUpdate wakes it
     * early.
     */
    private Object lock = new Object();

    private final EventBus eventBus;


    /**
     * Posted on the event bus for the rank-1 fan. The constructor always sets active to true, and
     * initial is true only for the event from the first updateFanRankings call.
     */
    public static final class TopViewerEvent {

        public final User user;
        public String streamId;
        public long   score;
        public boolean active;
        public boolean initial;

        public TopViewerEvent(User user, String streamId, long score, boolean initial) {
            this.user = user;
            this.streamId = streamId;
            this.score = score;
            this.active = true;
            this.initial = initial;
        }

        public final String toString() {
            return super.toString();
        }
    }
    /**
     * Passed to each new ActiveViewerItem and carried in each TopViewerEvent; empty until
     * setStreamId is called.
     */
    public String streamId   = "";
    /**
     * True until the first updateFanRankings call finishes, and it marks that call's event as
     * initial.
     */
    private boolean firstUpdate = true;
    /**
     * When false, updateFanRankings still updates ranks but posts no TopViewerEvent.
     */
    public boolean notifyTopViewer = true;

    /**
     * Display order: ranked entries (rank > 0) form a prefix sorted by rank, and unranked viewers
     * follow. updateFanRankings and addViewer both find that boundary at the first rank-0 entry.
     */
    private final LinkedList<ActiveViewerItem> viewers = new LinkedList<>();
    /**
     * Index into viewers by hashed id; every add and remove changes both collections together.
     */
    private final HashMap<String, ActiveViewerItem> viewersById = new HashMap<>();

    /**
     * Created on the thread that builds the manager, so listing updates posted by the updater run
     * on that thread's looper.
     */
    private Handler handler = new Handler();
    public final ListingAdapter2 listing = new ListingAdapter2();

    public ActiveViewerManager(EventBus eventBus) {
        this.eventBus = eventBus;
    }

    public final ListingAdapter2 getListing() {
        return this.listing;
    }

    public final void setStreamId(String streamId) {
        this.streamId = streamId;
    }

    /**
     * Starts one background loop per manager; a call while the loop exists only marks the list
     * dirty and wakes it.
     */
    public final void startUpdater() {
        if (this.executor != null) {
            this.notifyUpdate();
            return;
        }

        final ExecutorService updaterExecutor = Executors.newSingleThreadExecutor();
        this.executor = updaterExecutor;
        this.executor.execute(new Runnable() {
            public final void run() {
                try {
                    while (!updaterExecutor.isShutdown()) {
                        synchronized(ActiveViewerManager.this.lock) {
                            if(ActiveViewerManager.this.dirty) {
                                ActiveViewerManager.this.dirty = false;
                                // The viewers list is read when the posted task runs on the
                                // handler's thread, so the copy reflects the list at that moment.
                                ActiveViewerManager.this.handler.post(new Runnable() {
                                    public final void run() {
                                        if(ActiveViewerManager.this.viewers.isEmpty()) {
                                            ActiveViewerManager.this.listing.clearItems();
                                            return;
                                        } else if(ActiveViewerManager.this.viewers.size() > 100) {
                                            ActiveViewerManager.this.listing.setItems(new ArrayList<ItemView>(ActiveViewerManager.this.viewers.subList(0, 100)));
                                        } else {
                                            ActiveViewerManager.this.listing.setItems(new ArrayList<ItemView>(ActiveViewerManager.this.viewers));
                                        }
                                    }
                                });
                            }

                            // Waiting releases the lock so notifyUpdate can set dirty and wake the
                            // loop; the 10-second timeout bounds how long a dirty flag set without
                            // a notify goes unseen.
                            try {
                                ActiveViewerManager.this.lock.wait(10000);
                            } catch (InterruptedException ignored) { }
                        }
                    }

                    return;
                } catch (Exception e) {
                    Logger.logError(e);
                }
            }
        });
    }

    /**
     * shutdown lets the running loop end on its own; the notify that follows wakes it from its
     * wait so it exits now rather than after up to 10 seconds.
     */
    public final void stopUpdater() {
        if(this.executor != null) {
            this.executor.shutdown();
            this.notifyUpdate();
            this.executor = null;
        }
    }

    /**
     * Empties both collections and the listing at once, without going through the updater.
     */
    public final void clear() {
        viewers.clear();
        viewersById.clear();
        if(listing != null) {
            listing.clearItems();
        }
    }

    /**
     * Replaces the ranked prefix with ranking, whose order gives ranks 1, 2, 3 and so on; ranking
     * must not be null.
     */
    public final void updateFanRankings(List<RankingUser> ranking) {
        Logger.trace(TAG, "updateFanRankings:" + ranking.size());

        // Demotes the current ranked prefix to unranked, stopping at the first rank-0 entry
        // because ranked entries sit only at the front.
        for(int i = 0; i < this.viewers.size(); ++i) {
            ActiveViewerItem v = this.viewers.get(i);
            if(v.rank == 0) {
                break;
            }

            v.rank = 0;
            v.score = 0;
        }

        // Drops any existing entry for each ranked user, so each one appears once, as a fresh
        // ranked item.
        for (RankingUser user : ranking) {
            this.removeViewer(user.getHashedId());
        }

        // Inserting at index i rebuilds the prefix in order. For example, ranking [A score 500, B
        // score 300] puts A at 0 with rank 1 and B at 1 with rank 2, ahead of all demoted and
        // unranked viewers.
        for(int i = 0; i < ranking.size(); i++) {
            final RankingUser r = ranking.get(i);
            final ActiveViewerItem av = new ActiveViewerItem(r.toUser(), this.streamId, eventBus);
            av.rank = i + 1;
            av.score = r.getRankingScore();
            this.viewers.add(i, av);
            this.viewersById.put(r.getHashedId(), av);
        }
        // Only a non-empty ranking leaves a rank-1 item at the front, so an empty ranking posts no
        // event.
        if(notifyTopViewer && this.viewers != null && this.viewers.size() > 0) {
            final ActiveViewerItem viewer = this.viewers.get(0);
            if(viewer != null && viewer.rank == 1 ) {
                final TopViewerEvent e;
                if(firstUpdate)
                    e = new TopViewerEvent(viewer.user, this.streamId, viewer.score, true);
                else
                    e = new TopViewerEvent(viewer.user, this.streamId, viewer.score, false);
                if(this.eventBus != null)
                    eventBus.post(e);
            }
        }
        // Cleared even when ranking was empty, so only the very first call's event can ever be
        // marked initial.
        firstUpdate = false;
        notifyUpdate();
    }

    /**
     * Returns 0 both for an unknown id and for a viewer who is not ranked.
     */
    public final int getRank(String hashedId) {
        if(viewersById != null) {
            ActiveViewerItem viewer = viewersById.get(hashedId);
            return viewer != null ? viewer.rank : 0;
        }
        return 0;
    }

    /**
     * Ranked fans are left in place. Any other user is re-inserted as a new item at the head of
     * the unranked part, e.g. [r1, r2, u1] plus u2 gives [r1, r2, u2, u1]. When there is no
     * unranked entry, the item is appended.
     */
    public final void addViewer(User user) {
        ActiveViewerItem existing = this.findViewer(user.getHashedId());
        if(existing != null && existing.rank > 0) {
            return;
        }

        this.removeViewer(user.getHashedId());
        ActiveViewerItem viewer = new ActiveViewerItem(user, this.streamId, eventBus);
        boolean created = false;

        for(int i = 0; i < viewers.size(); i++) {
            if(viewers.get(i).rank == 0) {
                created = true;
                viewers.add(i, viewer);
                viewersById.put(user.getHashedId(), viewer);
                break;
            }
        }

        if(!created) {
            viewers.add(viewer);
            viewersById.put(user.getHashedId(), viewer);
        }

        // Sets dirty without waking the updater, so the listing shows the change when the loop
        // next wakes.
        this.dirty = true;
    }

    private void removeViewer(String hashedId) {
        ActiveViewerItem viewer = this.findViewer(hashedId);
        if(viewer != null) {
            viewers.remove(viewer);
            viewersById.remove(hashedId);
        }

    }

    /**
     * Null when the id was never added or has since been removed.
     */
    public final ActiveViewerItem findViewer(String hashedId) {
        if(this.viewersById.containsKey(hashedId)) {
            return (ActiveViewerItem)this.viewersById.get(hashedId);
        }
        return null;
    }

    /**
     * With no updater running, this only leaves dirty set, and the loop started by the next
     * startUpdater picks it up.
     */
    private void notifyUpdate() {
        synchronized(lock) {
            try {
                this.dirty = true;
                lock.notify();
            } catch (Exception ignored) { }
        }
    }

    /** Base path of the stream's downloadable images, set from the recorder's play info. */
    public String downloadBasePath;
    /** False while the stream is not on air; the viewer list then requests nothing more. */
    public boolean enabled = true;

    /** Asked near the end of the shown list: the updater posts the current viewers at once. */
    public final void requestAppend() {
        notifyUpdate();
    }
}
