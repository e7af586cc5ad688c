package com.linecorp.linecast.util;

/** {@link PhotoPathUtils} under another name, with the name the guest call calls. */
public final class MediaPathUtils extends PhotoPathUtils {

    private MediaPathUtils() {
    }

    /** A new file path in the camera folder; see {@link #createLinePhotoPath()}. */
    public static String createMediaFilePath() {
        return createLinePhotoPath();
    }
}
