/*
 * Callback that receives one result of type R through a().
 */
package com.google.android.gms.common.api;

import androidx.annotation.NonNull;

public interface i<R extends h> {
    void a(@NonNull R r);
}
