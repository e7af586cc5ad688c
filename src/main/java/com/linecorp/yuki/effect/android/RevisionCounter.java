/*
 * Keeps a revision number for subclasses; every access synchronizes on the instance, so concurrent
 * update calls never lose increments.
 */
package com.linecorp.yuki.effect.android;

public abstract class RevisionCounter {
    private long revision;

    public synchronized void update() {
        revision++;
    }

    public synchronized long getRevision() {
        return revision;
    }

    public synchronized void setRevision(long rev) {
        revision = rev;
    }
}
