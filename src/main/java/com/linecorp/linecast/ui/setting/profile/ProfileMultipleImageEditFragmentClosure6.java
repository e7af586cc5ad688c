package com.linecorp.linecast.ui.setting.profile;

// Switch map from image event types (numbered from 1) to case indices.
final class ProfileMultipleImageEditFragmentClosure6 {
    /**
     * Sized by the number of event types; each type value minus one gives its slot, and unmapped
     * slots stay 0.
     */
    static final int[] imageEventTypeMap = new int[ImageHolder.ImageEvent.Type.values().length];

    static {
        // A missing constant is ignored so the remaining mappings still load.
        try {
            imageEventTypeMap[ImageHolder.ImageEvent.Type.SECOND - 1] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            imageEventTypeMap[ImageHolder.ImageEvent.Type.FIRST - 1] = 2;
        } catch (NoSuchFieldError e2) {
        }
    }
}
