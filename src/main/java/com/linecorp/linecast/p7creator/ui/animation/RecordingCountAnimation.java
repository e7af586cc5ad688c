/*
 * Frame list for a recording count animation, built from 100 numbered image paths.
 */
package com.linecorp.linecast.p7creator.ui.animation;

import com.linecorp.linecast.widget.FrameAnimationView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class RecordingCountAnimation extends FrameAnimationView.FrameData {

    public RecordingCountAnimation() {
        super(createFrameNames(), 34);
    }

    private static String[] createFrameNames() {
        List<String> frameNames = new ArrayList<>();
        for (int i = 1; i <= 100; i++) {
            // Padding to four digits gives names from an_count_30fps_0001.png to
            // an_count_30fps_0100.png. Locale.US keeps the digits ASCII whatever the device
            // locale.
            frameNames.add(String.format(Locale.US, "recording_count_30fps/an_count_30fps_%04d.png", i));
        }
        return frameNames.toArray(new String[0]);
    }
}
