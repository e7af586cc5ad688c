/*
 * Holds the numeric identifiers for tracking and effect models, an integer flag set and the
 * tracker kinds. The public int constants repeat the enum ids so callers can use them without
 * touching the enum.
 */
package com.linecorp.yuki.camera.effect.android;

public final class EffectModelIds {

    public static final class FlagSet {
        public static final int flagOne = 0b01;
        /**
         * flagThree is the bitwise OR of the other two: 0b01 | 0b10 = 0b11.
         */
        public static final int flagThree = 0b11;
        public static final int flagTwo = 0b10;
        private static final int[] flagValues = new int[]{flagOne, flagTwo, flagThree};

        /**
         * The protected constructor stops outside code from creating instances while still
         * allowing subclasses.
         */
        protected FlagSet() {
        }
    }

    public interface Marker {
    }

    /**
     * Each constant pairs a model name string with an integer id, for example DLKIT_HGR with 114.
     */
    public enum ModelId {
        SENSEME_FACE_VIDEO("seneseme_video", 11),
        SENSEME_FACE_PICTURE("senseme_picture", 12),
        SENSEME_SEGMENT("senseme_segment", 13),
        EFFECT_BLENDSHAPE("effect_blendshape", 14),
        DLKIT_HGR("gesture_hand", 114),
        DLKIT_SEGMENT("dlkit_segment", 115);

        private String modelName;
        int modelId;

        ModelId(String modelName, int modelId) {
            this.modelName = modelName;
            this.modelId = modelId;
        }
    }

    public static final int faceVideoModelId = ModelId.SENSEME_FACE_VIDEO.modelId;
    public static final int facePictureModelId = ModelId.SENSEME_FACE_PICTURE.modelId;
    public static final int segmentModelId = ModelId.SENSEME_SEGMENT.modelId;
    public static final int blendshapeModelId = ModelId.EFFECT_BLENDSHAPE.modelId;
    public static final int handGestureModelId = ModelId.DLKIT_HGR.modelId;
    public static final int dlkitSegmentModelId = ModelId.DLKIT_SEGMENT.modelId;
    /**
     * This is one past the largest id listed: 115 + 1 = 116.
     */
    public static final int nextModelId = (dlkitSegmentModelId + 1);

    public enum TrackerType {
        /**
         * Each tracker name string is exactly the same as its constant's name.
         */
        FACE_VIDEO_TRACKER("FACE_VIDEO_TRACKER"),
        FACE_PICTURE_TRACKER("FACE_PICTURE_TRACKER"),
        HAND_GESTURE_TRACKER("HAND_GESTURE_TRACKER"),
        SEGMENTATION_TRACKER("SEGMENTATION_TRACKER");
        
        private String trackerName;

        TrackerType(String trackerName) {
            this.trackerName = trackerName;
        }
    }
}
