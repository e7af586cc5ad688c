package com.linecorp.linecast.util;

import android.content.Context;

import com.linecorp.linecast.logging.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies asset files into the cache folder for code that needs a real file path (APNG players,
 * nine-patch and drawable decoding). A file already copied is reused.
 */
public final class AssetFileUtils {

    private static final String CACHE_DIR = "assets";

    private AssetFileUtils() {
    }

    /** The cached copy of the asset, or null when it cannot be read or written. */
    public static File extractAsset(Context context, String assetPath) {
        return extract(context, new File(new File(context.getCacheDir(), CACHE_DIR), assetPath), assetPath);
    }

    /** As {@link #extractAsset}, keeping the copy in its own sub folder (none when subdir is null). */
    public static File extractAssetInSubdir(Context context, String subdir, String assetPath) {
        if (subdir == null) return extractAsset(context, assetPath);
        File dir = new File(new File(context.getCacheDir(), CACHE_DIR), subdir);
        return extract(context, new File(dir, assetPath), assetPath);
    }

    private static synchronized File extract(Context context, File target, String assetPath) {
        if (target.isFile() && target.length() > 0) {
            return target;
        }
        File parent = target.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            Logger.error("AssetFileUtils", "cannot create " + parent);
            return null;
        }
        File temp = new File(target.getPath() + ".tmp");
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getAssets().open(assetPath);
            out = new FileOutputStream(temp);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.close();
            out = null;
            if (!temp.renameTo(target)) {
                throw new IOException("cannot rename " + temp);
            }
            return target;
        } catch (IOException e) {
            Logger.logException(e, "extractAsset " + assetPath);
            temp.delete();
            return null;
        } finally {
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(out);
        }
    }
}
