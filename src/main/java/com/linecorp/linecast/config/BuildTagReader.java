/*
 * Reads the bundled asset buildTag into a string using the platform default charset; on an
 * IOException it logs the error and returns the empty string.
 */
package com.linecorp.linecast.config;

import android.content.Context;

import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.util.IoUtils;

import java.io.IOException;

public final class BuildTagReader {
    public static String readBuildTag(Context context) {
        String buildTag = "";
        try {
            buildTag = new String(IoUtils.readBytes(context.getAssets().open("buildTag")));
        } catch (IOException e) {
            Logger.error(e);
        }
        return buildTag;
    }
}
