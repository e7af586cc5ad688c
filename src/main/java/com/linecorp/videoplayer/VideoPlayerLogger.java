/*
 * Declares a single logging sink that takes a type tag and message text.
 */
package com.linecorp.videoplayer;

public interface VideoPlayerLogger {

    void log(String type, String message);
}
