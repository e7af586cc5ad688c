/*
 * Holds a revision counter. All three methods synchronize on the instance, so increments and reads
 * never interleave.
 */
package com.linecorp.yuki.content.android;

public abstract class Revisable {
    private long revision = 0;

    public synchronized void update() {
        this.revision++;
    }

    public synchronized long getRevision() {
        return this.revision;
    }

    public synchronized void setRevision(long j) {
        this.revision = j;
    }
}
