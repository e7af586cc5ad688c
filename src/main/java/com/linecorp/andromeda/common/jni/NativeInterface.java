package com.linecorp.andromeda.common.jni;

/**
 * A interface for calling into native APIs through JNI.
 */
public interface NativeInterface {
}
