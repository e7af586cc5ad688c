/*
 * Observable fields that layouts bind to for one stream's display; setting a field notifies the
 * views bound to it. Fields made in the constructor start false, empty or 0. The three time fields
 * start at -1, and showCount and showTime start true. The later final fields cannot be reassigned,
 * only set through their observables.
 */
package com.linecorp.linecast.ui.p7player.binding;

import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ObservableInt;
import androidx.databinding.ObservableLong;

public final class StreamObservables {
    /**
     * These fields are public and not final, so a caller can swap in a new observable; views bound
     * to the old one would not see it.
     */
    public ObservableBoolean isVisible;
    public ObservableBoolean isEnabled;
    public ObservableField<String> title;
    public ObservableField<String> subtitle;
    public ObservableBoolean isCeleb;
    public ObservableInt level;
    public ObservableBoolean isFollowing;
    /**
     * startTime, endTime and duration start at -1, unlike the counts, which start at 0.
     */
    public ObservableLong startTime;
    public ObservableLong endTime;
    public ObservableLong duration;
    public ObservableBoolean isReplay;
    public ObservableInt count;
    public ObservableBoolean showCount;
    public ObservableBoolean showTime;

    public StreamObservables() {
        this.isVisible = new ObservableBoolean(false);
        this.isEnabled = new ObservableBoolean(false);
        this.title = new ObservableField<>("");
        this.subtitle = new ObservableField<>("");
        this.isCeleb = new ObservableBoolean(false);
        this.level = new ObservableInt(0);
        this.isFollowing = new ObservableBoolean(false);
        this.startTime = new ObservableLong(-1);
        this.endTime = new ObservableLong(-1);
        this.duration = new ObservableLong(-1);
        this.isReplay = new ObservableBoolean(false);
        this.count = new ObservableInt(0);
        // showCount and showTime are the only fields that start true.
        this.showCount = new ObservableBoolean(true);
        this.showTime = new ObservableBoolean(true);
    }

    // Read by the landscape player header binding; each starts off, empty or zero until stream data is bound.
    public final ObservableBoolean isEvent = new ObservableBoolean(false);
    /**
     * viewerCount is an ObservableLong, while count above is an ObservableInt.
     */
    public final ObservableLong viewerCount = new ObservableLong(0);
    public final ObservableBoolean isClosedP7 = new ObservableBoolean(false);
    public final ObservableBoolean isReplayAvailable = new ObservableBoolean(false);
    public final ObservableInt liveLevel = new ObservableInt(0);
    public final ObservableBoolean showCountLabel = new ObservableBoolean(false);
    public final ObservableInt showTimeStart = new ObservableInt(0);
    public final ObservableField<String> thumbnailImageUrl = new ObservableField<>("");
    public final ObservableBoolean isPrivate = new ObservableBoolean(false);
    public final ObservableBoolean isPipMode = new ObservableBoolean(false);
}
