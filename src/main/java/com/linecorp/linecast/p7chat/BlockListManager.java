/*
 * Keeps the set of blocked users' hashed ids and the listeners to tell about block and unblock
 * results. Subclasses do the blocking work and report through the protected notify methods. Each
 * notify method calls every registered listener in the order they were added.
 */
package com.linecorp.linecast.p7chat;

import androidx.annotation.Nullable;

import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.logging.Logger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class BlockListManager {
    public interface BlockListener {
        void onFailedBlock(Throwable t);

        void onFailedUnBlock(Throwable t);

        void onCompletedBlock(String hashedId, @Nullable ResultContainer resultContainer);

        void onCompletedUnBlock(String hashedId, @Nullable ResultContainer resultContainer);
    }

    public Set<String> blockedUsers;
    public List<BlockListener> listeners;
    /**
     * Starts false and nothing here sets it true; subclasses set it once the blocked set has been
     * filled.
     */
    public boolean loaded;

    public BlockListManager() {
        blockedUsers = new HashSet<>();
        listeners = new ArrayList<>();
        loaded = false;
    }

    public final boolean isLoaded() {
        return loaded;
    }

    /**
     * Exact lookup by hashed id; each hit is traced.
     */
    public final boolean isBlocked(String hashedId) {
        boolean blocked = blockedUsers.contains(hashedId);
        if (blocked) {
            Logger.trace("BlockListManager", "blocked user : "+hashedId);
        }
        return blocked;
    }

    /**
     * No duplicate check, so a listener added twice gets each callback twice.
     */
    public final void addListener(BlockListener listener) {
        listeners.add(listener);
    }

    public final void removeListener(BlockListener listener) {
        listeners.remove(listener);
    }

    protected final void notifyFailedBlock(Throwable t) {
        for (BlockListener l : listeners) {
            l.onFailedBlock(t);
        }
    }

    protected final void notifyCompletedBlock(String hashedId, ResultContainer result) {
        for (BlockListener l : listeners) {
            l.onCompletedBlock(hashedId, result);
        }
    }

    protected final void notifyFailedUnBlock(Throwable t) {
        for (BlockListener l : listeners) {
            l.onFailedUnBlock(t);
        }
    }

    protected final void notifyCompletedUnBlock(String hashedId, ResultContainer result) {
        for (BlockListener l : listeners) {
            l.onCompletedUnBlock(hashedId, result);
        }
    }
}
