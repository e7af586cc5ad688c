/*
 * Contract for loading one batch of viewers for a streamer, reported through a LoadCallback.
 */
package com.linecorp.linecast.p7creator.loader;

import androidx.fragment.app.Fragment;

public interface DataLoader {
    void load(Fragment fragment, String streamerId, LoadCallback callback);
}
