package com.linecorp.linecast.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Files the app hands to other apps (camera and crop targets, saved screenshots). They live in the
 * app's external files folder, which the app's FileProvider (authority package + ".fileprovider")
 * serves.
 */
public final class ExportFileUtils {

    private static final String EXPORT_DIR = "export";

    private ExportFileUtils() {
    }

    /** A file of that name in the export folder; the folder is created when missing. */
    public static File getExportFile(Context context, String name) throws IOException {
        return new File(exportDir(context), name);
    }

    public static File createExportImageFile(Context context, String name) throws IOException {
        return getExportFile(context, name);
    }

    /** A new, empty image file named by the current time, in the pictures folder. */
    public static File createPublicExportImageFile(Context context, String extension) throws IOException {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null || (!dir.isDirectory() && !dir.mkdirs())) {
            throw new IOException("pictures folder unavailable");
        }
        String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + "." + extension;
        File file = new File(dir, name);
        if (!file.createNewFile()) {
            throw new IOException("cannot create " + file);
        }
        return file;
    }

    /** A content Uri other apps may read and write, for a file under the app's files or cache folder. */
    public static Uri getExportUri(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    /** Deletes the files in the export folder. */
    public static void clearExportImages(Context context) {
        File dir = context.getExternalFilesDir(EXPORT_DIR);
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            file.delete();
        }
    }

    /** Tells the media scanner about a saved file so galleries list it. */
    public static void scanMediaFile(Context context, String path, String mimeType) {
        MediaScannerConnection.scanFile(context, new String[]{path}, new String[]{mimeType}, null);
    }

    private static File exportDir(Context context) throws IOException {
        File dir = context.getExternalFilesDir(EXPORT_DIR);
        if (dir == null || (!dir.isDirectory() && !dir.mkdirs())) {
            throw new IOException("export folder unavailable");
        }
        return dir;
    }
}
