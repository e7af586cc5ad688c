package com.linecorp.yuki.live.android.audio;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Object pool for reducing dynamic allocations.
 */
public abstract class ObjectPool<T> {

    private int capacity;

    private Queue<T> pool;

    public ObjectPool(int capacity) {
        this.capacity = capacity;
        this.pool = new ConcurrentLinkedQueue<>();
    }

    /**
     * create new object for implementation
     * @param capacity size passed to the pool's constructor
     * @return the new object
     */
    protected abstract T createItem(int capacity);

    public final T acquire() {
        T o = pool.poll();
        return (o == null) ? createItem(capacity) : o;
    }

    /**
     * Release does not check the size, so items of any length are accepted back.
     */
    public final void release(T t) {
        pool.offer(t);
    }

    public final void clear() {
        pool.clear();
    }
}
