/*
 * Groups the camera enums and constants used across this package: camera facing, aspect ratio,
 * flash mode, recording limit and state, capture mode values, and the intent action strings for
 * image, video and combined capture.
 */
package com.linecorp.yuki.camera.effect.android.media;

import android.provider.MediaStore;

/**
 * Constants that helps understand the action in {@link Intent}.
 */
public final class CaptureIntents {

    /**
     * FRONT carries 1 and BACK carries 0.
     */
    public static enum CameraFacing2
    {
        FRONT(1),
        BACK(0);

        private int facingValue;

        private CameraFacing2(int facing)
        {
            facingValue = facing;
        }
    }
	
	public static enum AspectRatio2 {
		/**
		 * Each ratio is the second number over the first, so RATIO_16x9 is 0.5625 and RATIO_9x16
		 * is about 1.78. CUSTOM carries 0 and has no fixed ratio.
		 */
		RATIO_16x9(9.0f / 16.0f),
		RATIO_4x3(3.0f / 4.0f),
		RATIO_1x1(1.0f / 1.0f),
		RATIO_9x16(16.0f / 9.0f),
		RATIO_3x4(4.0f / 3.0f),
		CUSTOM(0f);
		
		public final float ratio;
		
		private AspectRatio2(float ratio) {
			this.ratio = ratio;
		}
		
		public float getRatio() {
			return this.ratio;
		}
		
		public static AspectRatio2 getDefault() {
			return AspectRatio2.RATIO_16x9;
		}
		
		/**
		 * Swaps each ratio with its transpose, which turns the stored ratio into its reciprocal.
		 * RATIO_1x1 and CUSTOM come back unchanged.
		 */
		public static AspectRatio2 rotate(final AspectRatio2 ratio) {
			AspectRatio2 rotated = ratio;
			switch (ratio) {
			case RATIO_16x9:
				rotated = RATIO_9x16;
				break;
				
			case RATIO_9x16:
				rotated = RATIO_16x9;
				break;

			case RATIO_4x3:
				rotated = RATIO_3x4;
				break;

			case RATIO_3x4:
				rotated = RATIO_4x3;
				break;
			default:
				break;
			}
			
			return rotated;
		}
		
	}

    public static enum FlashMode
    {
        FLASH_OFF,
        FLASH_ON,
        FLASH_AUTO,
        FLASH_TORCH
    }

    public static enum RecordLimit
    {
        ZERO_IN_SECOND(0),
        THREE_IN_SECOND(3),
        TEN_IN_SECOND(10);

        public int seconds;

        private RecordLimit(int seconds)
        {
            this.seconds = seconds;
        }

    }

    public static enum RecordState
    {
        READY,
        START,
        STOP,
        RESUME,
        PAUSE
    }

    /**
     * Constants for a set of modes of operation supported by camera.
     */
    public static final class CaptureMode {
        /**
         * IMAGE_AND_VIDEO is 3, which equals IMAGE | VIDEO, so the values can also be read as bit
         * flags.
         */
        public static final int
                IMAGE = 1,
                VIDEO = 2,
                IMAGE_AND_VIDEO = 3;

        private static final int[] values = {
                IMAGE, VIDEO, IMAGE_AND_VIDEO
        };

        /**
         * Being protected, the constructor blocks direct creation from outside the package and
         * subclasses.
         */
        protected CaptureMode() {
        }
    }

    /**
     * These fields are static but not final, so code anywhere can reassign them at runtime.
     */
    public static String imageCaptureAction = MediaStore.ACTION_IMAGE_CAPTURE;
    public static String videoCaptureAction = MediaStore.ACTION_VIDEO_CAPTURE;
    public static String imageAndVideoCaptureAction = "android.media.action.IMAGE_AND_VIDEO_CAPTURE";

}
