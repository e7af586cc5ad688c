/*
 * A mutable record of one face-tracker result handed to listeners. kind tells receivers which
 * fields are meaningful: FaceTrackerFilter uses FIRST for camera-config updates and SECOND for
 * face data.
 */
package com.linecorp.yuki.andromeda.video.tracker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.linecorp.yuki.sensetime.model.CameraConfig;
import com.linecorp.yuki.sensetime.model.FaceData;
import com.linecorp.yuki.sensetime.model.SegmentationData;

public final class FaceFrameData {
    public static final class Kind {
        public static final int FIRST = 0x00000001;
        public static final int SECOND = 0x00000002;

        /**
         * Exposed only through clones, so callers cannot alter the shared array.
         */
        private static final int[] KINDS = new int[]{
                FIRST
                , SECOND
        };

        public static int[] copyKinds() {
            return KINDS.clone();
        }

        protected Kind() {
        }
    }

    /**
     * A shared SECOND instance with no faces, a zero count and a fresh CameraConfig, sent on
     * reset. Its public fields are mutable, and every receiver gets this same object.
     */
    static final FaceFrameData DEFAULT = new FaceFrameData(Kind.SECOND);

    FaceFrameData(@NonNull int kind) {
        this.kind = kind;
    }

    @NonNull
    public final int kind;

    @NonNull
    public FaceData[] faces = new FaceData[0];

    @NonNull
    public CameraConfig cameraConfig = new CameraConfig();

    public int faceCount = 0;
    @Nullable
    public SegmentationData segmentation;
}
