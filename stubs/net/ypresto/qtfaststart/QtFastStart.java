/*
 * Stand-in for the qtfaststart library (net.ypresto.qtfaststart), which no registry here serves.
 * It moves no atoms: fastStart reports that nothing was converted, so callers keep the original
 * file as it is.
 */
package net.ypresto.qtfaststart;

import java.io.File;
import java.io.IOException;

public final class QtFastStart {

    private QtFastStart() {
    }

    /**
     * Would write a copy of in with its moov atom ahead of mdat to out; returns false, meaning out
     * was not written.
     */
    public static boolean fastStart(File in, File out) throws IOException {
        return false;
    }
}
