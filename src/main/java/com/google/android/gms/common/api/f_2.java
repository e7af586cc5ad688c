/*
 * Abstract pending result of type R. Subclasses implement a(), b() and the registration of an i
 * callback. Cancel listeners and c() are optional and throw unless a subclass overrides them.
 */
package com.google.android.gms.common.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class f_2<R extends h> {

    public interface a_2 {
        void a();
    }

    public abstract void a();

    public abstract void a(@NonNull i<? super R> resultCallback);

    public abstract boolean b();

    public void a(@NonNull a_2 cancelListener) {
        throw new UnsupportedOperationException();
    }

    @Nullable
    public Integer c() {
        throw new UnsupportedOperationException();
    }
}
