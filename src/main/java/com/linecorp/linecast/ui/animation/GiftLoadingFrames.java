/*
 * Supplies frame animation data: 35 numbered PNG asset paths, passed to the base FrameData
 * constructor together with the value 34.
 */
package com.linecorp.linecast.ui.animation;

import com.linecorp.linecast.widget.FrameAnimationView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class GiftLoadingFrames extends FrameAnimationView.FrameData {

    public GiftLoadingFrames() {
        super(buildFramePaths(), 34);
    }

    private static String[] buildFramePaths() {
        String path;
        List<String> paths = new ArrayList<>();
        for (int i = 1; i <= 35; ++i) {
            // %03d zero-pads the index, so i = 1 gives Loading_Loop_001.png and i = 35 gives
            // Loading_Loop_035.png; Locale.US keeps the digits ASCII on any device locale.
            path = String.format(Locale.US, "gift_loading_35fps/Loading_Loop_%03d.png", i);
            paths.add(path);
        }
        return paths.toArray(new String[0]);
    }
}
