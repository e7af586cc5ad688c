/*
 * Builds the frame list from 35 asset paths, Loading_Loop_001 to Loading_Loop_035, zero-padded to
 * three digits. It passes the list and 34 to the FrameData superclass, and Locale.US keeps the
 * digits ASCII on every device locale.
 */
package com.linecorp.linecast.ui.heartanim;

import com.linecorp.linecast.widget.FrameAnimationView;

import java.util.ArrayList;
import java.util.Locale;

public final class GiftLoadingFrames extends FrameAnimationView.FrameData {
    public GiftLoadingFrames() {
        super(frameNames(), 34);
    }

    private static String[] frameNames() {
        ArrayList<String> names = new ArrayList<>();
        for (int i = 1; i <= 35; i++) {
            names.add(String.format(Locale.US, "gift_loading_35fps/Loading_Loop_%03d.png", i));
        }
        return names.toArray(new String[0]);
    }
}
