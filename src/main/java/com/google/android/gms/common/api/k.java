/*
 * Abstract step from results of type R to a pending f_2 of S; a() may return null and is marked
 * for worker threads.
 */
package com.google.android.gms.common.api;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

public abstract class k<R extends h, S extends h> {
    @Nullable
    @WorkerThread
    public abstract f_2<S> a();
}
