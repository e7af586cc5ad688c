/*
 * Callback that frees the native object at a given address.
 */
package com.linecorp.andromeda.common.jni;

public abstract interface NativeInstanceDeleter {
    abstract void delete(long addr);
}
