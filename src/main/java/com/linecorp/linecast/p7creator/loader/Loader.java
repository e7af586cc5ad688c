/*
 * Starts one asynchronous page load for a streamer, reporting to the callback.
 */
package com.linecorp.linecast.p7creator.loader;

import androidx.fragment.app.Fragment;

public interface Loader {
    void load(Fragment fragment, String streamerId, LoadCallback callback);
}
